/*
 * Robolectric tests that tap each item of the company profile menu and follow the intent it fires
 * into the screen it opens. The data comes from the backend that BackendTestBase starts from the
 * default seed, so the counts and strings asserted here match that seed. Some items fire at once
 * and are read with tap. Others fetch first and are read with tapAndWait. Failure paths are made
 * by stopping the backend, swapping in a reduced seed, using slowServer, or clearing the active
 * network.
 */
package com.telbeno.android.datingapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import backend.BackendStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CompanyProfileTest extends BackendTestBase {

    private CompanyProfileActivity profile;

    @Before
    public void openProfile() {
        // A fresh profile screen is built for every test, after BackendTestBase's @Before has
        // already pointed QueryUtils at the running backend.
        profile = Robolectric.buildActivity(CompanyProfileActivity.class).setup().get();
    }

    /** Taps a menu item and returns the intent it fires. */
    private Intent tap(int item) {
        profile.findViewById(item).performClick();
        return shadowOf(profile).getNextStartedActivity();
    }

    /** Taps a menu item that fetches first and returns the intent it fires once the fetch ends. */
    private Intent tapAndWait(int item) throws Exception {
        profile.findViewById(item).performClick();
        // The wait only peeks, so the started intent stays queued and the following
        // getNextStartedActivity still returns it.
        waitFor(() -> shadowOf(profile).peekNextStartedActivity() != null);
        return shadowOf(profile).getNextStartedActivity();
    }

    private <T extends Activity> T openFrom(Class<T> screen, Intent intent) {
        // Checking the target class first makes a wrong menu wiring fail with both class names,
        // rather than building the wrong screen from the intent.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void promotionsSlideByTheirDurations() throws Exception {
        Intent intent = tap(R.id.company_promotion_menu_item);
        // The clock starts before the screen is built, so the measured time covers at least the
        // whole time the first promotion is shown.
        long start = System.currentTimeMillis();
        ActivityController<CompanyPromotionActivity> controller = Robolectric.buildActivity(CompanyPromotionActivity.class, intent).setup();
        CompanyPromotionActivity screen = controller.get();
        final ViewPager pager = screen.findViewById(R.id.promotion_view_pager);
        // The adapter is set only after the promotions arrive, so counts are read after this wait.
        waitFor(() -> pager.getAdapter() != null);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, ((TabLayout) screen.findViewById(R.id.tab_dots)).getTabCount());
        assertEquals(0, pager.getCurrentItem());
        // waitFor polls the main looper for up to ten seconds, so the slide timer gets to run
        // while the test waits.
        waitFor(() -> pager.getCurrentItem() == 1);
        // the first promotion stays for at least its 2 seconds, then the next one shows
        long shown = System.currentTimeMillis() - start;
        assertTrue("shown " + shown + " ms", shown >= 2000);

        // hidden, the slides stop; shown again, they go on
        controller.pause().stop();
        // For 3.5 seconds, longer than the 2-second slide, the looper keeps running while the
        // screen is stopped, and the page must stay at index 1 throughout.
        for (long end = System.currentTimeMillis() + 3500; System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(1, pager.getCurrentItem());
        }
        controller.restart().resume();
        // After index 1 the next slide is index 0, so with two promotions the pager wraps around
        // to the first.
        waitFor(() -> pager.getCurrentItem() == 0);
        screen.onBackPressed();

        // opened again, the slides start over from the first
        screen = openFrom(CompanyPromotionActivity.class, tap(R.id.company_promotion_menu_item));
        assertEquals(0, ((ViewPager) screen.findViewById(R.id.promotion_view_pager)).getCurrentItem());
        screen.onBackPressed();
    }

    @Test
    public void promotionErrorOrNoAnswerIsShownAndClosesTheScreen() throws Exception {
        // The backend is rebuilt from the default seed minus every "promotion|" line, so the fetch
        // succeeds but returns no promotions.
        backend.stop();
        List<String> noPromotions = new ArrayList<>();
        for (String line : Files.readAllLines(Paths.get(BackendStub.DEFAULT_SEED))) {
            if (!line.startsWith("promotion|")) {
                noPromotions.add(line);
            }
        }
        File seed = File.createTempFile("seed", ".txt");
        Files.write(seed.toPath(), noPromotions);
        backend = BackendStub.start(0, seed.getPath());
        // The new backend listens on a newly chosen free port, so the property must be set again.
        System.setProperty(QueryUtils.BACKEND_PROPERTY, "http://127.0.0.1:" + backend.getPort());

        final CompanyPromotionActivity screen = openFrom(CompanyPromotionActivity.class, tap(R.id.company_promotion_menu_item));
        // An empty promotion list gives this message rather than the network error, and the screen
        // then finishes by itself.
        assertEquals("There are no promotions at the moment.", dialogMessage());
        waitFor(screen::isFinishing);

        // With the backend stopped the request fails, which gives the internet_error message
        // instead.
        backend.stop();
        final CompanyPromotionActivity offline = openFrom(CompanyPromotionActivity.class, tap(R.id.company_promotion_menu_item));
        assertEquals(offline.getString(R.string.internet_error), dialogMessage());
        waitFor(offline::isFinishing);

        // the screen is up while the server is slow to answer
        ServerSocket slow = slowServer();
        // While the slow server holds the request, no message dialog shows yet; dialogMessage also
        // returns null while a progress dialog is up.
        final CompanyPromotionActivity waiting = openFrom(CompanyPromotionActivity.class, tap(R.id.company_promotion_menu_item));
        assertNull(dialogMessage());
        // Closing the socket makes the pending request fail, and the error message then appears.
        slow.close();
        waitFor(() -> waiting.getString(R.string.internet_error).equals(dialogMessage()));
    }

    @Test
    public void photosListAlbumsThenAnAlbumsPhotos() throws Exception {
        PhotosActivity albums = openFrom(PhotosActivity.class, tap(R.id.company_photos_menu_item));
        final ListView list = albums.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        // The seed holds two albums. Tapping the first one passes its id "1" and its name as the
        // next screen's title.
        assertEquals(2, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);

        Intent intent = shadowOf(albums).getNextStartedActivity();
        assertEquals("1", intent.getStringExtra("album_id"));
        AlbumImagesActivity photos = openFrom(AlbumImagesActivity.class, intent);
        assertEquals("Summer Rooftop Social", ((TextView) photos.findViewById(R.id.toolbar_title)).getText().toString());
        final GridView grid = photos.findViewById(R.id.photo_grid);
        // The grid's adapter items are the photo URL strings, and the first album has three of
        // them.
        waitFor(() -> grid.getAdapter().getCount() == 3);
        assertEquals("http://eventhost.example/api/images/album1/photo1.jpg", grid.getAdapter().getItem(0));
    }

    @Test
    public void videosListAndOpenTheTappedOneButNotOffline() throws Exception {
        VideoActivity videos = openFrom(VideoActivity.class, tap(R.id.company_videos_menu_item));
        final ListView list = videos.findViewById(R.id.list);
        waitFor(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 is the second of the two seeded videos, and its URL becomes the data of the
        // started intent.
        list.performItemClick(null, 1, 1);
        assertEquals("https://www.youtube.com/watch?v=example2", shadowOf(videos).getNextStartedActivity().getDataString());

        ConnectivityManager cm = (ConnectivityManager) profile.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the tap starts nothing and shows internet_error right away, so
        // the videos item checks connectivity before opening the list.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertNull(tap(R.id.company_videos_menu_item));
        assertEquals(profile.getString(R.string.internet_error), dialogMessage());
    }

    @Test
    public void aboutUsShowsTheCompanyAndSendsFeedback() throws Exception {
        // About Us fetches the company info before it opens, hence the wait for the intent.
        AboutUsActivity about = openFrom(AboutUsActivity.class, tapAndWait(R.id.company_about_us_menu_item));
        assertEquals("Example Company Ltd.", ((TextView) about.findViewById(R.id.company_info_company_text)).getText().toString());

        // The two arrays pair up by index: each value goes into the form field at the same
        // position.
        int[] fields = {R.id.query_form_name, R.id.query_form_phone, R.id.query_form_email, R.id.query_form_title, R.id.query_form_message};
        String[] values = {"Ann", "91112222", "ann@example.com", "Next event", "When is it?"};
        for (int i = 0; i < fields.length; i++) {
            ((EditText) about.findViewById(fields[i])).setText(values[i]);
        }
        about.findViewById(R.id.query_form_button).performClick();
        // dialogMessage is null while only the progress dialog shows, so this waits for the reply
        // dialog.
        waitFor(() -> dialogMessage() != null);
        // The reply quotes the sent name, title and email. Afterwards the message field is emptied
        // for the next query.
        assertEquals("Thank you, Ann. We received your message \"Next event\" (Contact us) and will reply to ann@example.com.", dialogMessage());
        assertEquals("", ((EditText) about.findViewById(R.id.query_form_message)).getText().toString());
    }

    @Test
    @Config(qualifiers = "zh")
    public void aboutUsInChineseReadsTheCKeys() throws Exception {
        // Under the zh qualifier, the same fetch fills the company text with its Chinese value.
        AboutUsActivity about = openFrom(AboutUsActivity.class, tapAndWait(R.id.company_about_us_menu_item));
        assertEquals("示例有限公司", ((TextView) about.findViewById(R.id.company_info_company_text)).getText().toString());
    }

    @Test
    public void linksOpenBrowserOrWebActivityWithTheFetchedUrl() throws Exception {
        // Website and Facebook fire their intent at once with the URL as data. Instagram and
        // YouTube fire only after a fetch, so they need tapAndWait.
        assertEquals("http://examplecompany.example/en/?lang=en", tap(R.id.company_website_menu_item).getDataString());
        assertEquals("https://www.facebook.com/examplecompany", tap(R.id.company_facebook_menu_item).getDataString());

        WebActivity web = openFrom(WebActivity.class, tapAndWait(R.id.company_instagram_menu_item));
        assertEquals("Instagram", ((TextView) web.findViewById(R.id.toolbar_title)).getText().toString());
        // Instagram opens inside the app: the fetched URL is loaded into WebActivity's WebView
        // under the "Instagram" title.
        assertEquals("https://www.instagram.com/examplecompany/", shadowOf((WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());

        Intent youtube = tapAndWait(R.id.company_youtube_menu_item);
        // YouTube passes its fetched URL as the "url" extra instead of as intent data.
        assertEquals("https://www.youtube.com/user/ExampleCompany", youtube.getStringExtra("url"));
    }

    @Test
    public void aboutUsAndLinksShowTheSpinnerWhileTheServerIsSlow() throws Exception {
        // The slow server accepts the request and never answers. The spinner therefore stays up
        // and no intent fires until the socket is closed.
        ServerSocket slow = slowServer();
        profile.findViewById(R.id.company_about_us_menu_item).performClick();
        assertTrue(progressShows());
        assertNull(shadowOf(profile).getNextStartedActivity());
        slow.close();
        waitFor(() -> shadowOf(profile).peekNextStartedActivity() != null);
        // Once the request fails, About Us still opens.
        assertEquals(AboutUsActivity.class.getName(), shadowOf(profile).getNextStartedActivity().getComponent().getClassName());

        slow = slowServer();
        profile.findViewById(R.id.company_youtube_menu_item).performClick();
        assertTrue(progressShows());
        assertNull(shadowOf(profile).getNextStartedActivity());
        slow.close();
        waitFor(() -> shadowOf(profile).peekNextStartedActivity() != null);
        // A failed YouTube fetch still fires its intent, but with no "url" extra.
        assertNull(shadowOf(profile).getNextStartedActivity().getStringExtra("url"));
    }
}
