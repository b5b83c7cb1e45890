// Stand-in for Loopeer's ShadowView (com.loopeer.shadow, not served here): a plain FrameLayout
// (no shadow drawn) holding its children.
package com.loopeer.shadow;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class ShadowView extends FrameLayout {

    public ShadowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
