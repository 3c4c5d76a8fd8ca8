/*
 * Shows each book type as a checkbox in a grid, keeps one Boolean per row in stateList, and
 * mirrors every check change onto two views the caller owns. All flags start true, so every box is
 * checked on first display. getView binds the flag, disables the row at lastPosition, and installs
 * a listener that writes the new state back and switches both the last child of ll_server and the
 * text of tv_price. getStateList hands out the field itself, so callers read the current picks as
 * they change.
 */
package com.calvelin.nibazhuang.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvelin.nibazhuang.R;
import com.calvelin.nibazhuang.entity.BookTypeEntity;

import java.util.ArrayList;
import java.util.List;

public class BookFitTypeGridAdapter extends BaseAdapter
{
    private Context context;

    private List<BookTypeEntity> data;

    /**
     * One flag per entry of data, in the same order; its size is fixed in the constructor, so
     * stateList.get throws for any position past the size data had then.
     */
    private List<Boolean> stateList = new ArrayList<>();

    private LayoutInflater inflater;

    /**
     * Index of the row whose checkbox is disabled; only the constructor sets it, so the locked row
     * never moves.
     */
    private int lastPosition;

    private LinearLayout ll_server;

    private TextView tv_price;

    public BookFitTypeGridAdapter(List<BookTypeEntity> data, Context context, int default_position, TextView tv_price, LinearLayout ll_server)
    {
        super();
        this.data = data;
        this.context = context;
        this.lastPosition = default_position;
        this.ll_server = ll_server;
        this.tv_price = tv_price;

        inflater = LayoutInflater.from(context);

        // Every flag starts true, including default_position, so the locked row shows checked and
        // cannot be unchecked by a tap.
        for (int i = 0; i < data.size(); i++)
        {
            stateList.add(true);
        }
    }

    public List<Boolean> getStateList()
    {
        return stateList;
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
            convertView = inflater.inflate(R.layout.layout_book_fit_item,
                    null);
            holder = new ViewHolder();

            holder.ch_type = (CheckBox) convertView
                    .findViewById(R.id.ch_book_type);

            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.ch_type.setText(data.get(position).getType());
        // A recycled row still holds the listener of its old position: drop it before setChecked,
        // so binding does not write into the old position's flag.
        holder.ch_type.setOnCheckedChangeListener(null);
        holder.ch_type.setChecked(stateList.get(position));

        // Only the row at lastPosition is locked; a recycled row is enabled again.
        holder.ch_type.setEnabled(position != lastPosition);

        // The new listener captures this bind's final position, so a tap writes the flag of the
        // row now shown.
        holder.ch_type.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                stateList.set(position, isChecked);

                // Every row's change acts on the same last child of ll_server and the same
                // tv_price, so the most recent check or uncheck alone decides which of the two
                // fixed texts shows, whatever the other rows' flags are.
                if(isChecked)
                {
                    ll_server.getChildAt(ll_server.getChildCount() - 1).setVisibility(View.VISIBLE);
                    tv_price.setText("1588");
                }
                else
                {
                    ll_server.getChildAt(ll_server.getChildCount() - 1).setVisibility(View.INVISIBLE);
                    tv_price.setText("888");
                }
            }
        });


        return convertView;
    }

    class ViewHolder
    {
        CheckBox ch_type;
    }
}
