// Stand-in for SmartRefreshLayout 1.x's api.RefreshHeader (not served here).
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader extends RefreshInternal {
}
