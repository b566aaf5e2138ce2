/*
 * A full-width popup that holds a single-choice list. setPicker fills it and setSelectOptions
 * marks one row. A tap dismisses the popup and reports the row index to the listener.
 */
package com.galteria.pickerview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;

/**
 * A bottom popup that offers a list of options and reports the index that the user picks.
 */
public class OptionsPopupWindow extends PopupWindow {

    public interface OnOptionsSelectListener {
        /**
         * Only options1 carries a value; the one caller, the click handler, passes 0 for the other
         * two.
         */
        void onOptionsSelect(int options1, int option2, int options3);
    }

    private final ListView listView;
    private final ArrayAdapter<String> adapter;
    private OnOptionsSelectListener listener;

    public OptionsPopupWindow(Context context) {
        super(context);
        listView = new ListView(context);
        listView.setBackgroundColor(Color.WHITE);
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_single_choice);
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The popup closes on every tap, whether or not a listener is set.
                dismiss();
                if (listener != null) {
                    listener.onOptionsSelect(position, 0, 0);
                }
            }
        });
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public void setPicker(ArrayList<String> items) {
        adapter.clear();
        // Replaces the whole list, so a row index marked earlier may now point at a different
        // item.
        adapter.addAll(items);
    }

    public void setSelectOptions(int option1) {
        // Only indexes below the current count are marked, so call this after setPicker.
        if (option1 < adapter.getCount()) {
            listView.setItemChecked(option1, true);
        }
    }

    public void setOnoptionsSelectListener(OnOptionsSelectListener listener) {
        this.listener = listener;
    }
}
