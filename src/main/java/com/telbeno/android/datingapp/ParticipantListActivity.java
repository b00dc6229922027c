/*
 * Shows the participants of one event to the signed-in participant, who can write a note on each
 * other participant, tick them, save those choices and finally submit them. onCreate reads the
 * participant and event ids from the launching Intent and starts ParticipantsAsyncTask, which
 * fills fullList, recounts the ticks, reads the tick limit and rebuilds filterList for the current
 * gender tab. MyAdapter draws filterList and works on the same Participant objects. Each note edit
 * is posted at once by UpdateNoteAsyncTask, and each checkbox tap changes the static currentTicks
 * and the shared ticks label. The save and submit buttons flatten fullList into three parallel
 * arrays, which SubmitParticipantResponseAsyncTask joins into JSON arrays and posts; a submit
 * first asks which contact details to share.
 */
package com.telbeno.android.datingapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.view.ActionMode;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

public class ParticipantListActivity extends AppCompatActivity {
    /**
     * Number of participants whose check is "1". It is reset and recounted on every load, then
     * moved up or down by one on each checkbox tap. Because it is static, it is shared by every
     * adapter and every instance of the activity.
     */
    public static int currentTicks = 0;
    /**
     * Tick limit read from the user's own row on load. A value of 0 means no limit: the label then
     * shows the count without "/limit", and save and submit skip the limit check.
     */
    public static int mTickLimit;
    /**
     * Static label showing the tick count, written both by the loader and by the adapter's click
     * listeners.
     */
    public static TextView ticks;
    public RecyclerView participantListView;
    /**
     * Share flags shown in the submit dialog: index 0 is phone, 1 is email and 2 is age, matching
     * the dialog's titles. They are loaded from the first participant row and sent as
     * exchange_method, exchange_method1 and exchange_method2.
     */
    boolean[] choices = new boolean[]{false, false, false};
    LinearLayout parentLayout;
    TabLayout tabLayout;
    int position = 0;
    String participantId;
    String eventId;
    ParticipantsAsyncTask task;
    ImageButton ib;
    /**
     * Parallel arrays built by save or submit, where index i of each array belongs to the same
     * participant. They are set to null once the server has answered.
     */
    String[] notesArray, idArray, checkArray;
    /**
     * Set to 1 by save and 2 by submit. The result handler uses it to choose the success text and
     * to decide whether the activity closes.
     */
    int buttonClicked;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Adapter created in onCreate. Later loads and tab changes give the list a fresh MyAdapter, so
     * this field keeps pointing at the first one.
     */
    private MyAdapter adapter;
    /**
     * Gender filter for the list: "" shows all participants, "F" or "M" shows only that gender. It
     * is read again after each reload, so a refresh keeps the chosen tab.
     */
    String sorting = "";
    /**
     * Rows currently shown. It holds the same Participant objects as fullList, so edits made
     * through the adapter change the fullList entries as well.
     */
    ArrayList<Participant> filterList;
    /**
     * Every participant returned by the last load, whatever the selected tab.
     */
    ArrayList<Participant> fullList;

