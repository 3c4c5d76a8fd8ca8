/*
 * Package cover pager whose items already are image URLs, so each string goes straight to the base
 * image pager.
 */
package com.calvelin.nibazhuang.adapter;

import android.content.Context;

import java.util.List;

/**
 * 套餐封面图片轮播
 */
public class PackInfoPagerAdapter extends ImagePagerAdapter<String>
{
    public PackInfoPagerAdapter(Context context, List<String> data)
    {
        super(context, data);
    }

    @Override
    protected String getImgUrl(String item)
    {
        return item;
    }
}
