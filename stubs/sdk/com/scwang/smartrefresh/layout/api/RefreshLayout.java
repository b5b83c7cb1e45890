// Stand-in for SmartRefreshLayout 1.x's api.RefreshLayout (not served here): the members the app calls.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    RefreshLayout setPrimaryColorsId(int... primaryColorId);
}
