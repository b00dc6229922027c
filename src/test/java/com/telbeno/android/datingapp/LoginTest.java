/*
 * Robolectric tests of signing in and signing up for the first upcoming event, then of the
 * after-login menu, run against the seeded backend. checkPhone submits a number and waits for
 * either a dialog or the password field. submit fills the passwords, clicks the same button and
 * returns the dialog text, or null once a screen starts. assertLoggedInAs checks the started menu
 * intent, the ids saved in preferences and that the login screen closes.
 */
package com.telbeno.android.datingapp;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginTest extends BackendTestBase {

    private LoginActivity login;
    private EditText phone, password, confirm;

    @Before
    public void openFirstEvent() throws Exception {
        // The intent comes from tapping the first upcoming event, so every login here is for event
        // "1".
        login = Robolectric.buildActivity(LoginActivity.class, tapEvent(0, 0)).setup().get();
        phone = login.findViewById(R.id.phone);
        password = login.findViewById(R.id.password);
        confirm = login.findViewById(R.id.confirm_password);
    }

    private void checkPhone(String number) throws Exception {
        phone.setText(number);
        login.findViewById(R.id.email_sign_in_button).performClick();
        // A listed number shows the password field, while any other number shows a message dialog;
        // either ends the wait.
        waitFor(() -> dialogMessage() != null || password.getVisibility() == View.VISIBLE);
    }

    private String submit(String pass, String confirmation) throws Exception {
        password.setText(pass);
        confirm.setText(confirmation);
        login.findViewById(R.id.email_sign_in_button).performClick();
        // Returns null only when an activity started with no dialog showing.
        waitFor(() -> dialogMessage() != null || shadowOf(login).peekNextStartedActivity() != null);
        return dialogMessage();
    }

    private void assertLoggedInAs(String participantId) throws Exception {
        waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent menu = shadowOf(login).getNextStartedActivity();
        assertEquals(AfterLoginActivity.class.getName(), menu.getComponent().getClassName());
        assertEquals("2027-01-15", menu.getStringExtra("event_date"));
        SharedPreferences prefs = login.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
        assertEquals(participantId, prefs.getString("participant_id_key", null));
        assertEquals("1", prefs.getString("event_id_key", null));
        // participantAttendance is a static field, so the check reads class-wide state rather than
        // this screen's own.
        assertEquals("Present", LoginActivity.participantAttendance);
        assertTrue(login.isFinishing());
    }

    @Test
    public void newNumberSignsUpThenSignsIn() throws Exception {
        // A number listed for the event but not yet registered shows the confirm field, and the
        // button becomes Sign up.
        checkPhone("91230002");
        assertEquals(View.VISIBLE, confirm.getVisibility());
        assertEquals(login.getString(R.string.sign_up_button), ((TextView) login.findViewById(R.id.email_sign_in_button)).getText());

        assertEquals(login.getString(R.string.alert_signup_successful), submit("rose", "rose"));
        // Closing the success alert leaves dialogMessage null before the login checks; the new
        // participant is stored as "102".
        ShadowDialog.getLatestDialog().dismiss();
        assertLoggedInAs("102");
    }

    @Test
    public void signUpRefusesEachBadInput() throws Exception {
        // Each submit below breaks one more rule in turn: empty password, empty confirmation, a
        // mismatch, then an empty phone with matching passwords. Each gives its own error, and
        // nothing starts.
        checkPhone("91230005");
        assertEquals(login.getString(R.string.error_empty_password), submit("", ""));
        assertEquals(login.getString(R.string.error_empty_confirm_password), submit("pw", ""));
        assertEquals(login.getString(R.string.error_password_confirm_password), submit("pw", "pq"));
        phone.setText("");
        assertEquals(login.getString(R.string.error_empty_phone), submit("pw", "pw"));
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void registeredNumberSignsInAndWrongPasswordIsRefused() throws Exception {
        // A registered number keeps the confirm field hidden and signs in with the password alone.
        checkPhone("91230001");
        assertEquals(View.INVISIBLE, confirm.getVisibility());

        assertEquals(Config.API_ERROR, submit("wrong", ""));
        assertNull(shadowOf(login).peekNextStartedActivity());
        // The refusal dialog must be closed first; otherwise the next submit's wait would end at
        // once on this old dialog.
        ShadowDialog.getLatestDialog().dismiss();

        submit("secret1", "");
        assertLoggedInAs("101");
    }

    @Test
    public void numberNotOnTheListIsTold() throws Exception {
        // A number not on the event's list gets this message, and the password field stays hidden.
        checkPhone("90000000");
        assertEquals("This phone number is not on the list of this event.", dialogMessage());
        assertEquals(View.INVISIBLE, password.getVisibility());
    }

    @Test
    public void menuOpensEachScreenWithStoredIdsAndLogOutAsksFirst() throws Exception {
        checkPhone("91230001");
        submit("secret1", "");
        assertLoggedInAs("101");

        // Built with no extras, the menu takes the participant and event ids from the preferences
        // the login saved.
        AfterLoginActivity menu = Robolectric.buildActivity(AfterLoginActivity.class).setup().get();
        int[] items = {R.id.participant_list_menu_item, R.id.your_comment_menu_item, R.id.matching_result_menu_item,
                R.id.statistics_menu_item, R.id.fever_notes_menu_item};
        Class<?>[] screens = {ParticipantListActivity.class, ParticipantCommentActivity.class,
                ParticipantMatchingResultsActivity.class, ParticipantStatisticsActivity.class, FeverNotesActivity.class};
        // The two arrays pair up by index: each menu item must open its screen with participantid
        // "101" and eventid "1".
        for (int i = 0; i < items.length; i++) {
            menu.findViewById(items[i]).performClick();
            Intent intent = shadowOf(menu).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals("101", intent.getStringExtra("participantid"));
            assertEquals("1", intent.getStringExtra("eventid"));
        }

        menu.findViewById(R.id.back_button_logout).performClick();
        assertEquals(menu.getString(R.string.sign_out_msg), dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the looper lets the dialog's button handling run before the check that the menu
        // is still open.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(menu.isFinishing());

        // Pressing back asks the same sign-out question, and the positive button then finishes the
        // menu.
        menu.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(menu::isFinishing);
    }
}
