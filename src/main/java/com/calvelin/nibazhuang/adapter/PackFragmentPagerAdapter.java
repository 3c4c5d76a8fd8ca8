/*
 * Home package pager that gives each package its own fragment, passing the item as a JSON string
 * built with Gson.
 */
package com.calvelin.nibazhuang.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.calvelin.nibazhuang.entity.HomePackEntity;
import com.calvelin.nibazhuang.fragment.PackItemFragment;
import com.google.gson.Gson;

import java.util.List;

/**
 * 首页套餐轮播，每页一个PackItemFragment；页数随列表变化，改动列表后调用notifyDataSetChanged
 */
public class PackFragmentPagerAdapter extends FragmentPagerAdapter
{
    private List<HomePackEntity.DataEntity> data;

    public PackFragmentPagerAdapter(FragmentManager fm, List<HomePackEntity.DataEntity> data)
    {
        super(fm);
        this.data = data;
    }

    @Override
    public Fragment getItem(int position)
    {
        // A new Gson and a new fragment are made per call; FragmentPagerAdapter only calls getItem
        // when it holds no fragment for that position yet.
        return PackItemFragment.newInstance(new Gson().toJson(data.get(position)));
    }

    @Override
    public int getCount()
    {
        return data.size();
    }
}
