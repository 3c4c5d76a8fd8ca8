// Stand-in for PickerUI (com.dpizarro.uipicker): a plain list of rows; tapping one picks it,
// colours its text and reports it to the listener.
package com.dpizarro.uipicker.library.picker;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

public class PickerUI extends LinearLayout {

    private final ListView listView;
    private PickerUIItemClickListener listener;
    private int colorTextCenter;
    private boolean autoDismiss;
    private int picked = -1;

    public PickerUI(Context context, AttributeSet attrs) {
        super(context, attrs);
        listView = new ListView(context);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            picked = position;
            ((ArrayAdapter<?>) listView.getAdapter()).notifyDataSetChanged();
            if (autoDismiss) {
                setVisibility(GONE);
            }
            if (listener != null) {
                listener.onItemClickPickerUI(0, position, (String) parent.getItemAtPosition(position));
            }
        });
    }

    public void setItems(Context context, List<String> items) {
        picked = -1;
        listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv = (TextView) super.getView(position, convertView, parent);
                if (convertView == null) {
                    tv.setTag(tv.getTextColors());
                }
                if (position == picked) {
                    tv.setTextColor(colorTextCenter);
                } else {
                    tv.setTextColor((ColorStateList) tv.getTag());
                }
                return tv;
            }
        });
    }

    public void setColorTextCenter(int color) {
        colorTextCenter = color;
    }

    public void setAutoDismiss(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
    }

    /**
     * 这里没有模糊背景
     */
    public void setUseBlur(boolean useBlur) {
    }

    /**
     * 这里的行总可点选
     */
    public void setItemsClickables(boolean itemsClickables) {
    }

    public void setOnClickItemPickerUIListener(PickerUIItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * 显示选择器
     */
    public void slide() {
        // Shown at once, unlike the library's PickerUI, whose slide() animates the panel up into
        // view.
        setVisibility(VISIBLE);
    }

    public interface PickerUIItemClickListener {
        void onItemClickPickerUI(int which, int position, String valueResult);
    }
}