    /**
     * Sets up the toolbar, the gender tabs, the list, the refresh, save and submit buttons, then
     * loads the participants if a network is available. Without a network, the only result is a
     * timed alert and an empty list.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_participant_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getResources().getString(R.string.manifest_participants));
        ImageButton backButton = findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });

        fullList = new ArrayList<>();
        filterList = new ArrayList<>();
        // participantId is the signed-in user. It is used to find the user's own row, the tick
        // limit and the participant1 value of every request.
        participantId = getIntent().getStringExtra("participantid");
        eventId = getIntent().getStringExtra("eventid");


        participantListView = (RecyclerView) findViewById(R.id.participant_list);
        mLayoutManager = new LinearLayoutManager(this);
        participantListView.setLayoutManager(mLayoutManager);

        ticks = (TextView) findViewById(R.id.tick_made);

        parentLayout = (LinearLayout) findViewById(R.id.participant_list_parent);
        tabLayout = (TabLayout) findViewById(R.id.participant_list_sliding_tabs);
        // Tab positions 0, 1 and 2 map to sorting "", "F" and "M". Tab 0 starts selected.
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.all_participants)), 0, true);
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.female_participants)), 1);
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.male_participants)), 2);

        // Each tab change refills the same filterList object from fullList and gives the list a
        // new adapter over it.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                Participant p;
                // Clearing focus ends any note edit that is in progress before the rows are
                // replaced.
                if (getWindow().getCurrentFocus() != null) getWindow().getCurrentFocus().clearFocus();

                if (tabLayout.getSelectedTabPosition() == 0) {
                    sorting = "";
                    adapter.setGender(sorting);
                    filterList.clear();
                    filterList.addAll(fullList);
                    participantListView.setAdapter(new MyAdapter(ParticipantListActivity.this, filterList, participantId, sorting, eventId));
                    participantListView.invalidate();
                } else if (tabLayout.getSelectedTabPosition() == 1) {
                    sorting = "F";
                    adapter.setGender(sorting);
                    filterList.clear();
                    // Keeps the rows whose gender equals sorting exactly. For example, fullList
                    // genders F, M, F give a filterList of entries 0 and 2.
                    for (int i = 0; i < fullList.size(); i++) {
                        p = fullList.get(i);
                        if (p.getParticipantGender().equals(sorting)) {
                            filterList.add(p);
                        }
                    }
                    participantListView.setAdapter(new MyAdapter(ParticipantListActivity.this, filterList, participantId, sorting, eventId));
                    participantListView.invalidate();
                } else if (tabLayout.getSelectedTabPosition() == 2) {
                    sorting = "M";
                    adapter.setGender(sorting);
                    filterList.clear();
                    for (int i = 0; i < fullList.size(); i++) {
                        p = fullList.get(i);
                        if (p.getParticipantGender().equals(sorting)) {
                            filterList.add(p);
                        }
                    }
                    participantListView.setAdapter(new MyAdapter(ParticipantListActivity.this, filterList, participantId, sorting, eventId));
                    participantListView.invalidate();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (getWindow().getCurrentFocus() != null) getWindow().getCurrentFocus().clearFocus();
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (getWindow().getCurrentFocus() != null) getWindow().getCurrentFocus().clearFocus();
            }
        });

        // Bound before any data arrives, so the list stays empty until ParticipantsAsyncTask
        // finishes.
        adapter = new MyAdapter(this, filterList, participantId, sorting, eventId);
        participantListView.setAdapter(adapter);

        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so the null check comes
        // first. Connecting counts as connected.
        boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

        if (isConnected) {
            task = new ParticipantsAsyncTask();
            task.execute();
        } else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(ParticipantListActivity.this);
            builder.setCancelable(true);
            builder.setMessage(getResources().getString(R.string.internet_error));
            final AlertDialog alert = builder.create();
            alert.show();
            // The alert closes itself after Config.ALERT_DIALOG_TIMER milliseconds. The timer
            // cancels itself in run so its thread ends.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    alert.dismiss();
                    timer.cancel();
                }
            }, Config.ALERT_DIALOG_TIMER);
        }

        ib = (ImageButton) findViewById(R.id.refresh_participant_list);
        ib.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);

                NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
                boolean isConnected = activeNetwork != null && activeNetwork.isConnectedOrConnecting();

                if (isConnected) {
                    // Both lists are emptied before the reload; onPreExecute clears fullList
                    // again.
                    fullList.clear();
                    filterList.clear();

                    task = new ParticipantsAsyncTask();
                    task.execute();
                } else {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(ParticipantListActivity.this);
                    builder.setCancelable(true);
                    builder.setMessage(getResources().getString(R.string.internet_error));
                    final AlertDialog alert = builder.create();
                    alert.show();
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            alert.dismiss();
                            timer.cancel();
                        }
                    }, Config.ALERT_DIALOG_TIMER);
                }
            }
        });

        Button submitButton = (Button) findViewById(R.id.submit_participant);
        submitButton.setText(getResources().getString(R.string.submit));
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks this send as a submit for the result handler.
                buttonClicked = 2;
                Participant adapterP, fullListP, p;
                int tickGiven = mTickLimit;
                Log.v("chill shill",""+tickGiven);
                // Blocks the send when ticks exceed a non-zero limit. For example, with a limit of
                // 5, 6 ticks show the alert and nothing is sent, while 5 ticks go on. A limit of 0
                // never blocks.
                if(currentTicks > tickGiven && tickGiven!=0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ParticipantListActivity.this);
                    builder.setCancelable(true);
                    builder.setMessage(getResources().getString(R.string.alert_tick_limit));
                    final AlertDialog alert = builder.create();
                    alert.show();

                    // The message view exists only once the dialog is shown, so this lookup
                    // follows alert.show().
                    TextView messageText = (TextView)alert.findViewById(android.R.id.message);
                    messageText.setGravity(Gravity.CENTER);

                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            alert.dismiss();
                            timer.cancel();
                        }
                    }, Config.ALERT_DIALOG_TIMER);
                } else {

                // For each fullList entry, finds the filterList entry with the same participant id
                // and copies over notes and check where they differ.
                for(int i=0;i<fullList.size();i++){
                    adapterP = fullList.get(i);
                    for(int j=0;j<filterList.size();j++){
                        fullListP = filterList.get(j);
                        // The assert only acts when assertions are enabled; otherwise a null entry
                        // fails at the getParticipantId call.
                        assert adapterP != null;
                        if(adapterP.getParticipantId().equals(fullListP.getParticipantId())){
                            if(!(adapterP.getParticipantNotes().equals(fullListP.getParticipantNotes()))){
                                fullListP.setParticipantNotes(adapterP.getParticipantNotes());
                                fullList.set(j, fullListP);
                            }
                            if(!(adapterP.getParticipantCheck().equals(fullListP.getParticipantCheck()))){
                                fullListP.setParticipantCheck(adapterP.getParticipantCheck());
                                fullList.set(j,fullListP);
                            }
                        }
                    }
                }

                // Flattens fullList into idArray, notesArray and checkArray in list order. A null
                // entry leaves null at that index in all three arrays.
                int c = fullList.size();
                notesArray = new String[c];
                checkArray = new String[c];
                idArray = new String[c];
                for(int i=0;i<c;i++){
                    p = fullList.get(i);
                    if(p!=null) {
                        notesArray[i] = p.getParticipantNotes();
                        checkArray[i] = p.getParticipantCheck();
                        idArray[i] = p.getParticipantId();
                    }
                    if(p!=null)
                        Log.v("Updated notes","Notes "+i+" = "+p.getParticipantNotes()+" "+p.getParticipantCheck()+" "+p.getParticipantId());
                }
                LayoutInflater inflater = LayoutInflater.from(ParticipantListActivity.this);
                // Inflates the dialog that asks which contact details (phone, email, age) may be
                // shared.
                final View subView = inflater.inflate(R.layout.custom_checkbox_alert, null);


                TextView t = (TextView) subView.findViewById(R.id.custom_alert_text);
                final TextView t1 = (TextView) subView.findViewById(R.id.custom_alert_text1);
                final TextView t2 = (TextView) subView.findViewById(R.id.custom_alert_text2);
                final TextView t3 = (TextView) subView.findViewById(R.id.custom_alert_text3);
                final TextView cancel = (TextView) subView.findViewById(R.id.custom_alert_button_cancel);
                final TextView confirm = (TextView) subView.findViewById(R.id.custom_alert_button_confirm);

                final ImageView i1 = (ImageView) subView.findViewById(R.id.submit_check_1);
                final ImageView i2 = (ImageView) subView.findViewById(R.id.submit_check_2);
                final ImageView i3 = (ImageView) subView.findViewById(R.id.submit_check_3);

                t1.setText(getResources().getString(R.string.matching_results_phone_title));
                t2.setText(getResources().getString(R.string.matching_results_email_title));
                t3.setText(getResources().getString(R.string.matching_results_age_title));
                // Each box starts from the stored flag, so reopening the dialog shows the last
                // choice.
                if(choices[0])
                    i1.setImageResource(R.drawable.check_mark);
                else
                    i1.setImageResource(R.drawable.checkbox);

                if(choices[1])
                    i2.setImageResource(R.drawable.check_mark);
                else
                    i2.setImageResource(R.drawable.checkbox);

                if(choices[2])
                    i3.setImageResource(R.drawable.check_mark);
                else
                    i3.setImageResource(R.drawable.checkbox);

                // A tap flips the flag and its icon. Because the flags live on the activity, a
                // choice survives cancelling the dialog.
                i1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (choices[0] == true) {
                            choices[0] = false;
                            i1.setImageResource(R.drawable.checkbox);
                        } else {
                            choices[0] = true;
                            i1.setImageResource(R.drawable.check_mark);
                        }
                    }
                });
                i2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (choices[1] == true) {
                            choices[1] = false;
                            i2.setImageResource(R.drawable.checkbox);
                        } else {
                            choices[1] = true;
                            i2.setImageResource(R.drawable.check_mark);
                        }
                    }
                });
                i3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (choices[2] == true) {
                            choices[2] = false;
                            i3.setImageResource(R.drawable.checkbox);
                        } else {
                            choices[2] = true;
                            i3.setImageResource(R.drawable.check_mark);
                        }
                    }
                });

                t.setText(getResources().getString(R.string.alert_info_share));
                confirm.setText(getResources().getString(R.string.alert_button_confirm));
                cancel.setText(getResources().getString(R.string.alert_button_cancel));

                AlertDialog.Builder builder = new AlertDialog.Builder(ParticipantListActivity.this);
                builder.setView(subView);
                builder.setCancelable(true);
                final AlertDialog alert = builder.create();
                // A transparent window background lets the custom layout's own shape show instead
                // of the default dialog frame.
                alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alert.show();

                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        alert.dismiss();
                    }
                });

                confirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Either phone or email must be chosen; age alone is not enough. For
                        // example, choosing only age shows the toast and keeps the dialog open.
                        if (choices[0] == false && choices[1] == false) {
                            Toast.makeText(ParticipantListActivity.this, getResources().getString(R.string.error_phone_or_email), Toast.LENGTH_LONG).show();
                        }else {
                            alert.dismiss();
                            // The task's onPreExecute reads the arrays and choices built above.
                            SubmitParticipantResponseAsyncTask task = new SubmitParticipantResponseAsyncTask();
                            task.execute();

                        }
                    }
                });
                }
            }

        });

        Button saveButton = (Button) findViewById(R.id.save_participant);
        saveButton.setText(getResources().getString(R.string.save));
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save follows the same limit check and array building as submit, but sends
                // straight away without the share dialog, using choices as they stand.
                buttonClicked = 1;
                Participant adapterP, fullListP, p;
                final int tickGiven = mTickLimit;
                Log.v("chill shill",""+tickGiven);
                if(currentTicks > tickGiven && tickGiven!=0){
                    AlertDialog.Builder builder = new AlertDialog.Builder(ParticipantListActivity.this);
                    builder.setCancelable(true);
                    builder.setMessage(getResources().getString(R.string.alert_tick_limit));
                    final AlertDialog alert = builder.create();
                    alert.show();

                    TextView messageText = (TextView)alert.findViewById(android.R.id.message);
                    messageText.setGravity(Gravity.CENTER);

                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            alert.dismiss();
                            timer.cancel();
                        }
                    }, Config.ALERT_DIALOG_TIMER);
                } else {

                for(int i=0;i<fullList.size();i++){

                    Log.v("chill shill ke andar",""+tickGiven);
                    adapterP = fullList.get(i);
                    for(int j=0;j<filterList.size();j++){
                        fullListP = filterList.get(j);
                        assert adapterP != null;
                        if(adapterP.getParticipantId().equals(fullListP.getParticipantId())){
                            if(!(adapterP.getParticipantNotes().equals(fullListP.getParticipantNotes()))){
                                fullListP.setParticipantNotes(adapterP.getParticipantNotes());
                                fullList.set(j, fullListP);
                            }
                            if(!(adapterP.getParticipantCheck().equals(fullListP.getParticipantCheck()))){
                                fullListP.setParticipantCheck(adapterP.getParticipantCheck());
                                fullList.set(j,fullListP);
                            }
                        }
                    }
                }

                int c = fullList.size();
                notesArray = new String[c];
                checkArray = new String[c];
                idArray = new String[c];
                for(int i=0;i<c;i++){
                    p = fullList.get(i);
                    if(p!=null) {
                        notesArray[i] = p.getParticipantNotes();
                        checkArray[i] = p.getParticipantCheck();
                        idArray[i] = p.getParticipantId();
                    }
                    if(p!=null)
                        Log.v("Updated notes","Notes "+i+" = "+p.getParticipantNotes()+" "+p.getParticipantCheck()+" "+p.getParticipantId());
                }

                    // Reads the arrays built just above, before its onPreExecute returns.
                    SubmitParticipantResponseAsyncTask task = new SubmitParticipantResponseAsyncTask();
                    task.execute();
                }
            }
        });
    }

    /**
     * Binds a list of participants to rows of three kinds: the user's own row (yellow, showing
     * phone and email in a disabled field, with no checkbox), an absent participant (grey,
     * read-only note, hidden checkbox), and any other participant (editable note and checkbox).
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.MyViewHolder> {
        /**
         * Holds one row's views and the keyboard listener that was registered for it.
         */
        public class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView idView;
            public TextView nameView;
            public EditText notesView;
            public ImageView checkedView;
            public LinearLayout listItemView;
            /**
             * Handle of the keyboard listener registered at the row's last bind. It is removed on
             * rebind and on recycling.
             */
            Unregistrar keyboardListener;

