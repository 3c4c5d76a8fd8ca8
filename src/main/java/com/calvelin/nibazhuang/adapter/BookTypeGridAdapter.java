/*
 * Shows book types as a single-choice grid of TextViews in which the picked entry is the one whose
 * enabled state is false. stateList holds one flag per entry, false only for the current pick. A
 * tap calls changeState, which moves the false flag and refreshes the grid, and getView turns each
 * flag into the view's enabled state.
 */
package com.calvelin.nibazhuang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calvelin.nibazhuang.R;
import com.calvelin.nibazhuang.entity.BookTypeEntity;

import java.util.ArrayList;
import java.util.List;

public class BookTypeGridAdapter extends BaseAdapter
{
    private Context context;

    private List<BookTypeEntity> data;

    private List<Boolean> stateList = new ArrayList<>();

    private LayoutInflater inflater;

    /**
     * Index of the current pick; changeState reads it to re-enable the old pick before moving it.
     */
    private int lastPosition;

    public BookTypeGridAdapter(List<BookTypeEntity> data, Context context, int default_position)
    {
        super();
        this.data = data;
        this.context = context;
        this.lastPosition = default_position;

        inflater = LayoutInflater.from(context);

        // Example: three entries with default_position 1 give [true, false, true]. A
        // default_position outside 0..size-1 leaves every flag true, and the first changeState
        // then throws from set(lastPosition).
        for (int i = 0; i < data.size(); i++)
        {
            if(i == default_position)
            {
                stateList.add(false);
            }
            else
            {
                stateList.add(true);
            }
        }
    }

    public List<Boolean> getStateList()
    {
        return stateList;
    }

    /**
     * Re-enables the previous pick, then toggles the new one. Clicking the selected position again
     * re-enables it and toggles it back, so it stays selected.
     */
    public void changeState(int position)
    {
        // Example from [true, false, true] with lastPosition 1: changeState(2) sets index 1 to
        // true, flips index 2 to false, giving [true, true, false] and lastPosition 2.
        stateList.set(lastPosition, true);

        stateList.set(position, !stateList.get(position));

        lastPosition = position;

        // Rebinds every row, so both the old and the new pick are redrawn with their new enabled
        // state.
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return data.size();
    }

    @Override
    public BookTypeEntity getItem(int position)
    {
        return data.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;

        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.layout_book_item,
                    null);
            holder = new ViewHolder();

            holder.tv_type = (TextView) convertView
                    .findViewById(R.id.tv_book_type);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.tv_type.setText(data.get(position).getType());

        // A disabled view does not deliver clicks, so the current pick ignores taps until another
        // entry is picked.
        holder.tv_type.setEnabled(stateList.get(position));

        holder.tv_type.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                changeState(position);
            }
        });

        return convertView;
    }

    class ViewHolder
    {
        TextView tv_type;
    }
}
