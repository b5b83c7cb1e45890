// Stand-in for youth Banner 1.x's listener.OnBannerListener (not served here).
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
