/*
 * Lists one participant's matching results for an event. onCreate sets up the toolbar, back button
 * and list, then MatchingResultAsyncTask posts the event and participant ids from the intent. It
 * shows a spinner until the answer arrives and fills the list with an inline ArrayAdapter. A
 * failed request and an empty result are handled differently: null shows internet_error and leaves
 * the list without an adapter, while an empty list shows no_matching_result. Each row shows only
 * the contact fields that have a value, built by appendShared.
 */
package com.telbeno.android.datingapp;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

/**
 * Lists the participant's matches (the mutual ticks) of the event, each with the phone, email and
 * age that the match chose to share and the participant's own notes on them. The extras
 * "participantid" and "eventid" select the participant and event.
 */
public class ParticipantMatchingResultsActivity extends AppCompatActivity {

    ListView resultList;
    TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getResources().getString(R.string.matching_results));

        ImageButton backButton = (ImageButton) findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        resultList = (ListView) findViewById(R.id.list);
        emptyView = (TextView) findViewById(R.id.empty_view);
        new MatchingResultAsyncTask().execute();
    }

    class MatchingResultAsyncTask extends AsyncTask<Void, Void, List<MatchingResult>> {

        private ProgressDialog progress;

        @Override
        protected void onPreExecute() {
            progress = QueryUtils.createProgressDialog(ParticipantMatchingResultsActivity.this);
            progress.show();
        }

        @Override
        protected List<MatchingResult> doInBackground(Void... params) {
            HashMap<String, String> map = new HashMap<>();
            map.put(Config.KEY_EVENT_ID, getIntent().getStringExtra(Config.BUNDLE_KEY_EVENT_ID));
            map.put(Config.KEY_PARTICIPANT_ID, getIntent().getStringExtra(Config.BUNDLE_KEY_PARTICIPANT_ID));
            return QueryUtils.fetchMatchingResults(map);
        }

        @Override
        protected void onPostExecute(List<MatchingResult> results) {
            // Dismissed before any branch, so the dialog, which the user cannot cancel, comes down
            // on every path.
            progress.dismiss();
            // Null only when the request failed; an unsuccessful JSON answer comes back as an
            // empty list instead.
            if (results == null) {
                emptyView.setText(getResources().getString(R.string.internet_error));
                return;
            }
            // The adapter is still set below, so an empty result simply shows no rows under the
            // message.
            if (results.isEmpty()) {
                emptyView.setText(getResources().getString(R.string.no_matching_result));
            }
            // Resource id 0 is passed because getView inflates matching_result_item itself and
            // never uses a default layout.
            resultList.setAdapter(new ArrayAdapter<MatchingResult>(ParticipantMatchingResultsActivity.this, 0, results) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View itemView = convertView;
                    // The ListView recycles rows. A reused row keeps its old views, but every text
                    // field is overwritten below, so no stale values remain.
                    if (itemView == null) {
                        itemView = LayoutInflater.from(getContext()).inflate(R.layout.matching_result_item, parent, false);
                    }
                    MatchingResult result = getItem(position);
                    ((TextView) itemView.findViewById(R.id.matching_result_name)).setText(
                            result.getParticipantFirstName() + " " + result.getParticipantLastName());

                    // Only what the match shared comes back, so empty fields are left out
                    StringBuilder contact = new StringBuilder();
                    // Example: phone "123", an empty email and age "30" give two lines, "<phone
                    // title>: 123" and "<age title>: 30"; trim then removes the trailing newline.
                    appendShared(contact, R.string.matching_results_phone_title, result.getParticipantPhone());
                    appendShared(contact, R.string.matching_results_email_title, result.getParticipantEmail());
                    appendShared(contact, R.string.matching_results_age_title, result.getParticipantAge());
                    ((TextView) itemView.findViewById(R.id.matching_result_contact)).setText(contact.toString().trim());
                    ((TextView) itemView.findViewById(R.id.matching_result_notes)).setText(result.getParticipantNotes());
                    return itemView;
                }
            });
        }

        /**
         * Appends "title: value" and a newline only when the value is non-null and non-empty, so a
         * field that was not shared leaves no line at all.
         */
        private void appendShared(StringBuilder contact, int titleId, String value) {
            if (value != null && !value.isEmpty()) {
                contact.append(getResources().getString(titleId)).append(": ").append(value).append('\n');
            }
        }
    }
}
