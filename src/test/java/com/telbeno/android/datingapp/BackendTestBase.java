package com.telbeno.android.datingapp;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.Callable;

import backend.BackendStub;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts a fresh backend stand-in for every test and points QueryUtils at it.
 */
public abstract class BackendTestBase {

    protected BackendStub backend;

    @Before
    public void startBackend() throws Exception {
        backend = BackendStub.start(0, BackendStub.DEFAULT_SEED);
        System.setProperty(QueryUtils.BACKEND_PROPERTY, "http://127.0.0.1:" + backend.getPort());
    }

    @After
    public void stopBackend() {
        System.clearProperty(QueryUtils.BACKEND_PROPERTY);
        backend.stop();
    }

    /**
     * Points the app at a server that takes requests and answers none, as on a slow network; its
     * requests fail once it is closed.
     */
    protected static ServerSocket slowServer() throws IOException {
        ServerSocket server = new ServerSocket(0);
        System.setProperty(QueryUtils.BACKEND_PROPERTY, "http://127.0.0.1:" + server.getLocalPort());
        return server;
    }

    /** True while a progress dialog shows. */
    protected static boolean progressShows() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof ProgressDialog && dialog.isShowing();
    }

    /** Runs the main looper until the condition holds, as background work and timers finish. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** The intent that a tap on an event of the launcher's tab fires. */
    protected static Intent tapEvent(int tab, int position) throws Exception {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ListView list = ((ViewPager) launcher.findViewById(R.id.viewpager)).getChildAt(tab).findViewById(R.id.event_list);
        waitFor(() -> list.getAdapter() != null);
        list.performItemClick(null, position, position);
        return shadowOf(launcher).getNextStartedActivity();
    }

    /** The intent that the after-login menu item fires for a participant logged in to an event. */
    protected static Intent menuIntent(String participantId, String eventId, int item) {
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE).edit()
                .putString("participant_id_key", participantId).putString("event_id_key", eventId).commit();
        AfterLoginActivity menu = Robolectric.buildActivity(AfterLoginActivity.class).setup().get();
        menu.findViewById(item).performClick();
        return shadowOf(menu).getNextStartedActivity();
    }

    /** The message of the newest dialog, or null while none or a progress dialog shows. */
    protected static String dialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing() || dialog instanceof ProgressDialog) {
            return null;
        }
        TextView message = (TextView) dialog.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }
}
