/*
 * Shows a participant's comment for an event together with the reply to it, and lets the
 * participant edit and resend the comment. The participant and event ids come from the
 * "participantid" and "eventid" intent extras and are sent with both requests. onCreate starts
 * GetCommentAsyncTask, which fills the comment field and reply view in onPostExecute. The submit
 * button copies the field into commentText and starts SubmitCommentAsyncTask, which posts it and
 * shows the server's response with an OK button. Each task shows a progress dialog from
 * onPreExecute while it runs.
 */
package com.telbeno.android.datingapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class ParticipantCommentActivity extends AppCompatActivity {

    EditText comment;
    TextView adminReply;
    String participantId;
    String eventId;
    /**
     * Copied from the field on the UI thread when submit is pressed, because the background task
     * reads this field rather than the view.
     */
    String commentText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_participant_comment);

        TextView titleTextView = (TextView) findViewById(R.id.toolbar_title);
        titleTextView.setText(getResources().getString(R.string.manifest_your_comment));

        ImageButton backButton = (ImageButton) findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        participantId = getIntent().getStringExtra("participantid");
        eventId = getIntent().getStringExtra("eventid");

        TextView commentString = (TextView) findViewById(R.id.comment_string);
        commentString.setText(getResources().getString(R.string.comment_string));

        TextView commentHeader = (TextView) findViewById(R.id.comment_header);
        commentHeader.setText(getResources().getString(R.string.comment));

        TextView replyHeader = (TextView) findViewById(R.id.reply_header);
        replyHeader.setText(getResources().getString(R.string.reply));

        comment = (EditText) findViewById(R.id.comment_edittext);
        adminReply = (TextView) findViewById(R.id.comment_admin);
        ConnectivityManager cm = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network, or one neither connected nor connecting, counts as offline.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

        // The comment is fetched only when a network is connected or connecting, and the fields
        // are filled from onPostExecute. Otherwise a message shows for 2 seconds.
        if (isConnected) {
            GetCommentAsyncTask async = new GetCommentAsyncTask();
            async.execute();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            builder.setMessage(getResources().getString(R.string.internet_error));
            final AlertDialog alert = builder.create();
            alert.show();
            final Timer timer2 = new Timer();
            timer2.schedule(new TimerTask() {
                public void run() {
                    alert.dismiss();// when the task runs, close the dialog
                    timer2.cancel(); // also stop the timer thread
                }
            }, Config.ALERT_DIALOG_TIMER); // after 2 seconds (2000 milliseconds), the task runs.
        }

        Button b = (Button) findViewById(R.id.submit_comment_button);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                commentText = comment.getText().toString();
                // Each press starts a new task, so repeated presses send the comment once per
                // press.
                SubmitCommentAsyncTask async = new SubmitCommentAsyncTask();
                async.execute();
            }
        });
    }

    /**
     * Fetches the stored comment and reply as one JSON string and splits it in onPostExecute.
     */
    private class GetCommentAsyncTask extends AsyncTask<Void, Void, String> {

        private ProgressDialog progress;

        @Override
        protected String doInBackground(Void... voids) {
            HashMap<String, String> hm = new HashMap<>();
            hm.put("event_id", eventId);
            hm.put("participant_id", participantId);
            Config.API_CONTEXT = ParticipantCommentActivity.this;
            String res = QueryUtils.getComment(hm, "https://events.example/api/comments.php");
            progress.dismiss();
            return res;
        }

        @Override
        protected void onPostExecute(String commentStatus) {
            // commentStatus is null when the fetch failed: the fields stay empty and the message
            // says so.
            if (commentStatus == null) {
                new AlertDialog.Builder(ParticipantCommentActivity.this)
                        .setMessage(getResources().getString(R.string.internet_error)).show();
            }
            Config.API_CONTEXT = ParticipantCommentActivity.this;
            // The comment field is overwritten with the fetched comment, replacing anything typed
            // while the request ran.
            comment.setText(QueryUtils.extractCommentFromJson(commentStatus));

            Config.API_CONTEXT = ParticipantCommentActivity.this;
            String extractedReply = QueryUtils.extractCommentReplyFromJson(commentStatus);
            // With no reply, the reply view keeps its layout text and colour; a reply is shown in
            // primaryText.
            if (extractedReply != null) {
                adminReply.setText(extractedReply);
                adminReply.setTextColor(ContextCompat.getColor(ParticipantCommentActivity.this, R.color.primaryText));
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // progress starts null in every new task instance, so the dialog is created here on
            // first use.
            if(progress == null) {
                progress = QueryUtils.createProgressDialog(ParticipantCommentActivity.this);
                progress.show();
            }
            else{
                progress.show();
            }
        }
    }

    private class SubmitCommentAsyncTask extends AsyncTask<Void, Void, String> {

        private ProgressDialog progress;

        @Override
        protected String doInBackground(Void... voids) {
            HashMap<String, String> hm = new HashMap<>();
            hm.put("participant_comment", commentText);
            hm.put("event_id", eventId);
            hm.put("participant_id", participantId);
            Config.API_CONTEXT = ParticipantCommentActivity.this;
            String response = QueryUtils.submitComment(hm, "https://events.example/api/comments.php", ParticipantCommentActivity.this);
            return response;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if(progress == null) {
                progress = QueryUtils.createProgressDialog(ParticipantCommentActivity.this);
                progress.show();
            }
            else{
                progress.show();
            }
        }

        @Override
        protected void onPostExecute(String s) {
            // The progress dialog is closed before the response dialog opens; the OK button only
            // cancels the response dialog.
            progress.dismiss();
            // Build and show Alert
            AlertDialog.Builder build = new AlertDialog.Builder(ParticipantCommentActivity.this);
            build.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            });
            // The message is the response text returned by submitComment.
            build.setMessage(s);
            final AlertDialog alert = build.create();
            alert.show();
        }
    }
}
