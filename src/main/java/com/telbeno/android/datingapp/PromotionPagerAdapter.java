/*
 * Pager adapter that builds one ImageView per promotion, loads its image with Picasso, and adds
 * and removes these views as the ViewPager pages through them. Each page's view also serves as its
 * key object, which is why isViewFromObject compares the two directly.
 */
package com.telbeno.android.datingapp;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * <b>
 * PromotionPagerAdapter Class
 * </b>
 * <p>
 * Shows the image of each promotion as one page of the ViewPager.
 */
public class PromotionPagerAdapter extends PagerAdapter {

    private Context mContext;
    /**
     * The list reference is stored as given, and getCount reads its size, so the pager only sees
     * changes to the list after notifyDataSetChanged.
     */
    private ArrayList<Promotion> mPromotions;

    public PromotionPagerAdapter(Context context, ArrayList<Promotion> promotions) {
        mContext = context;
        mPromotions = promotions;
    }

    @Override
    public int getCount() {
        return mPromotions.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A fresh view is built for each page; destroyed pages are dropped, not reused.
        ImageView imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        Picasso.with(mContext)
                .load(mPromotions.get(position).getImage())
                .placeholder(R.drawable.black_background)
                .into(imageView);
        // The view must be added to the container here, because the ViewPager only lays out the
        // children the adapter has added.
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Reverses instantiateItem; the object is the ImageView that instantiateItem returned.
        container.removeView((View) object);
    }
}
