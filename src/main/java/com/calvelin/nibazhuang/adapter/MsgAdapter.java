/*
 * List adapter for messages that shows the title, send time and content per row. Unread ones,
 * whose is_read is the string "0", get a visible dot and a bold title. Rows are recycled through a
 * holder kept in the view tag.
 */
package com.calvelin.nibazhuang.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvelin.nibazhuang.R;
import com.calvelin.nibazhuang.entity.SysMsgEntity;

import java.util.List;

/**
 * 消息列表，未读消息（is_read为"0"）显示圆点并加粗标题
 */
public class MsgAdapter extends BaseAdapter
{
    private List<SysMsgEntity.DataEntity.MsgsEntity.MsgEntity> data;

    private LayoutInflater inflater;

    /**
     * @param type 消息类型：0 系统消息，1 装修消息；两类消息显示方式相同
     */
    public MsgAdapter(Context context, List<SysMsgEntity.DataEntity.MsgsEntity.MsgEntity> data, int type)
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
    public SysMsgEntity.DataEntity.MsgsEntity.MsgEntity getItem(int position)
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

        if (convertView == null)
        {
            // Inflated with the parent for its layout params but not attached, so the list view
            // can attach it itself.
            convertView = inflater.inflate(R.layout.layout_msg_item, parent, false);
            holder = new ViewHolder();
            holder.tv_dot = (TextView) convertView.findViewById(R.id.tv_msg_dot);
            holder.tv_title = (TextView) convertView.findViewById(R.id.tv_msg_title);
            holder.tv_time = (TextView) convertView.findViewById(R.id.tv_msg_time);
            holder.tv_content = (TextView) convertView.findViewById(R.id.tv_msg_content);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        SysMsgEntity.DataEntity.MsgsEntity.MsgEntity msg = data.get(position);
        // Comparing from the literal avoids a null check: a null is_read, or any value other than
        // "0", counts as read.
        boolean unread = "0".equals(msg.getIs_read());
        // INVISIBLE rather than GONE keeps the dot's space in the row layout.
        holder.tv_dot.setVisibility(unread ? View.VISIBLE : View.INVISIBLE);
        // Both states are set explicitly, because a recycled row may still carry bold from an
        // unread message.
        holder.tv_title.setTypeface(null, unread ? Typeface.BOLD : Typeface.NORMAL);
        holder.tv_title.setText(msg.getTitle());
        holder.tv_time.setText(msg.getSend_time());
        holder.tv_content.setText(msg.getContent());

        return convertView;
    }

    class ViewHolder
    {
        TextView tv_dot;
        TextView tv_title;
        TextView tv_time;
        TextView tv_content;
    }
}
