package com.telbeno.android.datingapp;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

/**
 * <b>
 * EventFragmentPagerAdapter Class
 * </b>
 * <p>
 * EventFragmentPagerAdapter which is responsible to connect the EventsFragment with the tabs
 * <p>
 * this class assigns the API Specific URL to each EventsFragment to Get data from The API
 * <p>
 * In the EventsFragment Event data Grid is generate according to the API Specific URL
 */

public class EventFragmentPagerAdapter extends FragmentPagerAdapter {

    private String tabTitles[] = new String[2]; // Titles of the tabs
    private Context mContext; // Context used to read the title resources

    /**
     * Contructor of the EventFragmentPagerAdapter Class, sets the tab titles
     */
    public EventFragmentPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;

        tabTitles[0] = mContext.getResources().getString(R.string.upcoming_event_string);
        tabTitles[1] = mContext.getResources().getString(R.string.past_event_string);

    }

    @Override
    public Fragment getItem(int position) {

        //String URL for the API For the position of tab (or Fragment)
        Fragment fragment;
        String URL;

        //Assign URL for Upcoming Event & Fragment is Event Fragment
        if (position == 0) {
            fragment = new EventsFragment();
            Bundle bundle = new Bundle();
            URL = "http://eventhost.example/api/get_events_upcoming.php";
            bundle.putString("url", URL);
            fragment.setArguments(bundle);
        }

        //Assign URL for Past Event & Fragment is Event Fragment
        else {
            fragment = new EventsFragment();
            Bundle bundle = new Bundle();
            URL = "http://eventhost.example/api/get_events_past.php";
            bundle.putString("url", URL);
            fragment.setArguments(bundle);
        }

        return fragment;
    }

    @Override
    public int getCount() {
        // getCount() return int value for total No. of Tab/Fragment
        // Return 2 because there are two tabs: upcoming and past events.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Generate title based on item position
        return tabTitles[position];
    }
}