            /**
             * The TextWatcher is added once per holder, not once per bind. It reads
             * getAdapterPosition when it fires, so it follows whichever row the holder currently
             * shows.
             */
            public MyViewHolder(View view) {
                super(view);
                idView = (TextView) view.findViewById(R.id.participant_list_item_id);
                nameView = (TextView) view.findViewById(R.id.participant_list_item_name);
                notesView = (EditText) view.findViewById(R.id.participant_list_item_notes);
                checkedView = (ImageView) view.findViewById(R.id.participant_list_item_checkbox);
                listItemView = (LinearLayout) view.findViewById(R.id.participant_list_item_container);

                // setText calls made in onBindViewHolder reach this watcher too, not only the
                // user's typing.
                notesView.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        Log.v("holderposition", "" + getAdapterPosition());
                        // The user's own row shows phone and email, which are not notes
                        if (!isOwnRow()) {
                            // Writes into the shared Participant object, so the new note is also
                            // visible through fullList.
                            participants.get(getAdapterPosition()).setParticipantNotes(String.valueOf(s));
                        }
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        if (!isOwnRow()) {
                            // Starts one UpdateNoteAsyncTask per text change, which means one
                            // request for each edit.
                            hitAPI(getAdapterPosition());
                        }
                    }
                });


            }

            /**
             * True when the holder's current row belongs to the signed-in user, found by comparing
             * participant ids.
             */
            boolean isOwnRow() {
                return mUserId.equals(participants.get(getAdapterPosition()).getParticipantId());
            }
        }

        List<Participant> participants;
        private String mUserId;
        private String mGender;
        private String mEventId;
        private Context mContext;
        /**
         * The note list mirrors each bound position's notes and is padded with nulls up to the
         * highest position bound so far.
         */
        List<Participant> filteredparticipants = new ArrayList<>();
        ArrayList<String> note = new ArrayList<>();

        /**
         * Keeps a reference to partList rather than a copy, so rows and the activity's list share
         * the same objects.
         */
        public MyAdapter(Context context, List<Participant> partList, String userId, String gender, String eventId) {
            participants = partList;
            mContext = context;
            mUserId = userId;
            mGender = gender;
            mEventId = eventId;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.participant_list_item, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {
            // Sets the label text and colour, the row kind, the check icon and the listeners. A
            // recycled holder gets every property reset by the branches below.
            final Participant p = participants.get(position);
            Log.v("participantposition", "" + position + " , " + p.getParticipantFirstName() + " , " + p.getParticipantNotes());

            // Rows can be bound out of order (scrolled list, new adapter), so pad before setting
            while (note.size() <= position) note.add(null);
            note.set(position, participants.get(position).getParticipantNotes());
            // The id is shown first and replaced by the user name for gender "F" or "M"; any other
            // gender keeps the id.
            holder.idView.setText(p.getParticipantId());
            if (p.getParticipantGender().equals("F")) {
                holder.idView.setTextColor(getColor(mContext, R.color.colorPrimary));
                holder.idView.setText(p.getParticipantUserName());
            } else if (p.getParticipantGender().equals("M")) {
                holder.idView.setTextColor(getColor(mContext, R.color.colorAccent));
                holder.idView.setText(p.getParticipantUserName());

            }
            holder.nameView.setText(p.getParticipantFirstName() + " " + p.getParticipantLastName());
            // Runs after layout so getLineCount reflects the drawn width. For example, if "Anna
            // Smith" wraps to two lines, the name is reset to first name and last name on separate
            // lines.
            holder.nameView.post(new Runnable() {
                @Override
                public void run() {
                    Log.v("Line count: ", "" + holder.nameView.getLineCount());
                    if (holder.nameView.getLineCount() >= 2) {
                        holder.nameView.setText(String.format("%s\n%s", p.getParticipantFirstName(), p.getParticipantLastName()));
                    }
                }
            });

            // The user's own row. Its disabled note field shows phone and email on two lines,
            // right aligned and without the note background.
            if (mUserId.equals(p.getParticipantId())) {
                holder.notesView.setVisibility(View.VISIBLE);
                holder.checkedView.setVisibility(View.GONE);
                holder.listItemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.yellow));
                holder.notesView.setText(String.format("%s\n%s", p.getParticipantPhone(), p.getParticipantEmail()));
                holder.notesView.setTextSize(14);
                holder.notesView.setEnabled(false);
                holder.notesView.setGravity(Gravity.RIGHT);
                holder.notesView.setBackgroundResource(0);
                Log.v("userColorYellow", mUserId + " , " + p.getParticipantId()+p.getParticipantUserName());
            } else if (p.getParticipantAttendance().equals("Absent")) {
                holder.checkedView.setVisibility(View.INVISIBLE);
                holder.notesView.setEnabled(false);
                holder.notesView.setText(p.getParticipantNotes());
                Log.v("userColorGrey", mUserId + " , " + p.getParticipantId()+p.getParticipantUserName());
                holder.notesView.setGravity(Gravity.CENTER_HORIZONTAL);
                holder.listItemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray));
            } else {
                holder.notesView.setText(p.getParticipantNotes());
                holder.notesView.setVisibility(View.VISIBLE);
                holder.checkedView.setVisibility(View.VISIBLE);
                holder.listItemView.setBackgroundColor(0);
                Log.v("userColorWhite", mUserId + " , " + p.getParticipantId() + " , " + p.getParticipantNotes() + " , "+p.getParticipantUserName());
                holder.notesView.setTextSize(12);
                holder.notesView.setGravity(Gravity.CENTER_HORIZONTAL);
                holder.notesView.setEnabled(true);
                holder.notesView.setBackgroundResource(R.drawable.participant_list_notes);
            }

            // Only "1" and "0" set the icon; any other value leaves the icon from the holder's
            // previous bind.
            if (p.getParticipantCheck().equals("1")) {
                holder.checkedView.setImageResource(R.drawable.check_mark);
                Log.v("checkview", String.valueOf(p.getParticipantCheck()));
            } else if (p.getParticipantCheck().equals("0")) {
                holder.checkedView.setImageResource(R.drawable.checkbox);
                Log.v("checkview", String.valueOf(p.getParticipantCheck()));
            }

            // One listener a row: the one of the row's last bind is removed
            if (holder.keyboardListener != null) {
                holder.keyboardListener.unregister();
            }
            holder.keyboardListener = KeyboardVisibilityEvent.registerEventListener(
                    (ParticipantListActivity)mContext,
                    new KeyboardVisibilityEventListener() {
                        @Override
                        public void onVisibilityChanged(boolean isOpen) {
                            if (!isOpen) {
                                Log.v("CalledOnHidden", "keyboard called.");
                                if (holder.notesView.isFocused()) {
                                    holder.notesView.clearFocus();
                                }
                            } else {
                                Log.v("CalledOnShown", "keyboard called.");
                            }
                        }
                    });


            // The listener keeps the position from bind time. Each tap flips the check between "1"
            // and "0" and moves currentTicks by one.
            holder.checkedView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Participant pa = participants.get(position);
                    if (pa.getParticipantCheck().equals("1")) {
                        pa.setParticipantCheck("0");
                        holder.checkedView.setImageResource(R.drawable.checkbox);
                        currentTicks--;
                        Log.v("Tick Made <------->",mContext.getResources().getString(R.string.tick_string) + currentTicks + "/" + mTickLimit);

                        // The label reads the tick text plus the count, followed by "/limit" when
                        // a limit is set. For example, with a limit of 5 and 2 ticks, checking a
                        // box shows 3/5.
                        if(mTickLimit==0)
                            ticks.setText(getResources().getString(R.string.tick_string) + currentTicks);
                        else
                            ticks.setText(getResources().getString(R.string.tick_string) + currentTicks + "/" + mTickLimit);
                    } else {
                        pa.setParticipantCheck("1");
                        holder.checkedView.setImageResource(R.drawable.check_mark);
                        currentTicks++;
                        Log.v("Tick Made <---+--->",mContext.getResources().getString(R.string.tick_string)+ currentTicks + "/" + mTickLimit);

                        if(mTickLimit==0)
                            ticks.setText(getResources().getString(R.string.tick_string) + currentTicks);
                        else
                            ticks.setText(getResources().getString(R.string.tick_string) + currentTicks + "/" + mTickLimit);
                    }
                }
            });
            Log.v("watcherPosition0", position + " , " + participants.get(position).getParticipantNotes() + " , " + note.get(position));
        }

        /**
         * Removes the row's keyboard listener so a recycled holder does not keep reacting for its
         * old row.
         */
        @Override
        public void onViewRecycled(MyViewHolder holder) {
            if (holder.keyboardListener != null) {
                holder.keyboardListener.unregister();
                holder.keyboardListener = null;
            }
        }

        @Override
        public int getItemCount() {
            return participants.size();
        }


        /**
         * Posts the note of the row at this position in the background.
         */
        public void hitAPI(int position) {
            UpdateNoteAsyncTask task = new UpdateNoteAsyncTask();
            task.execute(position);
        }

        /**
         * The cast holds only when the list given to the constructor is an ArrayList, as both of
         * the activity's lists are.
         */
        public ArrayList<Participant> getModifyList() {
            return (ArrayList<Participant>) participants;
        }


        public void setGender(String s) {
            mGender = s;
        }

        /**
         * Posts one participant's note for this event and shows any non-empty reply in a timed
         * alert.
         */
        private class UpdateNoteAsyncTask extends AsyncTask<Integer, Void, String> {
            Participant p;

            @Override
            protected String doInBackground(Integer... params) {
                String result = "";
                try {
                    // Reads the participant when the background work runs, so the note sent is the
                    // latest one stored at that position.
                    p = participants.get(params[0]);
                    HashMap<String, String> map = new HashMap<>();
                    map.put("event_id", mEventId);
                    map.put("participant1", mUserId);
                    map.put("participant2", p.getParticipantId());
                    map.put("matching_notes", p.getParticipantNotes());
                    // Set before the request call, as it is for every request in this file.
                    Config.API_CONTEXT = mContext;
                    result = QueryUtils.submitParticipantNote(map, "https://backend.example/api/add_only_notes.php");
                } catch (Exception e) {
                }
                return result;
            }

            @Override
            protected void onPostExecute(String result) {
                if (!result.isEmpty()) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setCancelable(true);
                    builder.setMessage(result);
                    final AlertDialog alert = builder.create();
                    alert.show();
                    final Timer timer = new Timer();
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            alert.dismiss();
                            timer.cancel();
                        }
                    }, Config.ALERT_DIALOG_TIMER);
                }
            }
        }

        /**
         * From API level M (23) on it uses ContextCompat.getColor; below that it uses
         * Resources.getColor(int), which takes no theme.
         */
        private int getColor(Context context, int id) {
            final int version = Build.VERSION.SDK_INT;
            if (version >= Build.VERSION_CODES.M) {
                return ContextCompat.getColor(context, id);
            } else {
                return context.getResources().getColor(id);
            }
        }
    }

    /**
     * Posts the tick, note and share choices for every participant in one request, then shows a
     * timed success message or the server's reply with an OK button.
     */
    private class SubmitParticipantResponseAsyncTask extends AsyncTask<Void, Void, String> {
        private ProgressDialog progress;
        HashMap<String, String> map;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The progress dialog is created on the first run and reused afterwards.
            if (progress == null) {
                progress = QueryUtils.createProgressDialog(ParticipantListActivity.this);
                progress.show();
            } else {
                progress.show();
            }

            // Needs idArray, notesArray and checkArray to be built and of equal length; save and
            // submit build them just before calling execute.
            for(int i=0;i<idArray.length;i++){
                Log.v("Array going : ",idArray[i]+" "+notesArray[i]+" "+checkArray[i]);
            }

            map = new HashMap<>();
            map.put("event_id", eventId);
            map.put("participant1", participantId);
            // The three list parameters are JSON arrays in the same order. For example, ids 7 and
            // 9 with notes "hi" and empty, and ticks 1 and 0, give participant2 ["7","9"],
            // matching_notes ["hi",""] and tick ["1","0"].
            map.put("participant2", builder(idArray));
            map.put("matching_notes", builder(notesArray));
            map.put("tick", builder(checkArray));

            Log.v("Choice 1 : ",String.valueOf(choices[0]));
            Log.v("Choice 2 : ",String.valueOf(choices[1]));
            Log.v("Choice 3 : ",String.valueOf(choices[2]));
            String m1,m2,m3;

            // Each share flag is sent as "1" for true or "0" for false.
            if(choices[0])
                m1 = "1";
            else
                m1 = "0";

            if(choices[1])
                m2 = "1";
            else
                m2 = "0";

            if(choices[2])
            m3 = "1";
            else
                m3 = "0";

            map.put("exchange_method",m1);
            map.put("exchange_method1",m2);
            map.put("exchange_method2",m3);
        }

        @Override
        protected String doInBackground(Void... params) {
            Config.API_CONTEXT = ParticipantListActivity.this;
            // The map is complete after onPreExecute, and doInBackground only sends it.
            String result = QueryUtils.submitParticipantNotes(map, "https://backend.example/api/add_tick.php");
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            Log.v("submit ka data",result);
            for (int i = 0; i < fullList.size(); i++) {
                Log.v("ArrayAfterSubmit",  fullList.get(i).getParticipantCheck());
            }
            progress.dismiss();
            View subView = LayoutInflater.from(ParticipantListActivity.this).inflate(R.layout.custom_alert, null);
            TextView t = (TextView) subView.findViewById(R.id.custom_alert_text);
            // A reply of exactly "1" counts as success; any other text is shown to the user as the
            // error message.
            if (result.equals("1")) {
                // A save (1) shows the saved text and a submit (2) shows the submitted text.
                if(buttonClicked==1)
                t.setText(getResources().getString(R.string.saved));
                else if(buttonClicked==2)
                    t.setText(getResources().getString(R.string.submit_successfully));

                AlertDialog.Builder builder = new AlertDialog.Builder(ParticipantListActivity.this);
                builder.setView(subView);
                builder.setCancelable(true);
                final AlertDialog alert = builder.create();
                alert.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                alert.show();
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        alert.dismiss();
                        timer.cancel();
                        // After a successful submit the activity closes once the message times out
                        // (Config.ALERT_DIALOG_TIMER_ONE). A successful save stays on screen.
                        if(buttonClicked==2)
                        finish();
                    }
                }, Config.ALERT_DIALOG_TIMER_ONE);
            } else {
                // Failure text stays on screen until the user taps OK.
                AlertDialog.Builder build = new AlertDialog.Builder(ParticipantListActivity.this);
                build.setPositiveButton(getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                dialog.cancel();
                            }
                        });

                build.setMessage(result);
                AlertDialog alert = build.create();
                alert.show();
            }
            // The arrays are cleared after every reply, so each send needs a fresh build from save
            // or submit.
            idArray=null;
            notesArray=null;
            checkArray=null;
        }

        // Joins the values as the JSON array ["a","b","c"] for the request body, so that a comma in
        // a note stays in its value. A null value is sent as "".
        String builder(String str[]) {
            StringBuilder builder = new StringBuilder();
            builder.append("[");
            for(int i=0;i<str.length;i++){
                builder.append(JSONObject.quote(str[i]));
                // Puts a comma between items and none after the last. For example, three values
                // give two commas, and an empty array gives "[]".
                if(i!=str.length-1){
                    builder.append(",");
                }
            }
            builder.append("]");

            Log.v("BuilderArray",builder.toString());
            return builder.toString();
        }
    }

    /**
     * Loads the event's participants for this user and rebuilds the counters, the filtered list,
     * the label, the adapter and the share flags from the result.
     */
    private class ParticipantsAsyncTask extends AsyncTask<Void, Void,
            List<Participant>> {
        private ProgressDialog progress;

        @Override
        protected void onPreExecute() {
            // The load starts from an empty fullList, so a reload replaces the old rows rather
            // than adding to them.
            fullList.clear();
            if (progress == null) {
                progress = QueryUtils.createProgressDialog(ParticipantListActivity.this);
                progress.show();
            } else {
                progress.show();
            }

            Log.v("listsize", ""+fullList.size());
        }

        @Override
        protected List<Participant> doInBackground(Void... params) {
            HashMap<String, String> map = new HashMap<>();
            map.put("event_id", eventId);
            map.put("participant_id", participantId);

            Log.v("law", eventId + ", " + participantId);
            // May return null or an empty list. In both cases onPostExecute changes nothing, so
            // fullList stays empty.
            List<Participant> result = QueryUtils.extractParticipantData(map, "https://backend.example/api/get_participant.php");

            progress.dismiss();
            return result;
        }

        @Override
        protected void onPostExecute(List<Participant> result) {

            if (result != null && !result.isEmpty()) {
                fullList.addAll(result);
            }
            if (result != null && !result.isEmpty()) {

                Participant p;
                // currentTicks is recounted from the fresh rows instead of being kept across
                // loads.
                currentTicks = 0;
                for (int i = 0; i < result.size(); i++) {
                    p = result.get(i);
                    Log.v("tiktok", p.getParticipantId() + " " + participantId);
                    // mTickLimit comes only from the user's own row. If that row is missing, it
                    // keeps the value from the previous load.
                    if (p.getParticipantId().equals(participantId)) {
                        mTickLimit = p.getTickLimit();
                        Log.v("tiktok", "" + mTickLimit);
                    }

                    if (p.getParticipantCheck().equals("1")) {
                        currentTicks++;
                        Log.v("Current Tick ::", "" + currentTicks);
                    }
                }

                filterList.clear();
                // The list is refiltered by the current tab, so a refresh keeps showing the
                // selected gender.
                if (!sorting.isEmpty()) {
                    for (int i = 0; i < fullList.size(); i++) {
                        p = fullList.get(i);
                        if (p.getParticipantGender().equals(sorting)) {
                            filterList.add(p);
                        }
                    }
                } else {
                    filterList.addAll(result);
                }

                if(mTickLimit==0) {
                    Log.v("Tickmade", "done");
                    ticks.setText(getResources().getString(R.string.tick_string) + currentTicks);
                } else {
                    Log.v("Tickmade", "done");
                    ticks.setText(getResources().getString(R.string.tick_string) + currentTicks + "/" + mTickLimit);
                }

                // The list gets a new adapter over filterList. The notify call that follows
                // reaches the adapter held in the field.
                participantListView.setAdapter(new MyAdapter(ParticipantListActivity.this, filterList,participantId, sorting, eventId));
                participantListView.invalidate();
                adapter.notifyDataSetChanged();

                // The share flags come from the first returned row. For example, phone "1", email
                // "0" and age "1" preselect phone and age.
                p = result.get(0);
                if (p.getPhoneTick().equals("1"))
                    choices[0] = true;
                else
                    choices[0] = false;

                if (p.getEmailTick().equals("1"))
                    choices[1] = true;
                else
                    choices[1] = false;

                if (p.getAgeTick().equals("1"))
                    choices[2] = true;
                else
                    choices[2] = false;

            }
        }
    }

    /**
     * Both action-mode hooks only log and defer to the superclass.
     */
    @Override
    public void onSupportActionModeStarted(@NonNull ActionMode mode) {
        super.onSupportActionModeStarted(mode);
        Log.v("abcdefgh1","Start");
    }

    @Override
    public void onSupportActionModeFinished(@NonNull ActionMode mode) {
        super.onSupportActionModeFinished(mode);
        Log.v("abcdefgh1","Finish");
    }

}
