/*
 * Shows a paged slider of promotions fetched from the backend and moves it on automatically, with
 * a delay set by each promotion. onCreate starts a PromotionAsyncTask. Its doInBackground returns
 * the raw JSON or "". Its onPostExecute, running on the main thread, either shows a timed error
 * dialog and closes the screen, or fills the ViewPager and starts the slider. The slider is a
 * loop: updateViewPager schedules a java.util.Timer, the timer posts Update to the main-thread
 * handler, and Update moves the page, recomputes duration and reschedules. currentPage and
 * NUM_PAGES are static, so every instance of this screen shares them, and the lifecycle callbacks
 * cancel or restart the timer.
 */
package com.telbeno.android.datingapp;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class CompanyPromotionActivity extends AppCompatActivity{
    /**
     * Filled once from the parsed response; both the pager adapter and Update read from it.
     */
    ArrayList<Promotion> promotions;
    /**
     * Set to the promotion count before the slider starts; Update wraps currentPage back to 0 when
     * it reaches this value.
     */
    private static int NUM_PAGES = 0;
    /**
     * Index of the next page Update will show; manual swipes also overwrite it through
     * onPageScrolled.
     */
    private static int currentPage = 0;
    Timer swipeTimer;
    /**
     * Delay in milliseconds, taken from a promotion's duration field multiplied by 1000.
     */
    int duration;
    /**
     * Created on the main thread in onPostExecute, so Update, though posted from the Timer thread,
     * runs on the main thread where views may be changed.
     */
    Handler handler;
    Runnable Update;
    PromotionAsyncTask promotionAsynctask;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_promotion);
        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getResources().getString(R.string.manifest_promotions));
        ImageButton back_nav = (ImageButton) findViewById(R.id.back_button);
        back_nav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        promotionAsynctask = new PromotionAsyncTask();

        promotions = new ArrayList<Promotion>();
        currentPage = 0; // static, so a screen opened again starts from the first slide
        // The promotions are shown from onPostExecute, once the fetch has finished.
        promotionAsynctask.execute();
    }
    /**
     * Schedules a fresh Timer whose task posts Update after duration/2 ms and then every
     * duration/2 ms; a duration of 4000 gives a first post after 2000 ms. Update cancels this
     * timer before calling back here, so normally each timer fires once before it is replaced.
     * handler, Update and duration must already be set, and only onPostExecute's success branch
     * sets them.
     */
    void updateViewPager()
    {

        swipeTimer = new Timer();
        swipeTimer.schedule(new TimerTask() {
            @Override
            public void run() {

                handler.post(Update);
                Log.v("timerdurationnew1",""+duration);

            }
        }, duration/2,duration/2);

    }
    class PromotionAsyncTask extends AsyncTask<Void, Void, String> {

        @Override
        protected String doInBackground(Void... voids) {
            String JsonResponse = QueryUtils.fetchPromotionImages();

            // Null and empty responses both become "", which onPostExecute treats as a connection
            // failure.
            if (JsonResponse != null) {
                if (!JsonResponse.isEmpty()) {
                    Log.v("Promotion ka data1", "Data Promotion ka");

                } else {
                    Log.v("Promotion ka data null1", "null gaya");
                    JsonResponse = "";
                }
            } else {
                Log.v("Promotion ka data null1", "null gaya");
                JsonResponse = "";
            }
            return JsonResponse;
        }

        @Override
        protected void onPostExecute(String JsonResponse) {
            // The user may have left the screen while the fetch ran
            if (isFinishing()) {
                return;
            }
            final ViewPager viewPager = (ViewPager) findViewById(R.id.promotion_view_pager);
            if (!JsonResponse.isEmpty()) {
                // A success value of "0" marks a server-side error, whose message is shown for
                // Config.ALERT_DIALOG_TIMER ms before the screen closes; any other value is
                // handled as success.
                String success = QueryUtils.extractPromotionsFromJsonSuccess(JsonResponse);
                Log.v("Promotionkadata aaya2", success);
                if (success.equals("0")) {
                    Config.API_CONTEXT = CompanyPromotionActivity.this;
                    String errorMessage = QueryUtils.extractPromotionsFromJsonError(JsonResponse);
                    Log.v("Promotionkadataaaya22", errorMessage);
                    AlertDialog.Builder builder = new AlertDialog.Builder(CompanyPromotionActivity.this);
                    // Not cancelable, so the dialog stays up until the timer dismisses it and
                    // finishes the activity.
                    builder.setCancelable(false);
                    builder.setMessage(errorMessage);
                    final AlertDialog alert = builder.create();
                    alert.show();
                    final Timer time = new Timer();
                    time.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            alert.dismiss();
                            time.cancel();
                            CompanyPromotionActivity.this.finish();
                        }
                    }, Config.ALERT_DIALOG_TIMER);
                } else {
                    Log.v("Promotionkadataaaya222",success);
                    Config.API_CONTEXT = CompanyPromotionActivity.this;
                    ArrayList<Promotion> fetchedPromotions = QueryUtils.extractPromotionsFromJson(JsonResponse);
                    promotions.addAll(fetchedPromotions);
                    viewPager.setAdapter(new PromotionPagerAdapter(CompanyPromotionActivity.this, promotions));

                    TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_dots);
                    tabLayout.setupWithViewPager(viewPager);
                    // With no promotions there is nothing to slide
                    if (promotions.isEmpty()) {
                        return;
                    }
