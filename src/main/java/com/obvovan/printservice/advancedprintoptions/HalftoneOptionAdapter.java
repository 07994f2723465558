/*
 * Fills a list view with three fixed halftone choices, each shown as a row with a name, a
 * description and a picture. The constructor fills the option list once, in a fixed order.
 * getCount, getItem and getView all index into that same list by position, so a row's position is
 * both its item id and its option's index. getView inflates a new row layout or reuses a recycled
 * one, then fills whichever of the three child views are present with the option's string and
 * drawable resources.
 */
package com.obvovan.printservice.advancedprintoptions;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obvovan.printservice.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The HalftoneOptionAdapter is the adapter that provides the user with the possibility to select
 * a halftone option. For each of the options a header, description and image is provided to the
 * user.
 */
class HalftoneOptionAdapter extends BaseAdapter {
    // all HalftoneOptions that can be selected
    private final List<HalftoneOptionAdapter.HalftoneOption> options = new ArrayList<HalftoneOptionAdapter.HalftoneOption>();
    // the UI context
    private final Context context;

    /**
     * create a new HalftoneOptionAdapter for the given context
     *
     * @param context UI context
     */
    HalftoneOptionAdapter(final Context context) {
        this.context = context;
        // The order of these adds sets each option's position: error diffusion is 0, pattern
        // dither is 1 and threshold is 2, and getItemId returns these same numbers.
        options.add(new HalftoneOption(R.string.halftone_error_diffusion, R.string.halftone_error_diffusion_description, R.drawable.error));
        options.add(new HalftoneOption(R.string.halftone_pattern_dither, R.string.halftone_pattern_dither_description, R.drawable.dither));
        options.add(new HalftoneOption(R.string.halftone_threshold, R.string.halftone_threshold_description, R.drawable.binary));
    }

    @Override
    public int getCount() {
        return options.size();
    }

    @Override
    public Object getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        // position is id
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView;

        if (convertView == null) {
            // we cannot reuse
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with attachToRoot set to false lets the list view attach the row itself,
            // while the parent's layout parameters still apply to it.
            rowView = inflater.inflate(R.layout.view_halftone, parent, false);
            Log.d(this.getClass().getName(), "created");
        } else {
            rowView = convertView;
            Log.d(this.getClass().getName(), "recycled");
        }

        // Each child is looked up and cast only if it has the expected type. A layout that lacks
        // one of these views, or uses another view type, just leaves that part of the row unfilled
        // instead of throwing.
        View optionTextView = rowView.findViewById(R.id.halftone_name);
        TextView nameTextView = null;
        if (optionTextView instanceof TextView) {
            nameTextView = (TextView) optionTextView;
        }
        View descriptionView = rowView.findViewById(R.id.halftone_description);
        TextView description = null;
        if (descriptionView instanceof TextView) {
            description = (TextView) descriptionView;
        }
        View imageView = rowView.findViewById(R.id.halftone_image);
        ImageView image = null;
        if (imageView instanceof ImageView) {
            image = (ImageView) imageView;
        }

        HalftoneOption halftoneOption = options.get(position);


        if (nameTextView != null) {
            // Text, color and image are set on every call, not only on inflation, so a recycled
            // row never keeps the previous option's content.
            nameTextView.setText(halftoneOption.nameResId);
            nameTextView.setTextColor(Color.BLACK);
        }
        if (description != null) {
            description.setText(halftoneOption.descriptionResId);
            description.setTextColor(Color.BLACK);
        }
        if (image != null) {
            image.setImageResource(halftoneOption.imageResId);
        }

        return rowView;
    }

    /**
     * A non-static holder of three resource ids; getView reads its private fields directly, which
     * the enclosing class is allowed to do.
     */
    class HalftoneOption {
        private final int nameResId;
        private final int descriptionResId;
        private final int imageResId;

        HalftoneOption(int nameResId, int descriptionResId, int imageResId) {
            this.nameResId = nameResId;
            this.descriptionResId = descriptionResId;
            this.imageResId = imageResId;
        }

    }
}
