/*
 * Menu screen shown after login. It titles the toolbar with the "event_date" extra and opens one
 * of five participant screens, one per menu item. Each click reads the participant and event ids
 * fresh from the "MyPrefs" shared preferences, defaulting to "0", and passes them as
 * "participantid" and "eventid" extras, so each screen gets the values stored at click time. The
 * logout label and the system back key both go through onBackPressed, which asks for confirmation
 * before leaving.
 */
package com.telbeno.android.datingapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

public class AfterLoginActivity extends AppCompatActivity {

    TextView participantList;
    TextView yourComment;
    TextView matchingResult;
    TextView statistics;
    TextView feverNotes;
    /**
     * Opened once in onCreate and read again on every menu click.
     */
    SharedPreferences sp;

    /**
     * Preference file name and keys; reads here succeed only if they match the names used when the
     * login data is stored.
     */
    final String MyPREFERENCES = "MyPrefs" ;

    final String event_id = "event_id_key";
    final String participant_id = "participant_id_key";
    final String submitEnable = "submitEnable";
    final String tickLimit = "tickLimit";

    private String mSubmitEnable,mTickLimit;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_after_login);

        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getIntent().getStringExtra("event_date"));

        TextView backButton = (TextView) findViewById(R.id.back_button_logout);
        backButton.setText(getResources().getString(R.string.log_out_string));

        // The logout button reuses onBackPressed, so it shows the same confirmation dialog as the
        // back key.
        backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick (View v){
                    onBackPressed();
                }
            });

        sp = getSharedPreferences(MyPREFERENCES,Context.MODE_PRIVATE);

        participantList = (TextView) findViewById(R.id.participant_list_menu_item);
        participantList.setText(getResources().getString(R.string.participant_list));
        participantList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(AfterLoginActivity.this,ParticipantListActivity.class);
                // Only the participant list also receives submitEnable, defaulting to "0", and
                // tickLimit, whose default is null, so that extra can hold null when nothing was
                // stored.
                i.putExtra("participantid",sp.getString(participant_id,"0"));
                i.putExtra("eventid",sp.getString(event_id,"0"));
                i.putExtra("submitEnable",sp.getString(submitEnable,"0"));
                i.putExtra("tickLimit",sp.getString(tickLimit,null));
                Log.v("ididlist",sp.getString(participant_id,"0") + " , "+sp.getString(event_id,"0")
                        + " , " + mSubmitEnable + " , " + mTickLimit);
                startActivity(i);

            }
        });

        yourComment = (TextView) findViewById(R.id.your_comment_menu_item);
        yourComment.setText(getResources().getString(R.string.your_comment));
        yourComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Comments, matching results, statistics and notes each receive just the two ids.
                Intent i = new Intent(AfterLoginActivity.this,ParticipantCommentActivity.class);
                i.putExtra("participantid",sp.getString(participant_id,"0"));
                i.putExtra("eventid",sp.getString(event_id,"0"));
                Log.v("ididcomment",sp.getString(participant_id,"0") + " , "+sp.getString(event_id,"0"));
                startActivity(i);

            }
        });

        matchingResult= (TextView) findViewById(R.id.matching_result_menu_item);
        matchingResult.setText(getResources().getString(R.string.matching_results));
        matchingResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(AfterLoginActivity.this,ParticipantMatchingResultsActivity.class);
                i.putExtra("participantid",sp.getString(participant_id,"0"));
                i.putExtra("eventid",sp.getString(event_id,"0"));
                Log.v("ididresult",sp.getString(participant_id,"0") + " , "+sp.getString(event_id,"0"));
                startActivity(i);

            }
        });

        statistics = (TextView) findViewById(R.id.statistics_menu_item);
        statistics.setText(getResources().getString(R.string.statistics));
        statistics.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(AfterLoginActivity.this,ParticipantStatisticsActivity.class);
                i.putExtra("participantid",sp.getString(participant_id,"0"));
                i.putExtra("eventid",sp.getString(event_id,"0"));
                Log.v("ididstat",sp.getString(participant_id,"0") + " , "+sp.getString(event_id,"0"));
                startActivity(i);

            }
        });

        feverNotes = (TextView) findViewById(R.id.fever_notes_menu_item);
        feverNotes.setText(getResources().getString(R.string.fever_notes));
        feverNotes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(AfterLoginActivity.this,FeverNotesActivity.class);
                i.putExtra("participantid",sp.getString(participant_id,"0"));
                i.putExtra("eventid",sp.getString(event_id,"0"));
                Log.v("ididnote",sp.getString(participant_id,"0") + " , "+sp.getString(event_id,"0"));
                startActivity(i);

            }
        });



    }

    /**
     * Replaces the default back behavior with a yes/no dialog; only Yes calls the superclass
     * onBackPressed, which finishes this screen, while No just dismisses the dialog and stays.
     */
    @Override
    public void onBackPressed() {
        AlertDialog.Builder build = new AlertDialog.Builder(this);
        build.setPositiveButton(getResources().getString(R.string.alert_button_yes),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        // The qualified super call is needed because inside the listener an
                        // unqualified onBackPressed() would resolve to this activity's override
                        // and reopen the dialog.
                        AfterLoginActivity.super.onBackPressed();
                    }
                });

        build.setNegativeButton(getResources().getString(R.string.alert_button_no),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        build.setMessage(getResources().getString(R.string.sign_out_msg));
        AlertDialog alert = build.create();
        alert.show();
    }
}
