// Stand-in for youth Banner's OnBannerClickListener (the older listener: positions count from 1).
package com.youth.banner.listener;

public interface OnBannerClickListener {
    void OnBannerClick(int position);
}