//                    Constant to start automatic slider timer
                    NUM_PAGES = promotions.size();
                    // The first delay comes from the promotion at currentPage, which onCreate
                    // reset to 0; a duration of "5" gives 5000 ms. A non-numeric duration makes
                    // parseInt throw NumberFormatException.
                    duration = Integer.parseInt(promotions.get(currentPage).getDuration())*1000;
                    Log.v("timerduration",""+duration);
                    handler = new Handler();
                    Update = new Runnable() {
                        @Override
                        public void run() {
                            // Wraps after the last page so the slider loops; with 3 promotions the
                            // order is 0, 1, 2, 0.
                            if (currentPage == NUM_PAGES) {
                                currentPage = 0;


                            }
                            // Shows currentPage and then advances it, so currentPage-1 below is
                            // the page just shown.
                            viewPager.setCurrentItem(currentPage++, true);
                            // Both branches read the page just shown: when currentPage equals
                            // NUM_PAGES, index size()-1 is that same last page.
                            if(currentPage == NUM_PAGES)
                            {
                                duration = Integer.parseInt(promotions.get(promotions.size() - 1).getDuration()) * 1000;

                            }
                            else
                            {
                                duration = Integer.parseInt(promotions.get(currentPage-1).getDuration())*1000;
                            }
                            // The running timer is cancelled before a new one is made with the new
                            // duration, so one timer at a time drives the slider.
                            swipeTimer.cancel();

                            updateViewPager();
                            Log.v("timerdurationnew",""+duration);
                        }
                    };
                    updateViewPager();
                    viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                        @Override
                        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                            Log.v("Pagechange","1");
                            // Keeps the automatic slider in step with manual swipes, so the next
                            // automatic move starts from the page the user scrolled to.
                            currentPage = position;

                        }

                        @Override
                        public void onPageSelected(int position) {

                        }

                        @Override
                        public void onPageScrollStateChanged(int state) {

                        }
                    });


                }
            } else {
                Log.v("Promotion ka data2", "Data Promotion ka gharpe");

                AlertDialog.Builder builder = new AlertDialog.Builder(CompanyPromotionActivity.this);
                // Unlike the server-error dialog, the user can dismiss this one; the timer still
                // finishes the activity after Config.ALERT_DIALOG_TIMER ms.
                builder.setCancelable(true);
                builder.setMessage(getResources().getString(R.string.internet_error));
                final AlertDialog alert = builder.create();
                alert.show();
                final Timer time = new Timer();
                time.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        alert.dismiss();
                        time.cancel();
                        CompanyPromotionActivity.this.finish();
                    }
                }, Config.ALERT_DIALOG_TIMER);

            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The slider timer only exists once promotions were loaded
        if (swipeTimer != null) {
            swipeTimer.cancel();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the slider while the screen is hidden; onRestart starts it again
        if (swipeTimer != null) {
            swipeTimer.cancel();
            // Also drops an Update that has been posted but not yet run, which would otherwise
            // schedule a new timer while the screen is hidden.
            handler.removeCallbacks(Update);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (swipeTimer != null) {
            // Cancelling first keeps onRestart from leaving two timers running; updateViewPager
            // then resumes with the last computed duration.
            swipeTimer.cancel();
            updateViewPager();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A fetch still running shows nothing on a screen that is gone, and no slider runs on it
        promotionAsynctask.cancel(true);
        if (swipeTimer != null) {
            swipeTimer.cancel();
        }
    }
}
