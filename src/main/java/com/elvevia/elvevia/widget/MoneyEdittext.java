/*
 * An EditText for money amounts: setMax turns it into a decimal field capped at a whole-unit
 * maximum, and getValue reads the text back as an integer count of hundredths. Every edit passes
 * through a TextWatcher that posts the new text to a Handler. The handler trims, rejects or
 * normalises the text and writes the result back. The flag field is shared by watcher and handler,
 * so the handler's own setText calls are not posted back into it.
 */
package com.elvevia.elvevia.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.util.AttributeSet;
import android.widget.Toast;

import java.math.BigInteger;

public class MoneyEdittext extends AppCompatEditText {
    private Context ctx;
    /**
     * True while user edits should be forwarded; the handler lowers it before its own setText
     * calls and raises it again on every exit path.
     */
    boolean flag = true;
    /**
     * Largest allowed whole-unit amount, set by setMax; zero until then.
     */
    int maxValue;

    public MoneyEdittext(Context context, AttributeSet attrs) {
        super(context, attrs);
        ctx = context;
    }

    /**
     * Returns -1 for empty text; otherwise the amount in hundredths, built by removing the point
     * and padding to two decimals: "12" and "12." give 1200, "12.5" gives 1250, "12.34" gives
     * 1234.
     */
    public int getValue() {
        String text = getText().toString();
        if (text.equals("")){
            return -1;
        }else {
        if (text.contains(".")) {
            int i = 0;
            // Scanning from the end, i is the character's distance from the end, which equals the
            // number of decimals when the point is reached; with three or more decimals only the
            // first two are kept, so "1.234" becomes "123".
            for (int j = text.length() - 1; j >= 0; j--) {
                char ch = text.charAt(j);
                if ('.' == ch) {
                    if (i == 0) {
                        text = text.substring(0, j) + "00";
                    } else if (i == 1) {
                        text = text.substring(0, j) + text.substring(j + 1, text.length()) + "0";
                    } else if (i == 2) {
                        text = text.substring(0, j) + text.substring(j + 1, text.length());
                    } else {
                        text = text.substring(0, j) + text.substring(j + 1, j + 3);
                    }
                }
                i++;
            }
        } else {
            text = text + "00";
        }
        // parseInt throws NumberFormatException when the resulting digits exceed the int range.
        return Integer.parseInt(text);
    }
    }

    public void setMax(int value){
        setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
        // Accepts digits and a decimal point, with no sign.
        setKeyListener(new DigitsKeyListener(false,true));
        maxValue = value;
        this.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The text is handed to the handler rather than edited here, so the rewrite
                // happens after the current edit has finished instead of inside the watcher
                // callback.
                if (flag){
                    Message message = Message.obtain();
                    message.obj = s.toString();
                    message.what = 1;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * Bound to the looper of the thread that constructs the view, so messages are handled there in
     * the order they were sent.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1){
                // Lowering flag first means the afterTextChanged calls that the setText calls
                // below trigger send no new message.
                flag = false;
                String str = (String) msg.obj;
                if (str.contains(".")) {
                    int index = str.indexOf(".");
                    // Text beginning with a point is replaced by "0." with the cursor placed after
                    // the point.
                    if (index == 0) {
                        setText("0.");
                        setSelection(2);
                    }
                    else {
                        // length counts the point plus its decimals, so more than 3 means more
                        // than two decimals and the extra decimals are removed. For example "1.234"
                        // has index 1 and length 4, giving "1.23".
                        int length = str.length() - index;
                        if (length > 3) {
                            String string = str.substring(0, index + 3);
                            setText(string);
                            setSelection(string.length());
                        } else {
                            String wholePart = str.substring(0, index);
                            // Only the part before the point is compared, so with maxValue 100,
                            // "100.99" is kept and "101.5" is cleared; BigInteger lets long digit
                            // strings compare without overflowing.
                            if (new BigInteger(wholePart).compareTo(BigInteger.valueOf(maxValue)) > 0){
                                Toast.makeText(ctx, "您时输入的金额过大，请重新输入", Toast.LENGTH_SHORT).show();
                                setText("");
                                flag = true;
                                return;
                            }
                        }
                    }
                }else {
                    if (TextUtils.isEmpty(str)){
                        flag = true;
                        return;
                    }
                    BigInteger whole = new BigInteger(str);
                    if (whole.compareTo(BigInteger.valueOf(maxValue)) > 0){
                        Toast.makeText(ctx,"您时输入的金额过大，请重新输入",Toast.LENGTH_SHORT).show();
                        setText("");
                        flag = true;
                        return;
                    }
                    // Going through the number drops leading zeros, so "007" is rewritten as "7";
                    // intValue is exact because the value was just checked to be at most maxValue.
                    int value = whole.intValue();
                    String s = value + "";
                    setText(s);
                    // setText leaves the cursor at the start, so it is moved to the end for
                    // further typing.
                    setSelection(s.length());
                }
                flag = true;
            }
        }
    };
}
