/*
 * Robolectric tests of the launcher's two event tabs, run against the seeded backend from
 * BackendTestBase. Each test builds MainActivity and finds a tab's list as a child of the view
 * pager. It waits until the fetched events fill the adapter, then checks names and counts, the
 * search filter, a tap on an event, a failed fetch and the profile button.
 */
package com.telbeno.android.datingapp;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventsTest extends BackendTestBase {

    private MainActivity launcher;

    /**
     * Also stores the launcher, so a test can look up other views of the same screen after this
     * call.
     */
    private ListView eventList(int tab) throws Exception {
        launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = launcher.findViewById(R.id.viewpager);
        // The tab's page is found as the pager child at that index, so tab 0 is Upcoming and tab 1
        // is Past.
        final ListView list = pager.getChildAt(tab).findViewById(R.id.event_list);
        waitFor(() -> list.getAdapter() != null);
        return list;
    }

    @Test
    public void launcherShowsUpcomingAndPastTabs() throws Exception {
        ListView upcoming = eventList(0);
        TabLayout tabs = launcher.findViewById(R.id.sliding_tabs);
        assertEquals("Upcoming", tabs.getTabAt(0).getText());
        assertEquals("Past", tabs.getTabAt(1).getText());
        // The seed holds two upcoming events and one past event, and the asserted names are the
        // first of each.
        assertEquals(2, upcoming.getAdapter().getCount());
        assertEquals("Friday Night Speed Dating", ((Event) upcoming.getAdapter().getItem(0)).getEventName());

        ViewPager pager = launcher.findViewById(R.id.viewpager);
        final ListView past = pager.getChildAt(1).findViewById(R.id.event_list);
        waitFor(() -> past.getAdapter() != null);
        assertEquals(1, past.getAdapter().getCount());
        assertEquals("Summer Rooftop Social", ((Event) past.getAdapter().getItem(0)).getEventName());
    }

    @Test
    public void searchFieldNarrowsListByName() throws Exception {
        final ListView list = eventList(0);
        EditText search = ((ViewPager) launcher.findViewById(R.id.viewpager)).getChildAt(0).findViewById(R.id.event_search);
        // Upper-case "WINE" still matches "Wine Lovers Mixer", so the name search ignores case.
        // The count is awaited because the list narrows after the text changes, not at once.
        search.setText("WINE");
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("Wine Lovers Mixer", ((Event) list.getAdapter().getItem(0)).getEventName());
    }

    @Test
    public void tapOnEventOpensLoginForIt() throws Exception {
        ListView list = eventList(0);
        // Position 1 is the second upcoming event. Its id "2" and the whole Event object go to
        // LoginActivity as extras.
        list.performItemClick(null, 1, 1);
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("2", intent.getStringExtra("eventid"));
        assertEquals("Wine Lovers Mixer", ((Event) intent.getSerializableExtra("event_detail")).getEventName());
    }

    @Test
    public void noAnswerShowsInternetError() throws Exception {
        // The backend is stopped before the launcher is built, so the very first fetch fails and
        // the empty view gets the internet_error text.
        backend.stop();
        launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        final TextView empty = ((ViewPager) launcher.findViewById(R.id.viewpager)).getChildAt(0).findViewById(R.id.empty_view);
        waitFor(() -> empty.getText().length() > 0);
        assertEquals(launcher.getString(R.string.internet_error), empty.getText().toString());
    }

    @Test
    public void toolbarOpensCompanyProfile() {
        launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The profile button needs no fetch, so the intent is read straight after the click
        // without waiting.
        launcher.findViewById(R.id.company_profile_button).performClick();
        assertEquals(CompanyProfileActivity.class.getName(),
                shadowOf(launcher).getNextStartedActivity().getComponent().getClassName());
    }
}
