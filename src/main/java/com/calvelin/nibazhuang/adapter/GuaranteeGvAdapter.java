/*
 * Grid adapter showing one title and content pair per guarantee item, recycling row views through
 * a holder stored in each view's tag.
 */
package com.calvelin.nibazhuang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvelin.nibazhuang.R;
import com.calvelin.nibazhuang.entity.GuaranteeEntity;

import java.util.List;

/**
 * 质量保障条目表格
 */
public class GuaranteeGvAdapter extends BaseAdapter
{
    private List<GuaranteeEntity> data;

    private LayoutInflater inflater;

    public GuaranteeGvAdapter(Context context, List<GuaranteeEntity> data)
    {
        this.data = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        return data.size();
    }

    @Override
    public GuaranteeEntity getItem(int position)
    {
        return data.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;

        // A row is inflated and its two text views looked up only once; the holder kept in the tag
        // lets recycled rows skip findViewById.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.layout_guarantee_item, parent, false);
            holder = new ViewHolder();
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_guarantee_title);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_guarantee_content);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both fields are set on every call, because a recycled row still shows the previous
        // item's text.
        holder.tv_title.setText(data.get(position).getTitle());
        holder.tv_content.setText(data.get(position).getContent());

        return convertView;
    }

    class ViewHolder
    {
        TextView tv_title;
        TextView tv_content;
    }
}
