// Stand-in for lzy ImagePicker's ui.ImageGridActivity (not served here): instead of its own photo
// grid it opens the system image picker (or the camera when EXTRAS_TAKE_PICKERS is true), copies the
// chosen images to files and returns them as ImageItems under EXTRA_RESULT_ITEMS with
// RESULT_CODE_ITEMS, as the library does. No cropping.
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class ImageGridActivity extends Activity {

    public static final String EXTRAS_TAKE_PICKERS = "TAKE";
    private static final int REQUEST_PICK = 1;
    private static final int REQUEST_CAMERA = 2;

    private File mCameraFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mCameraFile = (File) savedInstanceState.getSerializable("camera_file");
            return;
        }
        if (getIntent().getBooleanExtra(EXTRAS_TAKE_PICKERS, false)) {
            mCameraFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "IMG_" + System.currentTimeMillis() + ".jpg");
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".provider", mCameraFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, REQUEST_CAMERA);
        } else {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            // The system picker may let the user choose more than the limit; extra picks are
            // silently dropped below, while the library's own grid stops selection at the limit.
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, ImagePicker.getInstance().getSelectLimit() > 1);
            startActivityForResult(intent, REQUEST_PICK);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("camera_file", mCameraFile);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ArrayList<ImageItem> items = new ArrayList<>();
        if (requestCode == REQUEST_CAMERA) {
            // The photo comes back as taken, uncropped even with crop on.
            items.add(item(mCameraFile.getAbsolutePath()));
        } else if (data != null) {
            List<Uri> uris = new ArrayList<>();
            ClipData clip = data.getClipData();
            if (clip != null) {
                for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
            } else if (data.getData() != null) {
                uris.add(data.getData());
            }
            int limit = Math.min(uris.size(), ImagePicker.getInstance().getSelectLimit());
            for (int i = 0; i < limit; i++) {
                // Content uris become copies in this app's cache, so paths point at those copies,
                // not at the images' own files as in the library, and an image that fails to copy
                // is left out of the result.
                String path = toFile(uris.get(i), i);
                if (path != null) items.add(item(path));
            }
        }
        Intent result = new Intent();
        result.putExtra(ImagePicker.EXTRA_RESULT_ITEMS, items);
        setResult(ImagePicker.RESULT_CODE_ITEMS, result);
        finish();
    }

    private static ImageItem item(String path) {
        ImageItem item = new ImageItem();
        item.path = path;
        return item;
    }

    /** A file path for the picked image: a file uri's own path, otherwise a copy in the cache. */
    private String toFile(Uri uri, int index) {
        if ("file".equals(uri.getScheme())) return uri.getPath();
        File dir = new File(getCacheDir(), "imagepicker");
        dir.mkdirs();
        File file = new File(dir, "IMG_" + System.currentTimeMillis() + "_" + index + ".jpg");
        try (InputStream in = getContentResolver().openInputStream(uri); OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            return file.getAbsolutePath();
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }
}
