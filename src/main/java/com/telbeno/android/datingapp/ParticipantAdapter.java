/*
 * Builds one list row per Participant, where the user ticks other participants and types notes
 * about them, storing edits in the participant objects of the list passed to the constructor. Rows
 * share tick state through static fields of ParticipantListActivity: each tick click raises or
 * lowers currentTicks, and the ticks label is rewritten from it and mTickLimit on each build and
 * click. The note list keeps, per position, the notes last uploaded or seen at build time. A tick
 * click, a touch outside the focused field, a focus change or a closing keyboard compares against
 * it and, on a difference, hitAPI uploads the notes; getModifyList returns the edited list.
 */
package com.telbeno.android.datingapp;

import android.content.Context;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEvent;
import net.yslibrary.android.keyboardvisibilityevent.KeyboardVisibilityEventListener;
import net.yslibrary.android.keyboardvisibilityevent.Unregistrar;

public class ParticipantAdapter extends ArrayAdapter<Participant> {
    private Context mContext;
    /**
     * participants is the constructor's list; the text watcher writes typed notes into its
     * elements and getModifyList returns it.
     */
    List<Participant> participants, filteredparticipants=new ArrayList<Participant>();
    private String mUserId, mGender, mEventId;

    public ParticipantAdapter(Context context, List<Participant> partList, String userId, String gender, String eventId) {
        super(context, 0, partList);
        this.participants = partList;
        mContext = context;
        mUserId=userId;
        mGender = gender;
        mEventId=eventId;
    }
    /**
     * Per position, the notes text last uploaded or read when the row was built; a mismatch with
     * the participant's current notes triggers an upload, and setting it to the new text stops the
     * same edit from being sent twice.
     */
    ArrayList<String> note=new ArrayList<String>();
    /**
     * Keyboard listener of the row last built at each position, removed when the position is
     * built again.
     */
    HashMap<Integer, Unregistrar> keyboardListeners = new HashMap<Integer, Unregistrar>();
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View listItemView;

        Log.v("Tick Made ------>" ,  getContext().getResources().getString(R.string.tick_string) + ParticipantListActivity.currentTicks + "/" + ParticipantListActivity.mTickLimit);

        // A tick limit of 0 shows only the count, such as tick_string followed by 3; any other
        // limit shows count over limit, such as 3/5. The label is rewritten on every row build.
        if (ParticipantListActivity.mTickLimit == 0) {
            Log.v("Tickmade","done");
            ParticipantListActivity.ticks.setText(getContext().getResources().getString(R.string.tick_string) + ParticipantListActivity.currentTicks);
        } else {
            Log.v("Tickmade","done");
            ParticipantListActivity.ticks.setText(getContext().getResources().getString(R.string.tick_string) + ParticipantListActivity.currentTicks + "/" + ParticipantListActivity.mTickLimit);
        }

        final Participant currentParticipant = getItem(position);
        // Rows can be built again or out of order (scrolling), so pad before setting
        while (note.size() <= position) note.add(null);
        // The baseline is reset to the stored notes each time the row is built, so later checks
        // compare against the text the row started with.
        note.set(position,getItem(position).getParticipantNotes());
         // convertView is never reused: every call inflates a new row and attaches fresh listeners
         // to it.
         listItemView = LayoutInflater.from(getContext()).inflate(R.layout.participant_list_item, parent, false);
        LinearLayout container = (LinearLayout) listItemView.findViewById(R.id.participant_list_item_container);
        // Only "F" and "M" set the ID colour and user name; any other gender leaves the ID view as
        // the layout defines it.
        if (currentParticipant.getParticipantGender().equals("F")) {
            TextView participantID = (TextView) listItemView.findViewById(R.id.participant_list_item_id);
            participantID.setTextColor(getColor(mContext,R.color.colorPrimary));
            participantID.setText(currentParticipant.getParticipantUserName());
        } else if (currentParticipant.getParticipantGender().equals("M")) {
            TextView participantID = (TextView) listItemView.findViewById(R.id.participant_list_item_id);
            participantID.setTextColor(getColor(mContext,R.color.colorAccent));
            participantID.setText(currentParticipant.getParticipantUserName());
        }
        final TextView participantName = (TextView) listItemView.findViewById(R.id.participant_list_item_name);
        participantName.setText(currentParticipant.getParticipantFirstName() + " " + currentParticipant.getParticipantLastName());
        // Posted so it runs after layout, when getLineCount reflects wrapping; if the full name
        // takes two or more lines, it is set again with a line break between first and last name.
        participantName.post(new Runnable() {
            @Override
            public void run() {
                Log.v("Line count: ",participantName.getLineCount() + "");
                if(participantName.getLineCount() >= 2){
                    participantName.setText(currentParticipant.getParticipantFirstName() + "\n" + currentParticipant.getParticipantLastName());
                }
            }
        });

