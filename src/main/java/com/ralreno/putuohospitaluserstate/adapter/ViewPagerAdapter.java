/*
 * Tab pager backed by a list of fragments, served by position in the order addFragment was called.
 * FragmentPagerAdapter asks getItem only for positions whose fragment the manager does not already
 * hold.
 */
package com.ralreno.putuohospitaluserstate.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * viewpager适配器
 *
 */
public class ViewPagerAdapter extends FragmentPagerAdapter {
    //各标签对应的Fragment
    private final List<Fragment> fragments = new ArrayList<>();

    //将getSupportFragmentManager() 传给FragmentPagerAdapter
    public ViewPagerAdapter(FragmentManager supportFragmentManager) {
        super(supportFragmentManager);
    }

    //添加一个标签对应的Fragment
    public void addFragment(Fragment fragment) {
        // Fragments should be added before the adapter is attached. Otherwise notifyDataSetChanged
        // must follow, or the pager throws IllegalStateException when the count changes.
        fragments.add(fragment);
    }

    //得到有多少个标签
    @Override
    public int getCount() {
        return fragments.size();
    }

    //得到每个item
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

}
