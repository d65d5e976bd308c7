/*
 * Gives the view an outline of its current size with corners rounded by 8 dp, for example 24 px on
 * a density-3 screen.
 */
package com.talnevel.dzgplus.ui.main.home;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

/**
 * Rounds the corners of the home banner.
 */
final class BannerOutlineProvider extends ViewOutlineProvider {

    @Override
    public void getOutline(View view, Outline outline) {
        float radius = 8 * view.getResources().getDisplayMetrics().density;
        outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
    }
}
