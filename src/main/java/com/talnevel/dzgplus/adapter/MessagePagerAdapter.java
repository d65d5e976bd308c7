/*
 * Supplies two message tabs to a view pager. Each tab is an OfficialMessageFragment created with a
 * different string argument, and getPageTitle gives the tab titles.
 */
package com.talnevel.dzgplus.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.talnevel.dzgplus.ui.message.OfficialMessageFragment;

public final class MessagePagerAdapter extends FragmentPagerAdapter {

    public MessagePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                // Position 0 passes "1" and position 1 passes "0".
                return OfficialMessageFragment.Companion.newInstance("1");
            case 1:
                return OfficialMessageFragment.Companion.newInstance("0");
            default:
                // Positions beyond the two counted by getCount throw. getCount and both switches
                // must change together when a tab is added.
                throw new RuntimeException("fragment position error!");
        }
    }

    @Override
    public int getCount() {
        return 2;
    }


    @Override
    public CharSequence getPageTitle(int position) {
        switch (position) {
            case 0:
                return "即时消息";
            case 1:
                return "官方公告";
            default:
                return "";
        }
    }
}