        final EditText participantNotes = (EditText) listItemView.findViewById(R.id.participant_list_item_notes);

        final ImageView checkedView = (ImageView) listItemView.findViewById(R.id.participant_list_item_checkbox);

//        Set initial states depending on a few conditions
        if (mUserId.equals(currentParticipant.getParticipantId())) {
//            This is yourself
            participantNotes.setVisibility(View.VISIBLE);
            checkedView.setVisibility(View.GONE);
            listItemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.yellow));
            // The notes field is reused to show the user's own phone and email, read-only. This
            // setText, like the one for other participants below, runs before the text watcher is
            // attached, so it does not write into the participant's notes.
            participantNotes.setText(currentParticipant.getParticipantPhone() + "\n" + currentParticipant.getParticipantEmail());
            participantNotes.setTextSize(14);
            participantNotes.setEnabled(false);
            participantNotes.setGravity(Gravity.RIGHT);
            participantNotes.setBackgroundResource(0);
        } else if (currentParticipant.getParticipantAttendance().equals("Absent")) {
//        Absent participant: gray out and make non interactive
            checkedView.setVisibility(View.INVISIBLE);
            // Absent participants get no notes text; the field is disabled and the tick box hidden
            // while still taking its space.
            participantNotes.setEnabled(false);
            listItemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.gray));
        } else {
            participantNotes.setText(currentParticipant.getParticipantNotes());
        }

