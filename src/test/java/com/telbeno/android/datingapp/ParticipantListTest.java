/*
 * Robolectric tests of the participant list screen, run against the backend that BackendTestBase
 * starts fresh for each test. Each test opens the screen through the after-login menu as a
 * participant of event "1" and waits until rows are bound. It then taps rows, tabs and buttons and
 * checks what the screen shows. It also checks what the backend stored by reading it back through
 * QueryUtils. open must run before row or ticks, because it sets the shared screen and list
 * fields.
 */
package com.telbeno.android.datingapp;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ParticipantListTest extends BackendTestBase {

    private ParticipantListActivity screen;
    private RecyclerView list;

    /**
     * Replaces screen and list on each call. It waits for both an item count and laid-out child
     * views, because the rows are fetched in the background and row() can only find views that
     * were laid out.
     */
    private void open(String participantId) throws Exception {
        screen = Robolectric.buildActivity(ParticipantListActivity.class,
                menuIntent(participantId, "1", R.id.participant_list_menu_item)).setup().get();
        list = screen.findViewById(R.id.participant_list);
        waitFor(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
    }

    /**
     * The RecyclerView binds only the positions near the visible area. So the helper scrolls
     * first, then runs the looper until a holder for the position exists.
     */
    private View row(final int position) throws Exception {
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * The label reads as made over limit, for example "Ticks: 0/2" for no ticks and a limit of
     * two.
     */
    private String ticks() {
        return ((TextView) screen.findViewById(R.id.tick_made)).getText().toString();
    }

    @Test
    public void listShowsOwnAbsentAndOtherRowsAndFiltersByTab() throws Exception {
        open("101");
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals("Ticks: 0/2", ticks());

        View own = row(0);
        // Row 0 is the participant's own row: a yellow background, no checkbox, and the notes
        // field filled with phone and email joined by a newline.
        assertEquals(screen.getColor(R.color.yellow), ((ColorDrawable) own.getBackground()).getColor());
        assertEquals(View.GONE, own.findViewById(R.id.participant_list_item_checkbox).getVisibility());
        assertEquals("91230001\nalice@example.com", ((TextView) own.findViewById(R.id.participant_list_item_notes)).getText().toString());
        // Unlike the own row, row 2 keeps the space of its checkbox but hides it.
        assertEquals(View.INVISIBLE, row(2).findViewById(R.id.participant_list_item_checkbox).getVisibility());
        assertEquals(screen.getColor(R.color.colorAccent), ((TextView) row(3).findViewById(R.id.participant_list_item_id)).getCurrentTextColor());

        TabLayout tabs = screen.findViewById(R.id.participant_list_sliding_tabs);
        tabs.getTabAt(2).select();
        // Tabs 1 and 2 each narrow the same six rows to three, and the adapter's count follows the
        // selected tab.
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("M01", ((TextView) row(0).findViewById(R.id.participant_list_item_id)).getText().toString());
        tabs.getTabAt(1).select();
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("F01", ((TextView) row(0).findViewById(R.id.participant_list_item_id)).getText().toString());
        // one keyboard listener a row shown, however often rows were bound
        assertTrue(globalLayoutListeners() <= list.getChildCount());

        // ticks saved elsewhere show after a refresh
        submitTicks("101", "[105]", "[1]", "1");
        // The ticks stored by submitTicks don't reach the screen by themselves. The refresh button
        // refetches, and the count changes from 0/2 to 1/2 only after the background fetch, hence
        // the wait.
        screen.findViewById(R.id.refresh_participant_list).performClick();
        waitFor(() -> ticks().equals("Ticks: 1/2"));
    }

    @Test
    public void tickCountsAndNoteIsSentAsTyped() throws Exception {
        open("101");
        row(3).findViewById(R.id.participant_list_item_checkbox).performClick();
        // The count updates at once on the click, before anything is saved.
        assertEquals("Ticks: 1/2", ticks());
        ((EditText) row(3).findViewById(R.id.participant_list_item_notes)).setText("Likes hiking");

        // No save button is pressed, so the note reaches the server only because typing sends it.
        // The wait covers the background request.
        waitFor(() -> storedNotes(3).equals("Likes hiking"));
        // the own row shows phone and email, which are neither kept nor sent as notes
        assertEquals("", storedNotes(0));
    }

    @Test
    public void participantAdapterSendsEachChangedNoteWhenRowsAreBuiltAgain() throws Exception {
        open("101");
        HashMap<String, String> note = ids("101");
        note.put("participant1", "101");
        note.put("participant2", "105");
        note.put("matching_notes", "Funny");
        // An empty answer means the add-only-notes request succeeded. This seeds "Funny" on row 4
        // so the test can later clear it.
        assertEquals("", QueryUtils.submitParticipantNote(note, Config.FEVER_ADD_ONLY_NOTES_URL));
        ParticipantAdapter adapter = new ParticipantAdapter(screen,
                QueryUtils.extractParticipantData(ids("101"), Config.FEVER_ALL_PARTICIPANT_URL), "101", "", "1");
        ListView parent = new ListView(screen);
        View[] rows = new View[6];
        // The adapter's getView is called seven times here, six rows plus row 3 again. Only six
        // new listeners are expected, so a rebuilt row must not add a second one.
        int listeners = globalLayoutListeners();
        for (int i = 0; i < rows.length; i++) {
            rows[i] = adapter.getView(i, null, parent);
        }
        // David's row built again, as when scrolled back to
        rows[3] = adapter.getView(3, null, parent);
        assertEquals(listeners + rows.length, globalLayoutListeners());
        ((EditText) rows[3].findViewById(R.id.participant_list_item_notes)).setText("Tall");
        rows[3].findViewById(R.id.participant_list_item_checkbox).performClick();
        // Eric's "Funny" cleared
        ((EditText) rows[4].findViewById(R.id.participant_list_item_notes)).setText("");
        // Clearing "Funny" to an empty note must still be sent. The wait below passes only once
        // the stored note is empty.
        rows[4].findViewById(R.id.participant_list_item_checkbox).performClick();

        waitFor(() -> storedNotes(4).equals(""));
        assertEquals("Tall", storedNotes(3));
    }

    @Test
    public void savedTicksAndNotesComeBackAndTickLimitIsKept() throws Exception {
        open("101");
        ((EditText) row(3).findViewById(R.id.participant_list_item_notes)).setText("Tall, dark");
        row(3).findViewById(R.id.participant_list_item_checkbox).performClick();
        row(4).findViewById(R.id.participant_list_item_checkbox).performClick();
        screen.findViewById(R.id.save_participant).performClick();
        // Saving stores ticks and notes, and the success shows in the custom alert, not in a plain
        // dialog message.
        waitFor(() -> screen.getString(R.string.saved).equals(customAlertText()));

        open("101");
        assertEquals("Ticks: 2/2", ticks());
        assertEquals("Tall, dark", ((TextView) row(3).findViewById(R.id.participant_list_item_notes)).getText().toString());

        row(5).findViewById(R.id.participant_list_item_checkbox).performClick();
        // The screen lets the count pass the limit (3/2). The check happens on save, which shows
        // the tick-limit dialog at once, without a request.
        assertEquals("Ticks: 3/2", ticks());
        screen.findViewById(R.id.save_participant).performClick();
        assertEquals(screen.getString(R.string.alert_tick_limit), dialogMessage());

        open("101");
        // After reopening, the count is back to 2/2, so the refused save stored nothing.
        assertEquals("Ticks: 2/2", ticks());
    }

    @Test
    public void submitAsksWhatToShareThenClosesAndSharesIt() throws Exception {
        open("101");
        row(3).findViewById(R.id.participant_list_item_checkbox).performClick();
        screen.findViewById(R.id.submit_participant).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.custom_alert_button_confirm).performClick();
        // Confirming with no share option chosen gives a toast and keeps the dialog open.
        assertEquals(screen.getString(R.string.error_phone_or_email), ShadowToast.getTextOfLatestToast());
        assertTrue(share.isShowing());

        share.findViewById(R.id.submit_check_2).performClick();
        share.findViewById(R.id.custom_alert_button_confirm).performClick();
        waitFor(() -> screen.getString(R.string.submit_successfully).equals(customAlertText()));
        waitFor(screen::isFinishing);

        // David ticks back: the match shows him Alice's email and nothing else
        submitTicks("104", "[101]", "[1]", "1");
        // After both sides tick, the match read as participant 104 shows only the email, the share
        // option chosen in the dialog. Phone and age come back empty.
        List<MatchingResult> davidsMatches = QueryUtils.fetchMatchingResults(ids("104"));
        assertEquals(1, davidsMatches.size());
        assertEquals("alice@example.com", davidsMatches.get(0).getParticipantEmail());
        assertEquals("", davidsMatches.get(0).getParticipantPhone());
        assertEquals("", davidsMatches.get(0).getParticipantAge());
    }

    @Test
    public void offlineShowsMessageAndTabsStillSwitch() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the screen shows the internet error dialog when it opens.
        // Switching tabs then just gives an empty list.
        shadowOf(cm).setActiveNetworkInfo(null);
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        screen = Robolectric.buildActivity(ParticipantListActivity.class,
                menuIntent("101", "1", R.id.participant_list_menu_item)).setup().get();
        assertEquals(screen.getString(R.string.internet_error), dialogMessage());
        ((TabLayout) screen.findViewById(R.id.participant_list_sliding_tabs)).getTabAt(1).select();
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.participant_list)).getAdapter().getItemCount());
    }

    /** How many global layout listeners the screen's window has (the framework keeps no public count). */
    private int globalLayoutListeners() throws Exception {
        // The observer belongs to the screen's decor view. The field holds a collection whose size
        // method is read by reflection.
        Field field = ViewTreeObserver.class.getDeclaredField("mOnGlobalLayoutListeners");
        field.setAccessible(true);
        Object listeners = field.get(screen.getWindow().getDecorView().getViewTreeObserver());
        Method size = listeners.getClass().getDeclaredMethod("size");
        size.setAccessible(true);
        return (Integer) size.invoke(listeners);
    }

    /** The notes that participant 101 keeps on the participant at the position of the list. */
    private static String storedNotes(int position) {
        // Each call fetches the list again from the backend, so it shows what was stored, not what
        // the screen holds. Positions follow the backend's order, which the tests take to match
        // the screen's.
        return QueryUtils.extractParticipantData(ids("101"), Config.FEVER_ALL_PARTICIPANT_URL).get(position).getParticipantNotes();
    }

    /**
     * These two params, event "1" and the participant, are all that the participant list and
     * matching requests here need.
     */
    static HashMap<String, String> ids(String participantId) {
        HashMap<String, String> map = new HashMap<>();
        map.put("event_id", "1");
        map.put("participant_id", participantId);
        return map;
    }

    /** Saves ticks as ParticipantListActivity sends them, sharing the phone when sharePhone is "1". */
    static void submitTicks(String participantId, String others, String ticks, String sharePhone) {
        HashMap<String, String> map = new HashMap<>();
        map.put("event_id", "1");
        map.put("participant1", participantId);
        map.put("participant2", others);
        // Every 0 or 1 of the tick array becomes a "nice" note, so both arrays keep the same
        // length, for example "[1]" becomes ["nice"]. The other two exchange methods are always
        // off, and the assert requires the "1" answer of a successful save.
        map.put("matching_notes", ticks.replaceAll("[01]", "\"nice\""));
        map.put("tick", ticks);
        map.put("exchange_method", sharePhone);
        map.put("exchange_method1", "0");
        map.put("exchange_method2", "0");
        assertEquals("1", QueryUtils.submitParticipantNotes(map, Config.FEVER_UPDATE_PARTICIPANT_NOTES_URL));
    }

    /**
     * Reads the custom alert's text view, unlike dialogMessage. It gives null when no dialog
     * exists or the newest dialog has no such view, and doesn't check whether that dialog still
     * shows.
     */
    private static String customAlertText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog == null ? null : (TextView) dialog.findViewById(R.id.custom_alert_text);
        return text == null ? null : text.getText().toString();
    }
}
