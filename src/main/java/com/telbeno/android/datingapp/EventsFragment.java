/*
 * Shows a searchable list of events loaded from the URL in the fragment's arguments, and opens the
 * login screen for a tapped event. onCreateView wires up the search box and the item taps, then
 * starts EventAsyncTask, which fetches the events off the main thread and only then creates
 * mAdapter. Until that task finishes mAdapter is null, so the text watcher skips filtering. Once
 * the adapter exists, onPostExecute applies whatever text was typed in the meantime, so the list
 * and the search box agree.
 */
package com.telbeno.android.datingapp;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * <b>
 * EventsFragment Class
 * </b>
 * <p>
 * Lists the events of the "url" argument with EventAdapter. The search field above the list
 * filters it by event name, and a tap on an event opens LoginActivity for it.
 */
public class EventsFragment extends Fragment {

    /**
     * Null until EventAsyncTask delivers its result; onPostExecute creates a new one for each
     * load.
     */
    private EventAdapter mAdapter;
    private ListView mEventListView;
    private TextView mEmptyView;
    private EditText mSearchView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_events, container, false);

        mEventListView = (ListView) rootView.findViewById(R.id.event_list);
        mEmptyView = (TextView) rootView.findViewById(R.id.empty_view);
        mSearchView = (EditText) rootView.findViewById(R.id.event_search);

        mSearchView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Text typed before the events arrive still counts, because onPostExecute applies
                // the current search text once the adapter exists.
                if (mAdapter != null) {
                    mAdapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mEventListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // mAdapter is set by the time a row can be tapped, since the list has no rows
                // until onPostExecute gives it the adapter.
                Event currentEvent = mAdapter.getItem(position);
                Intent intent = new Intent(getActivity(), LoginActivity.class);
                // The whole event goes along with its id as a separate "eventid" extra, so Event
                // has to be a type an Intent extra can carry.
                intent.putExtra("event_detail", currentEvent);
                intent.putExtra("eventid", currentEvent.getEventId());
                startActivity(intent);
            }
        });

        // getArguments() must hold a "url" string, or the request has no address to fetch.
        new EventAsyncTask().execute(getArguments().getString("url"));
        return rootView;
    }

    /**
     * Fetches the events off the main thread; no events, or no answer, shows internet_error.
     */
    private class EventAsyncTask extends AsyncTask<String, Void, List<Event>> {

        @Override
        protected List<Event> doInBackground(String... urls) {
            return QueryUtils.fetchEventData(urls[0]);
        }

        @Override
        protected void onPostExecute(List<Event> events) {
            // The fragment may have been detached while the request ran. Without an activity there
            // is no context for getResources or the adapter, so the result is dropped.
            if (getActivity() == null) {
                return;
            }
            // fetchEventData returns an empty list both for a failed request and for a server with
            // no events, so both cases show internet_error; otherwise the empty view's text is
            // cleared.
            mEmptyView.setText(events.isEmpty() ? getResources().getString(R.string.internet_error) : "");
            mAdapter = new EventAdapter(getActivity(), events);
            mEventListView.setAdapter(mAdapter);
            // Applies any search text typed while the request was running.
            mAdapter.getFilter().filter(mSearchView.getText());
        }
    }
}
