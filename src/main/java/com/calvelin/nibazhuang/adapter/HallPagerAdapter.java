package com.calvelin.nibazhuang.adapter;

import android.content.Context;
import androidx.viewpager.widget.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calvelin.nibazhuang.application.NiBaApp;
import com.calvelin.nibazhuang.entity.NearHallEntity;

import java.util.List;

/**
 * 展厅图片轮播
 */
public class HallPagerAdapter extends PagerAdapter
{
    private Context context;

    private List<NearHallEntity.DataEntity.CoverImgsEntity> data;

    public HallPagerAdapter(Context context, List<NearHallEntity.DataEntity.CoverImgsEntity> data)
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
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        ImageView iv_hall = new ImageView(context);
        iv_hall.setScaleType(ImageView.ScaleType.CENTER_CROP);

        NiBaApp.getApp().getImageLoader().displayImage(data.get(position).getImg_url(), iv_hall,
                NiBaApp.getApp().getDisplayImageOptions());

        container.addView(iv_hall);

        return iv_hall;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((View) object);
    }
}
