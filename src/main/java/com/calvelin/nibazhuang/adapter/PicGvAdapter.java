/*
 * Grid adapter for the photos of one construction step. Each cell is a plain image view,
 * center-cropped and 80 dp tall, loaded from the photo's path through the shared image loader.
 */
package com.calvelin.nibazhuang.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.calvelin.nibazhuang.application.NiBaApp;
import com.calvelin.nibazhuang.entity.FitProgressEntity;
import com.calvelin.nibazhuang.util.DialogUtil;

import java.util.List;

/**
 * 装修进度步骤中的施工图片
 */
public class PicGvAdapter extends BaseAdapter
{
    private Context context;

    private List<FitProgressEntity.DataEntity.OrderStatusEntity.ChildStatusEntity.ImgsEntity> data;

    public PicGvAdapter(Context context, List<FitProgressEntity.DataEntity.OrderStatusEntity.ChildStatusEntity.ImgsEntity> data)
    {
        this.context = context;
        this.data = data;
    }

    @Override
    public int getCount()
    {
        return data.size();
    }

    @Override
    public FitProgressEntity.DataEntity.OrderStatusEntity.ChildStatusEntity.ImgsEntity getItem(int position)
    {
        return data.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // The recycled view can be cast directly because this adapter only ever returns
        // ImageViews.
        ImageView iv_pic = (ImageView) convertView;

        if (iv_pic == null)
        {
            iv_pic = new ImageView(context);
            iv_pic.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // AbsListView.LayoutParams is used because a list-type view is the parent; the 80 dp
            // height is converted to pixels for the screen density.
            iv_pic.setLayoutParams(new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, DialogUtil.dp2px(context, 80)));
        }

        // The image is reloaded on every call, so a recycled cell gets the right photo.
        NiBaApp.getApp().getImageLoader().displayImage(data.get(position).getPath(), iv_pic,
                NiBaApp.getApp().getDisplayImageOptions());

        return iv_pic;
    }
}
