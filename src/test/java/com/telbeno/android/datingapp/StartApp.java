package com.telbeno.android.datingapp;

import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app: Robolectric opens the manifest's launcher activity and this prints what its
 * first screen lists. Run on demand (see README), against the server named by -Ddatingapp.backend.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = launcher.findViewById(R.id.viewpager);
        TabLayout tabs = launcher.findViewById(R.id.sliding_tabs);
        System.out.println(((TextView) launcher.findViewById(R.id.toolbar_title)).getText()
                + " (backend: " + System.getProperty(QueryUtils.BACKEND_PROPERTY, "as written") + ")");
        for (int tab = 0; tab < pager.getChildCount(); tab++) {
            ListView list = pager.getChildAt(tab).findViewById(R.id.event_list);
            TextView empty = pager.getChildAt(tab).findViewById(R.id.empty_view);
            for (int wait = 0; wait < 500 && list.getAdapter() == null; wait++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            System.out.println("[" + tabs.getTabAt(tab).getText() + "] " + empty.getText());
            for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                Event event = (Event) list.getAdapter().getItem(i);
                System.out.println("  " + event.getEventName() + " | " + event.getDate() + " " + event.getTime()
                        + " - " + event.getEndTime() + " | " + event.getWhere());
            }
        }
    }
}
