package com.calvelin.nibazhuang.adapter;

import android.content.Context;
import androidx.viewpager.widget.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calvelin.nibazhuang.application.NiBaApp;

import java.util.List;

/**
 * 套餐封面图片轮播
 */
public class PackInfoPagerAdapter extends PagerAdapter
{
    private Context context;

    private List<String> data;

    public PackInfoPagerAdapter(Context context, List<String> data)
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
        ImageView iv_cover = new ImageView(context);
        iv_cover.setScaleType(ImageView.ScaleType.CENTER_CROP);

        NiBaApp.getApp().getImageLoader().displayImage(data.get(position), iv_cover,
                NiBaApp.getApp().getDisplayImageOptions());

        container.addView(iv_cover);

        return iv_cover;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((View) object);
    }
}
