package com.calvelin.nibazhuang.adapter;

import android.content.Context;
import androidx.viewpager.widget.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calvelin.nibazhuang.application.NiBaApp;
import com.calvelin.nibazhuang.entity.HomeBannerEntity;

import java.util.List;

/**
 * 首页轮播图
 */
public class BannerPagerAdapter extends PagerAdapter
{
    private Context context;

    private List<HomeBannerEntity.DataEntity> data;

    public BannerPagerAdapter(Context context, List<HomeBannerEntity.DataEntity> data)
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
        ImageView iv_banner = new ImageView(context);
        iv_banner.setScaleType(ImageView.ScaleType.CENTER_CROP);

        NiBaApp.getApp().getImageLoader().displayImage(data.get(position).getImg_url(), iv_banner,
                NiBaApp.getApp().getDisplayImageOptions());

        container.addView(iv_banner);

        return iv_banner;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((View) object);
    }
}
