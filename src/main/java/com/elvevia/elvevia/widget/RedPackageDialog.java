/*
 * Shows a red packet dialog that claims the packet from the server when its open image is tapped.
 * The constructor only stores the packet type, and onCreate builds the views. The open image's
 * listener sends the claim request with the stored access token and type. The response decides
 * whether the dialog switches to the opened layout with the amount or shows a message and may
 * dismiss itself.
 */
package com.elvevia.elvevia.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elvevia.elvevia.R;
import com.elvevia.elvevia.bean.RedPackageBean;
import com.elvevia.elvevia.module.httputil.HttpUtil;
import com.elvevia.elvevia.util.ClickUtils;

import org.jetbrains.annotations.Nullable;

//红包领取dialog

public class RedPackageDialog extends Dialog {
    private Context context;
    /**
     * Sent as packet_type in the claim request.
     */
    private int     type;

    public RedPackageDialog(@NonNull Context context, int type) {
        super(context);
        this.type = type;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View contentView = getLayoutInflater().inflate(R.layout.popu_redpackage, null);
        // The content spans the parent's width and wraps its height.
        setContentView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        initView();
    }

    private void initView() {
        final ImageView close = (ImageView) findViewById(R.id.redpackage_open);
        final RelativeLayout layout = (RelativeLayout) findViewById(R.id.redpackage_ll_open);
        ImageView finish = (ImageView) findViewById(R.id.redpackage_iv_close);
        final TextView moneytv = (TextView) findViewById(R.id.redpackage_money);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Neither outside touches nor the back key close the dialog; it closes through the finish
        // image or when the server reports the packet as not claimable.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (new ClickUtils().isFastDoubleClick()) {
                    // The open image is made unclickable before the request and no callback
                    // re-enables it, so each dialog sends at most one claim request.
                    close.setClickable(false);
                    // The sec header is setMD5 applied to the request path; access_token comes
                    // from the "login" preferences and is an empty string when none is stored.
                    HttpUtil.INSTANCE.putHead("sec", HttpUtil.INSTANCE.setMD5("m_api/User/redPacket"))
                            .putKeyCode("access_token", context.getSharedPreferences("login", Context.MODE_PRIVATE).getString("access_token", ""))
                            .putKeyCode("packet_type", type + "")
                            .AskHead("m_api/User/redPacket", new HttpUtil.OnDataListener() {
                                @Override
                                public void Error(@Nullable String error) {
                                    // A network failure only shows a toast, and the dialog stays
                                    // open.
                                    Toast.makeText(context, "网络连接失败~请检查您的网络~", Toast.LENGTH_SHORT).show();
                                }

                                @Override
                                public void Success(@Nullable String json) {
                                    // Gson maps the response into RedPackageBean; a header code of
                                    // 0 sends the outcome to the body fields.
                                    RedPackageBean bean = new Gson().fromJson(json, RedPackageBean.class);
                                    switch (bean.getHeader().getRspCode()) {
                                        case 0:
                                            // An is_redpacket_ok of 1 swaps the open image for the
                                            // result layout and shows the price text; any other
                                            // value shows the server's packet message and closes
                                            // the dialog.
                                            if (bean.getBody().is_redpacket_ok() == 1) {
                                                close.setVisibility(View.GONE);
                                                layout.setVisibility(View.VISIBLE);
                                                moneytv.setText(bean.getBody().getPrice());
                                            } else {
                                                Toast.makeText(context, bean.getBody().getPacket_massage(), Toast.LENGTH_SHORT).show();
                                                dismiss();
                                            }
                                            break;
                                        default:
                                            // For any other header code the server message is
                                            // shown, and the dialog stays open with its open image
                                            // still unclickable.
                                            Toast.makeText(context, bean.getHeader().getRspMsg(), Toast.LENGTH_SHORT).show();
                                            break;
                                    }
                                }
                            });

                }
            }
        });
    }
}
