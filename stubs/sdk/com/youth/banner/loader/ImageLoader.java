// Stand-in for youth Banner 1.x's loader.ImageLoader (not served here): the app's hook that draws one
// banner image.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {
    public abstract void displayImage(Context context, Object path, ImageView imageView);
}
