/*
 * Shows a dialog that cannot be cancelled, with a round title image, a QR code image and a prompt
 * line, and can save the QR code picture to the gallery. The constructor builds the views and
 * listeners once. show(String,String,int) then stores the two image URLs, picks the prompt, loads
 * the images and displays the dialog. The download button reads the stored QR URL, so it relies on
 * that call having run. It fetches the image on a new thread and hands the result back to the main
 * looper.
 */
package com.elvevia.elvevia.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.util.Util;
import com.elvevia.elvevia.R;
import com.elvevia.elvevia.util.ImageUtil;
import com.elvevia.elvevia.util.MyUtils;

public class InvitionDialog extends Dialog{
    private Context         context;
    private ImageView       close;
    private ImageView       QRimg;
    private ImageView       titleview;
    TextView tv;
    TextView download;
    /**
     * Image URL for the QR code, set by show(String,String,int) and read later by the download
     * thread.
     */
    private String QRcode;
    /**
     * URL of the title image; stored here but only read inside show(String,String,int).
     */
    private String title;

    public InvitionDialog(@NonNull Context context) {
        super(context);
        this.context=context;
        init();
    }

    private void init() {
        View view= LayoutInflater.from(context).inflate(R.layout.dialog_invition,null);
        setContentView(view);
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        // Back presses do not close the dialog; the close image's listener is the dismiss path set
        // up here.
        setCancelable(false);
        close= (ImageView) view.findViewById(R.id.dialog_in_close);
        QRimg= (ImageView) view.findViewById(R.id.dialog_in_QRimg);
        titleview= (ImageView) view.findViewById(R.id.dialog_in_title);
        tv= (TextView) view.findViewById(R.id.dialog_in_tv);
        download= (TextView) view.findViewById(R.id.dialog_in_download);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InvitionDialog.this.dismiss();
            }
        });
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // returnBitMap is called off the main thread, and each tap starts its own thread,
                // so repeated taps fetch and save the image again.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final Bitmap bitmap= MyUtils.returnBitMap(QRcode);
                        if (bitmap==null){
                            // Toasts must be shown from a thread with a looper
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(context,"照片保存失败~",Toast.LENGTH_SHORT).show();
                                }
                            });
                        }else {
                            // The save is posted to the main looper so looper-bound calls inside
                            // saveImageToGallery can run, and the worker thread then ends.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    MyUtils.saveImageToGallery(context,bitmap);
                                }
                            });
                        }
                    }
                }).start();
            }
        });
    }

    public void show(String title,String QRcode,int type){
        this.QRcode=QRcode;
        this.title=title;
        // Types 0 and 1 pick one of two prompts; any other type leaves whatever text the layout or
        // an earlier call set.
        switch (type){
            case 0:
                tv.setText("扫码入驻微活工匠,\n体验快速下单，找靠谱师傅〜〜");
                break;
            case 1:
                tv.setText("扫码加入微活师傅,\n和我一起接活赚钱吧〜〜");
                break;
        }
        // Glide loads are issued only on the main thread; called from another thread, the dialog
        // is still shown but neither image is requested.
        if (Util.isOnMainThread()) {
            Glide.with(context).load(title).transform(new ImageUtil.GlideCircleTransform(context)).into(titleview);
            Glide.with(context).load(QRcode).into(QRimg);
        }
        show();
    }

    /**
     * Only forwards to Dialog, so listener behaviour is unchanged.
     */
    @Override
    public void setOnDismissListener(@Nullable OnDismissListener listener) {
        super.setOnDismissListener(listener);
    }
}
