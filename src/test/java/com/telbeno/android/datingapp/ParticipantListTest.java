package com.telbeno.android.datingapp;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ParticipantListTest extends BackendTestBase {

    private ParticipantListActivity screen;
    private RecyclerView list;

    private void open(String participantId) throws Exception {
        screen = Robolectric.buildActivity(ParticipantListActivity.class,
                menuIntent(participantId, "1", R.id.participant_list_menu_item)).setup().get();
        list = screen.findViewById(R.id.participant_list);
        waitFor(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
    }

    private View row(final int position) throws Exception {
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String ticks() {
        return ((TextView) screen.findViewById(R.id.tick_made)).getText().toString();
    }

    @Test
    public void listShowsOwnAbsentAndOtherRowsAndFiltersByTab() throws Exception {
        open("101");
        assertEquals(6, list.getAdapter().getItemCount());
        assertEquals("Ticks: 0/2", ticks());

        View own = row(0);
        assertEquals(screen.getColor(R.color.yellow), ((ColorDrawable) own.getBackground()).getColor());
        assertEquals(View.GONE, own.findViewById(R.id.participant_list_item_checkbox).getVisibility());
        assertEquals("91230001\nalice@example.com", ((TextView) own.findViewById(R.id.participant_list_item_notes)).getText().toString());
        assertEquals(View.INVISIBLE, row(2).findViewById(R.id.participant_list_item_checkbox).getVisibility());
        assertEquals(screen.getColor(R.color.colorAccent), ((TextView) row(3).findViewById(R.id.participant_list_item_id)).getCurrentTextColor());

        TabLayout tabs = screen.findViewById(R.id.participant_list_sliding_tabs);
        tabs.getTabAt(2).select();
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("M01", ((TextView) row(0).findViewById(R.id.participant_list_item_id)).getText().toString());
        tabs.getTabAt(1).select();
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("F01", ((TextView) row(0).findViewById(R.id.participant_list_item_id)).getText().toString());
    }

    @Test
    public void tickCountsAndNoteIsSentAsTyped() throws Exception {
        open("101");
        row(3).findViewById(R.id.participant_list_item_checkbox).performClick();
        assertEquals("Ticks: 1/2", ticks());
        ((EditText) row(3).findViewById(R.id.participant_list_item_notes)).setText("Likes hiking");

        HashMap<String, String> me = new HashMap<>();
        me.put("event_id", "1");
        me.put("participant_id", "101");
        waitFor(() -> QueryUtils.extractParticipantData(me, Config.FEVER_ALL_PARTICIPANT_URL).get(3)
                .getParticipantNotes().equals("Likes hiking"));
    }

    @Test
    public void savedTicksAndNotesComeBackAndTickLimitIsKept() throws Exception {
        open("101");
        ((EditText) row(3).findViewById(R.id.participant_list_item_notes)).setText("Tall");
        row(3).findViewById(R.id.participant_list_item_checkbox).performClick();
        row(4).findViewById(R.id.participant_list_item_checkbox).performClick();
        screen.findViewById(R.id.save_participant).performClick();
        waitFor(() -> screen.getString(R.string.saved).equals(customAlertText()));

        open("101");
        assertEquals("Ticks: 2/2", ticks());
        assertEquals("Tall", ((TextView) row(3).findViewById(R.id.participant_list_item_notes)).getText().toString());

        row(5).findViewById(R.id.participant_list_item_checkbox).performClick();
        assertEquals("Ticks: 3/2", ticks());
        screen.findViewById(R.id.save_participant).performClick();
        assertEquals(screen.getString(R.string.alert_tick_limit), dialogMessage());

        open("101");
        assertEquals("Ticks: 2/2", ticks());
    }

    @Test
    public void offlineShowsMessageAndTabsStillSwitch() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        screen = Robolectric.buildActivity(ParticipantListActivity.class,
                menuIntent("101", "1", R.id.participant_list_menu_item)).setup().get();
        assertEquals(screen.getString(R.string.internet_error), dialogMessage());
        ((TabLayout) screen.findViewById(R.id.participant_list_sliding_tabs)).getTabAt(1).select();
        assertEquals(0, ((RecyclerView) screen.findViewById(R.id.participant_list)).getAdapter().getItemCount());
    }

    private static String customAlertText() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        TextView text = dialog == null ? null : (TextView) dialog.findViewById(R.id.custom_alert_text);
        return text == null ? null : text.getText().toString();
    }
}
