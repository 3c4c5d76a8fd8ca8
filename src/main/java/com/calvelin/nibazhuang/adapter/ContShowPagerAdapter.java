/*
 * Pages through a list of image entries, building one ImageView per page on demand and loading its
 * URL through the app-wide image loader and display options. Tapping any page finishes the hosting
 * activity through AppManager, so context is cast to Activity and must be one. Each page view is
 * its own key object: instantiateItem returns it, isViewFromObject compares by identity and
 * destroyItem removes it from the container.
 */
package com.calvelin.nibazhuang.adapter;

import android.app.Activity;
import android.content.Context;
import androidx.viewpager.widget.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calvelin.nibazhuang.application.AppManager;
import com.calvelin.nibazhuang.application.NiBaApp;
import com.calvelin.nibazhuang.entity.NearHallEntity;

import java.util.List;

public class ContShowPagerAdapter extends PagerAdapter
{
    private Context context;

    private List<NearHallEntity.DataEntity.ContImgsEntity> data;

    public ContShowPagerAdapter(List<NearHallEntity.DataEntity.ContImgsEntity> data, Context context)
    {
        this.data = data;
        this.context = context;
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
        ImageView iv_cont_img = new ImageView(context);

        NiBaApp.getApp().getImageLoader().displayImage(data.get(position).getImg_url(), iv_cont_img,
        		NiBaApp.getApp().getDisplayImageOptions());

        iv_cont_img.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                AppManager.getAppManager().finishActivity((Activity) context);
            }
        });

        // PagerAdapter leaves attaching to the adapter, so the page must be added to the container
        // here before it is returned.
        container.addView(iv_cont_img);

        return iv_cont_img;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((View) object);
    }
}
