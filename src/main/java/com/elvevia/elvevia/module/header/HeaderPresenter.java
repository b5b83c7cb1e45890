/*
 * Lets an Activity or a support Fragment pick an image, with hostType choosing which host inflates
 * views, shows toasts and receives startActivityForResult. showHeadDialog shows a dialog along the
 * bottom edge whose album and camera rows call the caller's TakeAlbumOnClick and TakePhotoOnClick
 * and then close it. selectFromAlbum starts the gallery picker with request code 2 and takePhoto
 * starts the camera with code 3. startPhotoZoom starts a crop with code 4, so the host's
 * onActivityResult tells the three results apart by code.
 */
package com.elvevia.elvevia.module.header;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.elvevia.elvevia.R;

import java.io.File;

public class HeaderPresenter{
    private Activity context;
    private Fragment fragment;
    // 0: hosted by an Activity, 1: hosted by a Fragment
    private int hostType;
    /**
     * Holds the most recently built dialog, which hideDialog and the row listeners act on.
     */
    private Dialog shownDialog;
    /**
     * Both callbacks must be set before a dialog row is tapped, because the click handlers call
     * them without a null check.
     */
    private TakePhotoOnClick takePhotoOnClick;
    private TakeAlbumOnClick takeAlbumOnClick;

    public interface TakePhotoOnClick {
        void takePhoto();
    }

    public interface TakeAlbumOnClick {
        void takeAlbum();
    }

    public void setTakePhotoOnClick(TakePhotoOnClick takePhotoOnClick) {
        this.takePhotoOnClick = takePhotoOnClick;
    }

    public void setTakeAlbumOnClick(TakeAlbumOnClick takeAlbumOnClick) {
        this.takeAlbumOnClick = takeAlbumOnClick;
    }

    /**
     * This constructor leaves fragment null, and every method branches on hostType so that only
     * the field matching the host is read.
     */
    public HeaderPresenter(Activity context) {
        this.context=context;
        this.hostType=0;
    }

    public HeaderPresenter(Fragment fragment) {
        this.fragment = fragment;
        this.hostType = 1;
    }

    /**
     * Each call builds a new dialog and replaces shownDialog.
     */
    public void showHeadDialog() {
        View v;
        if (hostType==0){
            v = LayoutInflater.from(context).inflate(R.layout.head_dialog, null);
            shownDialog = new Dialog(context, R.style.transparentFrameWindowStyle);
        }else {
            v = LayoutInflater.from(fragment.getContext()).inflate(R.layout.head_dialog, null);
            shownDialog = new Dialog(fragment.getContext(), R.style.transparentFrameWindowStyle);
        }
        shownDialog.setContentView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = shownDialog.getWindow();
        window.setWindowAnimations(R.style.anim_style);
// 设置显示动画
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.x = 0;
        if (hostType==0){
            // Offsetting by the full display height places the window as low as the screen allows.
            wl.y = context.getWindowManager().getDefaultDisplay().getHeight();
        }else {
            wl.y =fragment.getActivity().getWindowManager().getDefaultDisplay().getHeight();
        }
// 设置显示位置
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Applies the edited attributes to the dialog's window.
        shownDialog.onWindowAttributesChanged(wl);
// 设置点击外围解散
        shownDialog.setCanceledOnTouchOutside(true);
        shownDialog.show();
        shownDialog.findViewById(R.id.tv_select_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The caller's callback runs before the dismiss, and the isShowing check covers a
                // callback that has already closed the dialog through hideDialog.
                takeAlbumOnClick.takeAlbum();
                if (shownDialog.isShowing()){
                    shownDialog.dismiss();
                }

            }
        });
        shownDialog.findViewById(R.id.tv_take_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePhotoOnClick.takePhoto();
                if (shownDialog.isShowing()){
                    shownDialog.dismiss();
                }

            }
        });
        shownDialog.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel dismisses the dialog.
                shownDialog.dismiss();
            }
        });
    }

    /**
     * Does nothing if no dialog has been built yet or if it is already closed.
     */
    public void hideDialog() {
        if (shownDialog != null && shownDialog.isShowing()) {
            shownDialog.dismiss();
        }
    }

    /**
     * The picked image comes back under request code 2, with its content Uri in the result
     * intent's data.
     */
    public void selectFromAlbum() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        if (hostType==0){
            context.startActivityForResult(intent, 2);
        }else {
            fragment.startActivityForResult(intent,2);
        }

    }

    //调用照相机返回图片文件
    public void takePhoto(int type) {
        // type selects the output name: 1 gives iMon.jpg, 2 gives iMon1.jpg, and any other value
        // such as 0 gives iMon2.jpg. The caller must reopen the same name when request code 3
        // returns.
        File file;
        // The camera starts only when external storage is mounted, and otherwise a toast reports
        // the missing card.
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (type==1){
                    file = new File(Environment.getExternalStorageDirectory(), "iMon.jpg");
                }else if (type==2){
                    file = new File(Environment.getExternalStorageDirectory(), "iMon1.jpg");
                }else{
                    file = new File(Environment.getExternalStorageDirectory(), "iMon2.jpg");
                }
            if(!file.getParentFile().exists()) { //目录不存在则自动创建目录
                file.getParentFile().mkdirs();
            }
            Uri imageUri;
            if (Build.VERSION.SDK_INT >= 24) {
                Context hostContext = hostType==0 ? context : fragment.getContext();
                imageUri = FileProvider.getUriForFile(hostContext, hostContext.getPackageName()+".provider", file);
            } else {
                imageUri = Uri.fromFile(file);
            }
            // setFlags replaces any existing flags and grants the camera app read access to the
            // Uri.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // With EXTRA_OUTPUT set, the camera writes the full image to the file instead of
            // returning only a thumbnail in the result.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            if (hostType==0){
                context.startActivityForResult(intent, 3);
            }else{
                fragment.startActivityForResult(intent, 3);
            }
        }else {
            if (hostType==0){
                Toast.makeText(context, "内存卡不存在", Toast.LENGTH_LONG).show();
            }else {
                Toast.makeText(fragment.getContext(), "内存卡不存在", Toast.LENGTH_LONG).show();
            }

        }

    }

    //调用图片剪辑程序
    public void startPhotoZoom(Uri uri) {
        // The crop request uses a string action that is not part of the public SDK, and its result
        // returns under request code 4.
        Intent intent = new Intent("com.android.camera.action.CROP");
        // 照片的源地址和目标格式
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "false");
        // 输出图片大小
        intent.putExtra("aspectX", 0.8);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY",120 );
        // Asks the crop app to return the 150 by 120 bitmap in the result intent's extras rather
        // than writing it to a file.
        intent.putExtra("return-data", true);
        if (hostType==0){
            context.startActivityForResult(intent, 4);
        }else{
            fragment.startActivityForResult(intent, 4);
        }
    }
}
