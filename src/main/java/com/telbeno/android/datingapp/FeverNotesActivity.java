/*
 * Shows the notes of one event on a plain text screen. onCreate sets up the toolbar and back
 * button, then NotesAsyncTask shows a spinner, posts the event id from the intent, and puts either
 * the notes or the internet_error text into notesView.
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
 * Shows the notes of the event of the "eventid" extra.
 */
public class FeverNotesActivity extends AppCompatActivity {

    TextView notesView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);

        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getResources().getString(R.string.fever_notes));

        ImageButton backButton = (ImageButton) findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        notesView = (TextView) findViewById(R.id.text);
        new NotesAsyncTask().execute();
    }

    /**
     * Runs once per onCreate. The progress dialog is created and shown on the main thread before
     * the request and dismissed when the result arrives.
     */
    class NotesAsyncTask extends AsyncTask<Void, Void, String> {

        private ProgressDialog progress;

        @Override
        protected void onPreExecute() {
            progress = QueryUtils.createProgressDialog(FeverNotesActivity.this);
            progress.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            HashMap<String, String> map = new HashMap<>();
            // The id comes from the launching intent's BUNDLE_KEY_EVENT_ID extra; if that extra is
            // missing, makeHttpRequest sends it as an empty value.
            map.put(Config.KEY_EVENT_ID, getIntent().getStringExtra(Config.BUNDLE_KEY_EVENT_ID));
            return QueryUtils.fetchEventNotes(map);
        }

        @Override
        protected void onPostExecute(String notes) {
            progress.dismiss();
            // fetchEventNotes returns null only when the request fails. An answer without notes
            // gives an empty string, which leaves the text blank rather than showing the error.
            notesView.setText(notes == null ? getResources().getString(R.string.internet_error) : notes);
        }
    }
}