//        Initialize checkbox
        if (currentParticipant.getParticipantCheck().equals("1")){
            // A check value of "1" shows the tick mark and "0" an empty box; any other value keeps
            // the layout's image, and a click then treats it as unticked and sets "1".
            checkedView.setImageResource(R.drawable.check_mark);
            Log.v("checkview", String.valueOf(currentParticipant.getParticipantCheck()));
        } else if (currentParticipant.getParticipantCheck().equals("0")){
            checkedView.setImageResource(R.drawable.checkbox);
            Log.v("checkview", String.valueOf(currentParticipant.getParticipantCheck()));
        }

        // Toggles the participant's check between "1" and "0" and moves the shared count by one,
        // so ticking with 3 of 5 made shows 4/5. The check value stays in the participant object,
        // which getModifyList exposes; the upload below sends notes only.
        checkedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Participant pa = getItem(position);

                if(pa.getParticipantCheck().equals("1")) {
                    pa.setParticipantCheck("0");
                    checkedView.setImageResource(R.drawable.checkbox);

                    ParticipantListActivity.currentTicks--;
                    Log.v("Tick Made <------->" ,  mContext.getResources().getString(R.string.tick_string) + ParticipantListActivity.currentTicks + "/" + ParticipantListActivity.mTickLimit);

                    if (ParticipantListActivity.mTickLimit == 0)
                        ParticipantListActivity.ticks.setText(getContext().getResources().getString(R.string.tick_string) + ParticipantListActivity.currentTicks);
                    else
                        ParticipantListActivity.ticks.setText(getContext().getResources().getString(R.string.tick_string) + ParticipantListActivity.currentTicks + "/" + ParticipantListActivity.mTickLimit);
                }
                else{
                    pa.setParticipantCheck("1");
                    checkedView.setImageResource(R.drawable.check_mark);
                    ParticipantListActivity.currentTicks++;
                    Log.v("Tick Made <---+--->" ,  mContext.getResources().getString(R.string.tick_string) + ParticipantListActivity.currentTicks + "/" + ParticipantListActivity.mTickLimit);
                    if (ParticipantListActivity.mTickLimit == 0)
                        ParticipantListActivity.ticks.setText(getContext().getResources().getString(R.string.tick_string) + ParticipantListActivity.currentTicks);
                    else
                        ParticipantListActivity.ticks.setText(getContext().getResources().getString(R.string.tick_string) + ParticipantListActivity.currentTicks + "/" + ParticipantListActivity.mTickLimit);
                }
                // A tick click also flushes notes edited since the last upload for this position.
                if(!note.get(position).equals(currentParticipant.getParticipantNotes())){
                    note.set(position,currentParticipant.getParticipantNotes());
                    Log.v("CurrentNotec ->",note.get(position));
                    hitAPI(position);
                }
            }
        });

        participantNotes.showContextMenu();
        Log.v("ContextValue", String.valueOf(participantNotes.showContextMenu()));

        participantNotes.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence ch, int start, int count, int e) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                Participant pa = getItem(position);
                // Every keystroke copies the whole text into the participant at this position, so
                // the stored notes always match the field and the upload checks compare against
                // them.
                participants.get(position).setParticipantNotes(charSequence.toString());
                Log.v("CurrentNote1", "Notes Position = " + position + "\nNotes = " + pa.getParticipantNotes());
            }

            @Override
            public void afterTextChanged(Editable ed) {

            }
        });

        // A press on the row outside the focused notes field ends editing: focus is cleared, the
        // keyboard hidden and changed notes uploaded. The touch's raw screen coordinates are
        // tested against the field's global visible rectangle.
        container.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (participantNotes.isFocused()) {
                        Rect outRect = new Rect();
                        participantNotes.getGlobalVisibleRect(outRect);
                        Log.v("CurrentNote222 ->",note.get(position));
                        if (!outRect.contains((int)event.getRawX(), (int)event.getRawY())) {
                            participantNotes.clearFocus();
                            InputMethodManager imm = (InputMethodManager)v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            Log.v("CurrentNote22 ->",note.get(position));
                            if(!note.get(position).equals(currentParticipant.getParticipantNotes())){
                                note.set(position,currentParticipant.getParticipantNotes());
                                Log.v("CurrentNote2 ->",note.get(position));
                                hitAPI(position);
                            }
                        }
                    }
                }
                // Returning false leaves the touch unconsumed, so other handling of it continues.
                return false;
            }
        } );

        // Runs on both gaining and losing focus; gaining normally finds the text unchanged.
        // Whichever path sees a change first updates note, so later checks find it equal and one
        // edit is uploaded once.
        participantNotes.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(!note.get(position).equals(currentParticipant.getParticipantNotes())){
                    note.set(position,currentParticipant.getParticipantNotes());
                    Log.v("CurrentNote3 ->",note.get(position));
                    hitAPI(position);
                }
            }
        });
        // Registered on the activity for the row built, in place of the last row built at this
        // position. When the keyboard closes, a focused notes field loses focus, which fires the
        // focus listener and so the upload. The adapter's context must be a
        // ParticipantListActivity for this cast.
        Unregistrar oldKeyboardListener = keyboardListeners.put(position, KeyboardVisibilityEvent.registerEventListener(
                (ParticipantListActivity)getContext(),
                new KeyboardVisibilityEventListener() {
                    @Override
                    public void onVisibilityChanged(boolean isOpen) {
                        if(!isOpen) {
                            Log.v("CalledOnHidden","keyboard called.");

                            if(participantNotes.isFocused()){
                                participantNotes.clearFocus();

                            }

                        }
                        else
                            Log.v("CalledOnShown","keyboard called.");
                    }
                }));
        // Rows are rebuilt repeatedly, so only one listener per position stays registered: the
        // replaced one is unregistered after the new one is stored.
        if (oldKeyboardListener != null) {
            oldKeyboardListener.unregister();
        }
        return listItemView;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    @Nullable
    @Override
    public Participant getItem(int position) {
        return super.getItem(position);
    }
    /**
     * Starts a new task on each call; the position is resolved to a participant only when the task
     * runs in the background.
     */
    public void hitAPI(int position){
        UpdateNoteAsyncTask t = new UpdateNoteAsyncTask();
        t.execute(position);
    }
    /**
     * Returns the constructor's list itself, with ticks and notes edited in place; the cast fails
     * if that list is not an ArrayList.
     */
    public ArrayList<Participant> getModifyList(){
        return (ArrayList<Participant>) participants;
    }


    /**
     * Sends one participant's notes for this event, keyed by the user's id and the other
     * participant's id, and shows any non-empty reply text in a dialog that a timer closes after
     * Config.ALERT_DIALOG_TIMER milliseconds.
     */
    private class UpdateNoteAsyncTask extends AsyncTask<Integer, Void, String> {
        Participant p;

        @Override
        protected String doInBackground(Integer... integers) {
            String result = "";
            try{
                p = participants.get(integers[0]);
                HashMap<String, String> hmap = new HashMap<>();
                hmap.put("event_id", mEventId);
                hmap.put("participant1", mUserId);
                hmap.put("participant2", p.getParticipantId());
                hmap.put("matching_notes", p.getParticipantNotes());
                // The shared Config.API_CONTEXT is set just before the request.
                Config.API_CONTEXT = getContext();
                result = QueryUtils.submitParticipantNote(hmap, "https://events.example/api/add_only_notes.php");
            }
            catch (Exception ex){}
            return result;
        }

        protected void onPostExecute(String result) {
            if(!result.isEmpty()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                builder.setCancelable(true);
                builder.setMessage(result);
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
        }
    }
    public void setGender(String gender){
        this.mGender=gender;
    }

    @SuppressWarnings("Deprecation")
    private static int getColor(Context context, int id) {
        final int version = Build.VERSION.SDK_INT;
        if (version >= Build.VERSION_CODES.M) {
            return ContextCompat.getColor(context, id);
        } else {
            return context.getResources().getColor(id);
        }
    }

}
