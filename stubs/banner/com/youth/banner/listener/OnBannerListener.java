// Replacement for youth banner 1.x (com.youth.banner), written for this project from its callers;
// a stand-in, not the library.
package com.youth.banner.listener;

public interface OnBannerListener {
    /** position: index of the clicked page in the image list. */
    void OnBannerClick(int position);
}
