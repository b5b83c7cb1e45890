// Stand-in for UpdateAppUtils 1.x's util.UpdateAppUtils (not served here): when the server's version
// code is above the app's, asks to update and opens the APK link in the browser (no download here).
package util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import customview.ConfirmDialog;

public class UpdateAppUtils {

    private final Activity activity;
    private int serverVersionCode;
    private String serverVersionName = "";
    private String apkPath = "";

    private UpdateAppUtils(Activity activity) {
        this.activity = activity;
    }

    public static UpdateAppUtils from(Activity activity) {
        return new UpdateAppUtils(activity);
    }

    public UpdateAppUtils serverVersionCode(int code) { serverVersionCode = code; return this; }
    public UpdateAppUtils serverVersionName(String name) { serverVersionName = name; return this; }
    public UpdateAppUtils apkPath(String path) { apkPath = path; return this; }

    public void update() {
        int localCode;
        try {
            localCode = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return;
        }
        if (serverVersionCode <= localCode) return;
        new ConfirmDialog(activity, position -> {
            if (position == 1) activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(apkPath)));
        }).setContent("发现新版本:" + serverVersionName + "\n是否下载更新?").show();
    }
}
