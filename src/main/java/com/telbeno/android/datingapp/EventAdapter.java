package com.telbeno.android.datingapp;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * <b>
 * EventAdapter Class
 * </b>
 * <p>
 * EventAdapter Class which use as an Adapter for listing Event item.
 * The list can be filtered by event name.
 */


public class EventAdapter extends ArrayAdapter<Event> implements Filterable {

    private List<Event> originalData = null;
    private List<Event> filteredData = null;
    private ItemFilter mFilter = new ItemFilter();

    public EventAdapter(Context context, List<Event> events) {
        super(context, 0, events);
        filteredData = events;
        originalData = events;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Check if an existing view is being reused, otherwise inflate the view
        View listItemView = convertView;
        if (listItemView == null) {
            listItemView = LayoutInflater.from(getContext()).inflate(
                    R.layout.event_list_item, parent, false);
        }

        // Find the Event object located at this position in the list
        Event currentEvent = getItem(position);

        // Find the Image View at the relative place in the event_list_item.xml
        // referenced to the event_list_item_image from event_list_item.xml
        RoundedImageView imageView = (RoundedImageView) listItemView
                .findViewById(R.id.event_list_item_image);

        // Load the event image from the server, with a placeholder while loading
        Picasso.with(getContext())
                .load("http://eventhost.example/api/" + currentEvent.getImage())
                .placeholder(R.drawable.black_background)
                .into(imageView);

        // Find the Text View at the relative place in the event_list_item.xml
        // referenced to the event_list_item_heading from event_list_item.xml
        TextView headingView = (TextView) listItemView
                .findViewById(R.id.event_list_item_heading);

        // Set the event name as the item heading
        headingView.setText(currentEvent.getEventName());

        // Find the Text View at the relative place in the event_list_item.xml
        // referenced to the date_string from event_list_item.xml
        TextView dateString= (TextView) listItemView
                .findViewById(R.id.date_string);

        // Set the text as Date
        dateString.setText(getContext().getResources().getString(R.string.event_date));

        // Find the Text View at the relative place in the event_list_item.xml
        // referenced to the time_string from event_list_item.xml
        TextView timeString= (TextView) listItemView
                .findViewById(R.id.time_string);

        // Set the text as Time
        timeString.setText(getContext().getResources().getString(R.string.event_time));

        // Find the Text View at the relative place in the event_list_item.xml
        // referenced to the where_string from event_list_item.xml
        TextView whereString = (TextView) listItemView
                .findViewById(R.id.where_string);

        // Set the text as Where
        whereString.setText(getContext().getResources().getString(R.string.event_where));

        // Find the Text View at the relative place in the event_list_item.xml
        // referenced to the event_list_item_date from event_list_item.xml
        TextView dateView = (TextView) listItemView
                .findViewById(R.id.event_list_item_date);

        // Set a event's date from the event object
        dateView.setText(currentEvent.getDate());

        // Find the Text View at the relative place in the event_list_item.xml
        // referenced to the event_list_item_time from event_list_item.xml
        TextView timeView= (TextView) listItemView
                .findViewById(R.id.event_list_item_time);

        // Set a event's time from the event object
        timeView.setText(currentEvent.getTime() + " - " + currentEvent.getEndTime());

        // Find the Text View at the relative place in the event_list_item.xml
        // referenced to the event_list_item_where from event_list_item.xml
        TextView whereView = (TextView) listItemView
                .findViewById(R.id.event_list_item_where);

        // Set a event's where location from the event object
        whereView.setText(currentEvent.getWhere());

        // Return whole list item view of the position of list suitable with all data set
        return listItemView;
    }

    @Override
    public int getCount() {
        return filteredData.size();
    }

    @Override
    public Event getItem(int position) {
        return filteredData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public Filter getFilter() {
        return mFilter;
    }

    /**
     * Filters the events by a case-insensitive match on the event name.
     */
    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {

            String filterString = constraint.toString().toLowerCase();

            FilterResults results = new FilterResults();

            final List<Event> list = originalData;

            int count = list.size();
            final ArrayList<Event> nlist = new ArrayList<Event>(count);

            Event filterableEvent;

            for (int i = 0; i < count; i++) {
                filterableEvent = list.get(i);
                if (filterableEvent.getEventName().toLowerCase().contains(filterString)) {
                    nlist.add(filterableEvent);
                }
            }

            results.values = nlist;
            results.count = nlist.size();

            Log.v("EVENT LIST SIZE ------", nlist.size() + "");

            return results;

        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            filteredData = (ArrayList<Event>) results.values;
            notifyDataSetChanged();
        }

    }

}
