/*
 * Supplies the main pager's tab fragments by index, in the order addFragment added them. getItem
 * and getCount read the same list, and nothing here calls notifyDataSetChanged, so every page
 * should be added before the adapter is set on the pager.
 */
package com.melsatra.jcp.Adapters;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The main tabs. The one-argument FragmentPagerAdapter keeps every page created and resumed, so
 * each page gets its events while another tab is shown.
 */
public class MainViewPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();

    @SuppressWarnings("deprecation")
    public MainViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public void addFragment(Fragment fragment) {
        fragments.add(fragment);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
