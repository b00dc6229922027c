/*
 * Shows event and participant statistics as labelled lines in one text view. onCreate sets up the
 * toolbar and back button, then StatisticsAsyncTask shows a spinner, posts the event and
 * participant ids from the intent, and turns the returned ParticipantStatistics into text.
 * fetchParticipantStatistics returns null when the request fails or the answer has no first post
 * entry, and a null result shows internet_error instead.
 */
package com.telbeno.android.datingapp;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.HashMap;

/**
 * Shows the statistics of the event and of the participant, one labelled line for each field of
 * ParticipantStatistics. The extras "participantid" and "eventid" select the participant and event.
 */
public class ParticipantStatisticsActivity extends AppCompatActivity {

    TextView statisticsView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);

        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getResources().getString(R.string.statistics));

        ImageButton backButton = (ImageButton) findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        statisticsView = (TextView) findViewById(R.id.text);
        new StatisticsAsyncTask().execute();
    }

    class StatisticsAsyncTask extends AsyncTask<Void, Void, ParticipantStatistics> {

        private ProgressDialog progress;

        @Override
        protected void onPreExecute() {
            progress = QueryUtils.createProgressDialog(ParticipantStatisticsActivity.this);
            progress.show();
        }

        @Override
        protected ParticipantStatistics doInBackground(Void... params) {
            HashMap<String, String> map = new HashMap<>();
            map.put(Config.KEY_EVENT_ID, getIntent().getStringExtra(Config.BUNDLE_KEY_EVENT_ID));
            map.put(Config.KEY_PARTICIPANT_ID, getIntent().getStringExtra(Config.BUNDLE_KEY_PARTICIPANT_ID));
            return QueryUtils.fetchParticipantStatistics(map);
        }

        @Override
        protected void onPostExecute(ParticipantStatistics s) {
            // Dismissed first, so the spinner comes down on both the error path and the success
            // path.
            progress.dismiss();
            if (s == null) {
                statisticsView.setText(getResources().getString(R.string.internet_error));
                return;
            }
            // Same order as the statistics_labels array
            String[] values = {s.getTotalMatch(), s.getTotalLadies(), s.getTotalGentlemen(),
                    s.getTotalTickLadies(), s.getTotalTickGentlemen(), s.getAverageTickLadies(),
                    s.getAverageTickGentlemen(), s.getAverageContactsGotLadies(),
                    s.getAverageContactsGotGentlemen(), s.getMostPopularLadies(),
                    s.getMostPopularGentlemen(), s.getFailLadies(), s.getFailGentlemen(),
                    s.getTickYouGot(), s.getMatchYouGot(), s.getTickYouMade()};
            // labels is read with the same index as values, so statistics_labels must hold at
            // least the 16 labels in the order of values; a shorter array throws
            // ArrayIndexOutOfBoundsException.
            String[] labels = getResources().getStringArray(R.array.statistics_labels);
            StringBuilder text = new StringBuilder();
            // Example: if values[0] is "3", the first line reads "<first label>: 3". Each line
            // ends in a newline, and trim drops the last one.
            for (int i = 0; i < values.length; i++) {
                text.append(labels[i]).append(": ").append(values[i]).append('\n');
            }
            statisticsView.setText(text.toString().trim());
        }
    }
}
