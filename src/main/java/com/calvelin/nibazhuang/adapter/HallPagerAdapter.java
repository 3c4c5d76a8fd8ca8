/*
 * Hall photo pager: each page shows one cover image, whose URL comes from the item's img_url
 * through the shared ImagePagerAdapter.
 */
package com.calvelin.nibazhuang.adapter;

import android.content.Context;

import com.calvelin.nibazhuang.entity.NearHallEntity;

import java.util.List;

/**
 * 展厅图片轮播
 */
public class HallPagerAdapter extends ImagePagerAdapter<NearHallEntity.DataEntity.CoverImgsEntity>
{
    public HallPagerAdapter(Context context, List<NearHallEntity.DataEntity.CoverImgsEntity> data)
    {
        super(context, data);
    }

    @Override
    protected String getImgUrl(NearHallEntity.DataEntity.CoverImgsEntity item)
    {
        return item.getImg_url();
    }
}
