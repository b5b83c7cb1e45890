// Stand-in for UpdateAppUtils 1.x's customview.ConfirmDialog (not served here): a message with
// 取消/确定 buttons reporting 0 or 1 to the Callback.
package customview;

import android.app.AlertDialog;
import android.content.Context;

import feature.Callback;

public class ConfirmDialog extends AlertDialog {

    public ConfirmDialog(Context context, Callback callback) {
        super(context);
        setButton(BUTTON_NEGATIVE, "取消", (dialog, which) -> callback.callback(0));
        setButton(BUTTON_POSITIVE, "确定", (dialog, which) -> callback.callback(1));
    }

    public ConfirmDialog setContent(String content) {
        setMessage(content);
        return this;
    }
}
