// Stand-in for youth Banner 1.4.x (com.youth.banner.listener.OnBannerListener):
// callback for a click on a banner page, given the page index.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
