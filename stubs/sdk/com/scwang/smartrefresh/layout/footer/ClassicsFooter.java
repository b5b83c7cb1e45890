// Stand-in for SmartRefreshLayout 1.x's footer.ClassicsFooter (not served here): a text line that
// shows the pull-up state.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.api.RefreshFooter;

public class ClassicsFooter extends TextView implements RefreshFooter {

    public ClassicsFooter(Context context) {
        this(context, null);
    }

    public ClassicsFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        onStateChanged(STATE_NONE);
    }

    /** The stand-in draws no arrow, so the size is not used. */
    public ClassicsFooter setDrawableSize(float size) {
        return this;
    }

    /** The stand-in resets at once when loading finishes. */
    public ClassicsFooter setFinishDuration(int delay) {
        return this;
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onStateChanged(int state) {
        setText(state == STATE_RELEASE ? "释放立即加载" : state == STATE_WORKING ? "正在加载..." : "上拉加载更多");
    }
}
