/*
 * Supplies a ViewPager2 with pages from a list of fragments the caller builds and passes in. The
 * page count is the list size, each position returns the fragment already held at that index, and
 * so the list order is the page order.
 */
package com.example.group5_5.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

/**
 * 主页 ViewPager2 的适配器
 */
public class MyFragmentPagerAdapter extends FragmentStateAdapter {

    private List<Fragment> fragmentList;

    public MyFragmentPagerAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle, List<Fragment> fragmentList) {
        super(fragmentManager, lifecycle);
        this.fragmentList = fragmentList;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        return fragmentList.get(position);
    }

    @Override
    public int getItemCount() {
        return fragmentList.size();
    }
}
