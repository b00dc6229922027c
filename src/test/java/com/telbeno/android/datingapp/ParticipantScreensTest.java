package com.telbeno.android.datingapp;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.ServerSocket;

import static com.telbeno.android.datingapp.ParticipantListTest.submitTicks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ParticipantScreensTest extends BackendTestBase {

    private static <T extends Activity> T open(Class<T> screen, String participantId, int menuItem) {
        return Robolectric.buildActivity(screen, menuIntent(participantId, "1", menuItem)).setup().get();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The row of the participant's one match. */
    private static View onlyMatch(String participantId) throws Exception {
        final ListView list = open(ParticipantMatchingResultsActivity.class, participantId, R.id.matching_result_menu_item).findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null && list.getChildCount() > 0);
        assertEquals(1, list.getAdapter().getCount());
        return list.getChildAt(0);
    }

    @Test
    public void commentIsSentAndShownAgainWithTheReply() throws Exception {
        final ParticipantCommentActivity alice = open(ParticipantCommentActivity.class, "101", R.id.your_comment_menu_item);
        waitFor(() -> text(alice, R.id.comment_admin).equals("Thanks for coming, Alice!"));
        assertEquals("", text(alice, R.id.comment_edittext));

        ((EditText) alice.findViewById(R.id.comment_edittext)).setText("Great night");
        alice.findViewById(R.id.submit_comment_button).performClick();
        waitFor(() -> dialogMessage() != null);
        assertEquals("Thank you, your comment has been saved.", dialogMessage());

        final ParticipantCommentActivity again = open(ParticipantCommentActivity.class, "101", R.id.your_comment_menu_item);
        waitFor(() -> text(again, R.id.comment_edittext).equals("Great night"));

        ParticipantCommentActivity screen = open(ParticipantCommentActivity.class, "102", R.id.your_comment_menu_item);
        waitFor(() -> !progressShows());
        assertEquals(screen.getString(R.string.no_reply), text(screen, R.id.comment_admin));

        // the screen is up with its spinner while the server is slow to answer
        ServerSocket slow = slowServer();
        open(ParticipantCommentActivity.class, "101", R.id.your_comment_menu_item);
        assertTrue(progressShows());
        slow.close();
        waitFor(() -> !progressShows());
    }

    @Test
    public void matchingResultsShowMutualTicksWithWhatWasShared() throws Exception {
        submitTicks("101", "[104,105]", "[1,1]", "1");
        submitTicks("104", "[101]", "[1]", "0");

        View davidsMatch = onlyMatch("104");
        assertEquals("Alice Wong", ((TextView) davidsMatch.findViewById(R.id.matching_result_name)).getText().toString());
        assertEquals("Phone: 91230001", ((TextView) davidsMatch.findViewById(R.id.matching_result_contact)).getText().toString());
        assertEquals("", ((TextView) onlyMatch("101").findViewById(R.id.matching_result_contact)).getText().toString());

        final ParticipantMatchingResultsActivity eric = open(ParticipantMatchingResultsActivity.class, "105", R.id.matching_result_menu_item);
        waitFor(() -> text(eric, R.id.empty_view).length() > 0);
        assertEquals(eric.getString(R.string.no_matching_result), text(eric, R.id.empty_view));
    }

    @Test
    public void statisticsAreCountedFromTheTicks() throws Exception {
        submitTicks("101", "[104,105]", "[1,1]", "1");
        submitTicks("104", "[101]", "[1]", "1");

        final ParticipantStatisticsActivity screen = open(ParticipantStatisticsActivity.class, "101", R.id.statistics_menu_item);
        waitFor(() -> text(screen, R.id.text).length() > 0);
        String statistics = text(screen, R.id.text);
        assertTrue(statistics, statistics.startsWith("Total matches: 1\nLadies: 3\nGentlemen: 3\nTicks by ladies: 2\n"));
        assertTrue(statistics, statistics.contains("Average ticks by a lady: 0.7\nAverage ticks by a gentleman: 0.3\n"));
        assertTrue(statistics, statistics.contains("Most popular lady: F01\nMost popular gentleman: M01\n"));
        assertTrue(statistics, statistics.endsWith("Ticks you got: 1\nMatches you got: 1\nTicks you made: 2"));
    }

    @Test
    public void eventNotesShow() throws Exception {
        final FeverNotesActivity screen = open(FeverNotesActivity.class, "101", R.id.fever_notes_menu_item);
        waitFor(() -> text(screen, R.id.text).length() > 0);
        assertTrue(text(screen, R.id.text).startsWith("Please arrive 15 minutes early."));
    }
}
