/*
 * Adapter for a package's comment list. Each row shows the commenter's mobile, the star score
 * after a fixed label, the writing time and the text, with row views reused through a holder kept
 * in the tag.
 */
package com.calvelin.nibazhuang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvelin.nibazhuang.R;
import com.calvelin.nibazhuang.entity.PackInfoEntity;

import java.util.List;

/**
 * 套餐评论列表
 */
public class PackCommentListAdapter extends BaseAdapter
{
    /**
     * Kept by reference; its size drives getCount, so callers must notify the adapter after
     * changing it.
     */
    private List<PackInfoEntity.DataEntity.CommentsEntity> data;

    private LayoutInflater inflater;

    public PackCommentListAdapter(Context context, List<PackInfoEntity.DataEntity.CommentsEntity> data)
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
    public PackInfoEntity.DataEntity.CommentsEntity getItem(int position)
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
        ViewHolder holder;

        // Views are looked up once per inflated row; later calls for a recycled row reuse the
        // cached holder.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.layout_comment_item, parent, false);
            holder = new ViewHolder();
            holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_comment_phone);
            holder.tv_star = (TextView) convertView.findViewById(R.id.tv_comment_star);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_comment_time);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_comment_content);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        PackInfoEntity.DataEntity.CommentsEntity comment = data.get(position);
        holder.tv_phone.setText(comment.getUser_mobile());
        // The score is joined to the label by string concatenation; a score of 5 shows as the
        // label followed by 5.
        holder.tv_star.setText("评分：" + comment.getStar_score());
        holder.tv_time.setText(comment.getWrited_time());
        // Every field is rewritten on each call, so recycled rows never keep old text.
        holder.tv_content.setText(comment.getContent());

        return convertView;
    }

    class ViewHolder
    {
        TextView tv_phone;
        TextView tv_star;
        TextView tv_time;
        TextView tv_content;
    }
}
