/*
 * Grid adapter that turns each photo URL into a center-cropped image cell. Each cell fills its
 * column's width and is one third of the screen width high, and Picasso loads the picture into a
 * new or recycled ImageView.
 */
package com.telbeno.android.datingapp;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * <b>
 * PhotoAdapter Class
 * </b>
 * <p>
 * Adapter for the photo grid of an album: one square image a photo URL, loaded with Picasso.
 */
public class PhotoAdapter extends ArrayAdapter<String> {

    public PhotoAdapter(Context context, ArrayList<String> photos) {
        super(context, 0, photos);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every view this adapter hands out is an ImageView created below, so a recycled
        // convertView can be cast back.
        ImageView imageView = (ImageView) convertView;
        if (imageView == null) {
            imageView = new ImageView(getContext());
            // Example: on a screen 1080 pixels wide, each cell is 360 pixels high. Only the height
            // is fixed here; the width follows the column.
            int size = getContext().getResources().getDisplayMetrics().widthPixels / 3;
            imageView.setLayoutParams(new GridView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }

        // Called for new and recycled cells alike, so a reused cell shows the placeholder until
        // the new URL loads; Picasso replaces any earlier load into the same ImageView.
        Picasso.with(getContext())
                .load(getItem(position))
                .placeholder(R.drawable.black_background)
                .into(imageView);
        return imageView;
    }
}
