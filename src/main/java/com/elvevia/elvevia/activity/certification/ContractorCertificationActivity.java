/*
 * Shows a contractor certification page whose action button sends a request only while the
 * agreement checkbox is ticked. ButterKnife fills the view fields in onCreate before initView
 * wires the scroll and checkbox listeners, so initView must run after the bind. The click handler
 * reads the saved access token, calls the certiContractor endpoint through HttpUtil and branches
 * on the response code. A success with is_contractor 0 opens a confirmation dialog leading to
 * EnsureActivity, 1002 sends the user back to login, and other codes show a toast.
 */
package com.elvevia.elvevia.activity.certification;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.elvevia.elvevia.App;
import com.elvevia.elvevia.R;
import com.elvevia.elvevia.activity.EnsureActivity;
import com.elvevia.elvevia.activity.LoginActivity;
import com.elvevia.elvevia.bean.Me;
import com.elvevia.elvevia.module.httputil.HttpUtil;
import com.elvevia.elvevia.widget.dialog.DialogCommonReport;
import com.elvevia.elvevia.widget.scroll.ObservableScrollView;

import org.jetbrains.annotations.Nullable;

/**
 * 承包商认证
 */
public class ContractorCertificationActivity extends AppCompatActivity {

    @BindView(R.id.action_left)
    ImageView actionLeft;
    @BindView(R.id.action_name)
    TextView actionName;
    @BindView(R.id.action_right)
    TextView actionRight;
    @BindView(R.id.action_bar1)
    RelativeLayout actionBar1;
    /**
     * Scroll container watched in initView; the measured height of its first child decides when
     * the float button shows.
     */
    @BindView(R.id.nestScroll)
    ObservableScrollView nestScroll;
    @BindView(R.id.linear_child)
    LinearLayout linearChild;
    @BindView(R.id.radio_btn_certification)
    CheckBox radioBtnCertification;
    /**
     * Bar holding the certification button; it starts with the visibility the layout gives it, and
     * scrolling toggles it.
     */
    @BindView(R.id.linear_float_button)
    LinearLayout linearFloatButton;
    @BindView(R.id.btn_to_certification)
    Button btnToCertification;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contractor_certification);
        // Binding must come before initView, which dereferences the bound fields.
        ButterKnife.bind(this);
        initView();
    }

    private void initView() {
        nestScroll.setScrollViewListener(new ObservableScrollView.ScrollViewListener() {
            @Override
            public void onScrollChanged(ObservableScrollView scrollView, int x, int y, int oldX, int oldY) {
                // The bottom counts as reached when the scroll offset plus the visible height
                // equals the content height. For example, with a height of 800 and content of
                // 2000, the bar shows only at y == 1200; at y == 1199 it is hidden again.
                int scrollHeight = nestScroll.getHeight();
                int scrollViewMeasuredHeight = nestScroll.getChildAt(0).getMeasuredHeight();
                // 滚动到底部时显示浮动按钮
                if ((y + scrollHeight) == scrollViewMeasuredHeight) {
                    linearFloatButton.setVisibility(View.VISIBLE);
                } else {
                    linearFloatButton.setVisibility(View.GONE);
                }
            }
        });
        // Swaps the button background to mirror the checkbox; the click handler checks the same
        // state, so a tap has no effect while the box is unticked.
        radioBtnCertification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    btnToCertification.setBackgroundResource(R.drawable.disposal_true);
                }else {
                    btnToCertification.setBackgroundResource(R.drawable.certifi_btn_bac_false);
                }

            }
        });

    }

    @OnClick(R.id.btn_to_certification)
    void setBtnToCertification(){
        // Unticked checkbox: the tap does nothing and shows no message.
        if(radioBtnCertification.isChecked()){
            SharedPreferences sharedPreferences = getSharedPreferences("login", MODE_PRIVATE);
            // A missing token yields an empty string, which is still sent as the access_token
            // value.
            String access_token = sharedPreferences.getString("access_token","");
            // The sec header is the MD5 that HttpUtil.setMD5 makes from the endpoint path, and
            // AskHead receives the same path string, so the two must change together.
            HttpUtil.INSTANCE.putHead("sec",HttpUtil.INSTANCE.setMD5("m_api/User/certiContractor"))
                    .putKeyCode("access_token",access_token)
                    .AskHead("m_api/User/certiContractor", new HttpUtil.OnDataListener() {
                        @Override
                        public void Error(@Nullable String s) {
                            // Error covers transport failures; its message argument is not shown
                            // to the user.
                            Toast.makeText(ContractorCertificationActivity.this,
                                    "网络异常,请检查您的网络~", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void Success(@Nullable String s) {
                            // me is final because the dialog's click listener reads its body
                            // later.
                            final Me me = new Gson().fromJson(s,Me.class);
                            if (me.getHeader().getRspCode() == 0) {
                                Log.e("ggg",""+me.getBody().is_contractor());
                                // Only an is_contractor value of 0 opens the dialog; any other
                                // value ends the success path with nothing shown.
                                if(me.getBody().is_contractor() == 0){
                                    DialogCommonReport dialogCommonReport = new DialogCommonReport(ContractorCertificationActivity.this);
                                    dialogCommonReport.setOnclickReport(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                         //确定后跳转到 EnsureActivity
                                            Intent intent = new Intent(ContractorCertificationActivity.this, EnsureActivity.class);
                                            intent.putExtra("is_deposit",me.getBody().is_deposit());
                                            intent.putExtra("deposit_money",me.getBody().getDeposit_money());
                                            intent.putExtra("balance",me.getBody().getBalance());
                                            startActivity(intent);
                                        }
                                    }).show();
                                }
                            } else if (me.getHeader().getRspCode() == 401) {
                                Toast.makeText(ContractorCertificationActivity.this,
                                        me.getHeader().getRspMsg(), Toast.LENGTH_SHORT).show();
                            } else if (me.getHeader().getRspCode() == 1002) {
                                // 重新登录
                                Toast.makeText(ContractorCertificationActivity.this,
                                        me.getHeader().getRspMsg(), Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(ContractorCertificationActivity.this, LoginActivity.class);
                                // setFlags replaces any earlier flags, then NEW_TASK is added.
                                // CLEAR_TASK only takes effect together with NEW_TASK, and the
                                // pair empties the task, so back cannot return here.
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // Clears the app-wide token held in App before LoginActivity
                                // starts.
                                App.Companion.setAccess_token("");
                                startActivity(intent);
                            } else {
                                Toast.makeText(ContractorCertificationActivity.this,
                                        "服务器繁忙，请稍后再试~", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }
}
