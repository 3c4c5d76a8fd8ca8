/*
 * Pager for the space detail popup. Each page is a scrollable vertical list built in code for one
 * space, with one inflated row per material showing its item, brand, quantity and instructions.
 * Pages are added to and removed from the container as the pager asks.
 */
package com.calvelin.nibazhuang.adapter;

import android.content.Context;
import androidx.viewpager.widget.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.calvelin.nibazhuang.R;
import com.calvelin.nibazhuang.entity.PackInfoEntity;

import java.util.List;

/**
 * 空间装修细节弹窗：每个空间一页，列出该空间的全部材料
 */
public class PwMaterialPagerAdapter extends PagerAdapter
{
    private List<PackInfoEntity.DataEntity.MaterialsEntity> data;

    private Context context;

    private LayoutInflater inflater;

    public PwMaterialPagerAdapter(List<PackInfoEntity.DataEntity.MaterialsEntity> data, Context context)
    {
        this.data = data;
        this.context = context;
        inflater = LayoutInflater.from(context);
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
        // The scroll view wraps a single vertical layout, since a ScrollView holds only one direct
        // child.
        ScrollView sv_page = new ScrollView(context);
        LinearLayout ll_items = new LinearLayout(context);
        ll_items.setOrientation(LinearLayout.VERTICAL);
        sv_page.addView(ll_items);

        List<PackInfoEntity.DataEntity.MaterialsEntity.ContEntity> cont = data.get(position).getCont();
        // A space with no material list yields an empty scrolling page rather than an error.
        if (cont != null)
        {
            for (PackInfoEntity.DataEntity.MaterialsEntity.ContEntity material : cont)
            {
                // Inflated against the layout for its params but not attached; addView below
                // attaches it.
                View row = inflater.inflate(R.layout.layout_material_item, ll_items, false);
                ((TextView) row.findViewById(R.id.tv_material_item)).setText(material.getItem());
                ((TextView) row.findViewById(R.id.tv_material_brand)).setText("品牌：" + material.getBrand());
                ((TextView) row.findViewById(R.id.tv_material_num)).setText("数量：" + material.getNum());
                ((TextView) row.findViewById(R.id.tv_material_instruction)).setText(material.getInstruction());
                ll_items.addView(row);
            }
        }

        // The returned scroll view is the page key that isViewFromObject compares against.
        container.addView(sv_page);

        return sv_page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        // Removes the whole page, rows included.
        container.removeView((View) object);
    }
}
