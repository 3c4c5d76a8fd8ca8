/*
 * Base pager that builds one center-cropped image view per page and loads it from the URL a
 * subclass extracts from each item. Page views are created when the pager asks and removed when it
 * drops them.
 */
package com.calvelin.nibazhuang.adapter;

import android.content.Context;
import androidx.viewpager.widget.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calvelin.nibazhuang.application.NiBaApp;

import java.util.List;

/**
 * 图片轮播：每页一张网络图片
 */
public abstract class ImagePagerAdapter<T> extends PagerAdapter
{
    private Context context;

    private List<T> data;

    protected ImagePagerAdapter(Context context, List<T> data)
    {
        this.context = context;
        this.data = data;
    }

    /**
     * 该条数据的图片地址
     */
    protected abstract String getImgUrl(T item);

    @Override
    public int getCount()
    {
        return data.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // The page object returned by instantiateItem is the view itself, so an identity
        // comparison is enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        ImageView iv_img = new ImageView(context);
        iv_img.setScaleType(ImageView.ScaleType.CENTER_CROP);

        NiBaApp.getApp().getImageLoader().displayImage(getImgUrl(data.get(position)), iv_img,
                NiBaApp.getApp().getDisplayImageOptions());

        // The adapter must add the view to the container itself before returning it, or the page
        // stays blank.
        container.addView(iv_img);

        return iv_img;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((View) object);
    }
}
