// Stand-in for SmartRefreshLayout 1.x's api.RefreshInternal (not served here): what the layout needs
// from a header or footer view.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshInternal {
    int STATE_NONE = 0;
    int STATE_PULLING = 1;
    int STATE_RELEASE = 2;
    int STATE_WORKING = 3;

    View getView();

    void onStateChanged(int state);
}
