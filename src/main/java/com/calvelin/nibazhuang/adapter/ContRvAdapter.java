/*
 * Horizontal list adapter for construction images. Each row loads an image by URL through the
 * app's shared image loader and shows a title. Clicks go to an optional listener set after
 * construction, together with the row's current adapter position.
 */
package com.calvelin.nibazhuang.adapter;

import android.content.Context;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvelin.nibazhuang.R;
import com.calvelin.nibazhuang.application.NiBaApp;
import com.calvelin.nibazhuang.entity.NearHallEntity;

import java.util.List;

/**
 * 展厅施工图片横向列表，点击回调条目位置
 */
public class ContRvAdapter extends RecyclerView.Adapter<ContRvAdapter.ViewHolder>
{
    /**
     * Kept by reference, not copied; changes to this list only appear after the adapter is
     * notified.
     */
    private List<NearHallEntity.DataEntity.ContImgsEntity> data;

    private LayoutInflater inflater;

    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener
    {
        void onItemClick(View view, int position);
    }

    public ContRvAdapter(Context context, List<NearHallEntity.DataEntity.ContImgsEntity> data)
    {
        this.data = data;
        inflater = LayoutInflater.from(context);
    }

    public void setOnItemClickLitener(OnItemClickListener onItemClickListener)
    {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        return new ViewHolder(inflater.inflate(R.layout.layout_cont_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position)
    {
        NiBaApp.getApp().getImageLoader().displayImage(data.get(position).getImg_url(), holder.iv_cont,
                NiBaApp.getApp().getDisplayImageOptions());
        holder.tv_title.setText(data.get(position).getTitle());

        // A new click listener is set on every bind, replacing the one left from the row's
        // previous item.
        holder.itemView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Without a listener, clicks are ignored.
                if (onItemClickListener != null)
                {
                    // The position is read at click time rather than captured at bind, so it stays
                    // correct after items move. It can be NO_POSITION if the row was just removed.
                    onItemClickListener.onItemClick(v, holder.getBindingAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount()
    {
        return data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder
    {
        ImageView iv_cont;
        TextView tv_title;

        ViewHolder(View itemView)
        {
            super(itemView);
            iv_cont = (ImageView) itemView.findViewById(R.id.iv_cont_item);
            tv_title = (TextView) itemView.findViewById(R.id.tv_cont_item_title);
        }
    }
}
