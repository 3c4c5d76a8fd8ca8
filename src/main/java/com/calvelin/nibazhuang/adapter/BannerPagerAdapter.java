/*
 * Home banner pager: each page shows one banner image, whose URL comes from the item's img_url
 * through the shared ImagePagerAdapter.
 */
package com.calvelin.nibazhuang.adapter;

import android.content.Context;

import com.calvelin.nibazhuang.entity.HomeBannerEntity;

import java.util.List;

/**
 * 首页轮播图
 */
public class BannerPagerAdapter extends ImagePagerAdapter<HomeBannerEntity.DataEntity>
{
    public BannerPagerAdapter(Context context, List<HomeBannerEntity.DataEntity> data)
    {
        super(context, data);
    }

    @Override
    protected String getImgUrl(HomeBannerEntity.DataEntity item)
    {
        return item.getImg_url();
    }
}
