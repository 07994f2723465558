package com.obvovan.printservice.advancedprintoptions;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obvovan.printservice.R;

import java.util.List;

/**
 * The AdvancedPrintOptionAdapter is the adapter that provides the user with the possibility to
 * select an advanced print option (like halftone settings or dpi settings).
 */
class AdvancedPrintOptionAdapter extends BaseAdapter {
    // all advanced print options that should be displayed
    private final List<AdvancedPrintOption> options;
    // the UI context
    private final Context context;

    /**
     * create a new AdvancedPrintOptionAdapter for the given options list
     *
     * @param context UI context
     * @param options all advanced print options that should be displayed
     */
    AdvancedPrintOptionAdapter(final Context context, final List<AdvancedPrintOption> options) {
        this.context = context;
        this.options = options;
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public AdvancedPrintOption getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        // position is the id
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;

        // A null convertView means no recycled row is available, so a fresh row is inflated;
        // otherwise the old row's texts and colours are overwritten below.
        if (convertView == null) {
            // we cannot reuse
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // attachToRoot is false because the ListView adds the returned row itself; attaching
            // here would add it twice.
            rowView = inflater.inflate(R.layout.listview_advanced_print_option, parent, false);
            Log.d(this.getClass().getName(), "created");
        } else {
            rowView = convertView;
            Log.d(this.getClass().getName(), "recycled");
        }

        View optionTextView = rowView.findViewById(R.id.optionNameTextView);
        TextView nameTextView = null;
        // The instanceof checks let a layout without these ids, or with other view types, render
        // without a ClassCastException; missing views are just skipped.
        if (optionTextView instanceof TextView) {
            nameTextView = (TextView) optionTextView;
        }
        View selectedTextView = rowView.findViewById(R.id.optionSelectedTextView);
        TextView selectedValueTextView = null;
        if (selectedTextView instanceof TextView) {
            selectedValueTextView = (TextView) selectedTextView;
        }

        AdvancedPrintOption advancedPrintOption = options.get(position);
        if (nameTextView != null) {
            nameTextView.setText(advancedPrintOption.getName());
        }
        if (selectedValueTextView != null) {
            selectedValueTextView.setText(advancedPrintOption.getSelectedValue());
        }

        // Colour is set in both branches because a recycled row may still carry the grey or black
        // of the option it showed before.
        if (advancedPrintOption.isEnabled()) {
            // we like style
            if (nameTextView != null) {
                nameTextView.setTextColor(Color.BLACK);
            }
            if (selectedValueTextView != null) {
                selectedValueTextView.setTextColor(Color.BLACK);
            }
        } else {
            // we like style
            if (nameTextView != null) {
                nameTextView.setTextColor(Color.LTGRAY);
            }
            if (selectedValueTextView != null) {
                selectedValueTextView.setTextColor(Color.LTGRAY);
            }
        }

        return rowView;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the ListView ask isEnabled(position) per row, so disabled options
        // are not clickable.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // An out-of-range position throws from the list.
        return getItem(position).isEnabled();
    }
}
