/*
 * Shows a menu of eight text items for the company profile and sends each tap to one destination:
 * another screen of the app, an external app or browser through an ACTION_VIEW intent, or an inner
 * AsyncTask that fetches a URL or text through QueryUtils before starting WebActivity or
 * AboutUsActivity. onCreate labels each item from string resources and registers the activity
 * itself as the one click listener, so onClick tells the items apart by view id. For the Facebook,
 * Instagram and YouTube items, isAppInstalled decides between an app link and a fallback. Each
 * task runs its fetch on a worker thread and starts the next screen from onPostExecute on the main
 * thread.
 */
package com.telbeno.android.datingapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class CompanyProfileActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * These are held as fields only so onCreate can set text and listener on them; onClick
     * identifies the tapped item by v.getId(), not by these references.
     */
    TextView promotion, photos, website, facebook, youtube, instagram, about_us, videos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_profile);

        // setting title
        TextView toolbarTitle = findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getResources().getString(R.string.manifest_company_profile));

        // setting up back button handler
        ImageButton backButton = findViewById(R.id.back_button);
        // Calls onBackPressed so this button behaves the same as the system Back key.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        promotion = (TextView) findViewById(R.id.company_promotion_menu_item);
        promotion.setText(getResources().getString(R.string.promotion));
        // Each item gets this activity as its listener, so a new menu item also needs a matching
        // case in onClick or a tap on it does nothing.
        promotion.setOnClickListener(this);

        photos = (TextView) findViewById(R.id.company_photos_menu_item);
        photos.setText(getResources().getString(R.string.photos));
        photos.setOnClickListener(this);

        website = (TextView) findViewById(R.id.company_website_menu_item);
        website.setText(getResources().getString(R.string.website));
        website.setOnClickListener(this);

        facebook = (TextView) findViewById(R.id.company_facebook_menu_item);
        facebook.setText(getResources().getString(R.string.facebook));
        facebook.setOnClickListener(this);

        youtube = (TextView) findViewById(R.id.company_youtube_menu_item);
        youtube.setText(getResources().getString(R.string.youtube));
        youtube.setOnClickListener(this);

        instagram = (TextView) findViewById(R.id.company_instagram_menu_item);
        instagram.setText(getResources().getString(R.string.instagram));
        instagram.setOnClickListener(this);

        about_us = (TextView) findViewById(R.id.company_about_us_menu_item);
        about_us.setText(getResources().getString(R.string.about_us));
        about_us.setOnClickListener(this);

        videos = (TextView) findViewById(R.id.company_videos_menu_item);
        videos.setText(getResources().getString(R.string.videos));
        videos.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Created on every tap but used only by the Instagram and YouTube fallbacks, which hand it
        // to WebAsyncTask to be started after the fetch returns.
        Intent intent = new Intent(this, WebActivity.class);
        switch (v.getId()) {
            case R.id.company_about_us_menu_item:
                // The task starts AboutUsActivity once the fetch has finished.
                ContactUsAsyncTask contactUsAsyncTask = new ContactUsAsyncTask();
                // execute returns at once, so onClick finishes before the about-us data arrives.
                contactUsAsyncTask.execute();
                break;

            case R.id.company_facebook_menu_item:

                // With the package missing, the page opens in whatever app handles https links,
                // usually a browser.
                if (isAppInstalled(getApplicationContext(), "com.facebook.katana")) {

                    PackageManager packageManager = this.getPackageManager();
                    // getPackageInfo repeats the install check; if the package is gone by now,
                    // NameNotFoundException sends the user to the web page instead.
                    try {
                        int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
                        Intent fbintent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000000"));
                        startActivity(fbintent);
                    } catch (PackageManager.NameNotFoundException e) {
                        Intent fbintent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplecompany"));
                        startActivity(fbintent);
                    }
                } else {
                    Intent fbintent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/examplecompany"));
                    startActivity(fbintent);
                }
                break;

            case R.id.company_instagram_menu_item:
                if (isAppInstalled(getApplicationContext(), "com.instagram.android")) {
                    Intent insta = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("instagram://user?username=".concat("examplecompany")));
                    startActivity(insta);
                } else {
                    // The task fills the "url" extra and starts the intent once the fetch returns.
                    // The key must match one that QueryUtils.getWebData accepts.
                    WebAsyncTask webAsyncTask = new WebAsyncTask(intent);
                    // The task holds this same Intent object, so this extra, added after
                    // construction but before execute, is still on the intent when onPostExecute
                    // adds "url" and starts WebActivity.
                    intent.putExtra("url_name", getResources().getString(R.string.instagram));
                    webAsyncTask.execute(
                            "instagram"
                    );
                }
                break;

            case R.id.company_photos_menu_item:
                Intent photosIntent = new Intent(this, PhotosActivity.class);
                startActivity(photosIntent);
                break;

            case R.id.company_promotion_menu_item:
                Intent intent1 = new Intent(this, CompanyPromotionActivity.class);
                startActivity(intent1);
                break;

            case R.id.company_videos_menu_item:
                // Check for Internet Connection
                ConnectivityManager conMgrForVideos = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
                // getActiveNetworkInfo returns null when no network is active, so the null check
                // must come first.
                NetworkInfo netInfoForVideos = conMgrForVideos.getActiveNetworkInfo();
                boolean hasInternetForVideos = false;
                // A network that is still connecting counts as online here.
                if (netInfoForVideos != null && netInfoForVideos.isConnectedOrConnecting()) {
                    hasInternetForVideos = true;
                }
                if (hasInternetForVideos) {
                    Intent videoIntent = new Intent(this, VideoActivity.class);
                    startActivity(videoIntent);
                } else {
                    AlertDialog.Builder build1 = new AlertDialog.Builder(this);
                    // Not cancelable, so Back or an outside tap does not close it; only the OK
                    // button, whose handler cancels the dialog, does.
                    build1.setCancelable(false);
                    build1.setMessage(getResources().getString(R.string.internet_error));
                    build1.setPositiveButton(getResources().getString(R.string.ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    AlertDialog alert11 = build1.create();
                    alert11.show();
                }
                break;

            case R.id.company_website_menu_item:
                // Only the language "zh" gets the root site; any other language, English included,
                // gets the English path with lang=en.
                if (LocaleHelper.getLanguage(this).equals("zh")) {
                    Intent intentWebsiteHK = new Intent(Intent.ACTION_VIEW, Uri.parse("http://examplecompany.example/"));
                    startActivity(intentWebsiteHK);
                } else {
                    Intent intentWebsite = new Intent(Intent.ACTION_VIEW, Uri.parse("http://examplecompany.example/en/?lang=en"));
                    startActivity(intentWebsite);
                }
                break;

            case R.id.company_youtube_menu_item:
                // Opens the YouTube channel in the app if it is installed
                if (isAppInstalled(getApplicationContext(), "com.google.android.youtube")) {
                    // This is a plain http link; the system picks the handler, which with the
                    // YouTube app installed is normally that app.
                    Intent vidIntent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://www.youtube.com/user/ExampleCompany"));

                    startActivity(vidIntent);
                } else {
                    // Same path as the Instagram fallback: the label goes in "url_name" and the
                    // fetched URL for the key "youtube" goes in "url".
                    WebAsyncTask webAsyncTask = new WebAsyncTask(intent);
                    intent.putExtra("url_name", getResources().getString(R.string.youtube));
                    webAsyncTask.execute(
                            "youtube"
                    );
                }
                break;
        }
    }

    /**
     * Asks the package manager for the application info of packageName with no flags; any result
     * means installed, NameNotFoundException means not. Example: with "com.instagram.android"
     * absent this returns false and the Instagram item takes the WebAsyncTask path.
     */
    boolean isAppInstalled(Context context, String packageName) {
        boolean installed;
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * Fetches the URL for the key given as the first parameter and shows a spinner until the fetch
     * returns, then starts the given intent with the URL as its "url" extra. Exactly one key is
     * expected, because only strings[0] is read.
     */
    class WebAsyncTask extends AsyncTask<String, Void, String> {

        /**
         * Made fresh in onPreExecute, so each task, and so each tap, gets its own dialog.
         */
        private ProgressDialog progress;
        /**
         * The caller's own Intent, not a copy; extras the caller adds after construction travel
         * with it.
         */
        private Intent intent;

        WebAsyncTask(Intent intent) {
            this.intent = intent;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Built with the activity as context, because a dialog needs an activity window to
            // show in.
            progress = new ProgressDialog(CompanyProfileActivity.this);
            progress.setMessage("Loading...");
            progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progress.setIndeterminate(true);
            // Not cancelable, so Back cannot hide the spinner while the fetch runs.
            progress.setCancelable(false);
            progress.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            Log.v("urlkey", strings[0]);
            // fetch the url for the given key
            Config.API_CONTEXT = CompanyProfileActivity.this;
            // Blocks only this worker thread until QueryUtils returns; the main thread stays free,
            // so the spinner keeps turning.
            String urlStr = QueryUtils.getWebData(strings[0]);
            progress.dismiss();
            return urlStr;
        }

        @Override
        protected void onPostExecute(String url) {
            // Null when there is no URL for the key or the fetch failed.
            Log.v("urlurl", String.valueOf(url));
            // A null url is still put, so WebActivity gets the "url" key with no value rather than
            // no key at all.
            intent.putExtra("url", url);
            // The inner class is not static, so this call goes to the enclosing activity's
            // startActivity.
            startActivity(intent);
        }
    }

    /**
     * Fetches the about-us data and shows QueryUtils' progress dialog while it loads, then opens
     * AboutUsActivity with it.
     */
    class ContactUsAsyncTask extends AsyncTask<Void, Void, String> {

        private ProgressDialog progress;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // progress starts null for every new task and onPreExecute runs once per execute, so
            // the first branch is the one taken.
            if (progress == null) {
                progress = QueryUtils.createProgressDialog(CompanyProfileActivity.this);
                progress.show();
            } else {
                progress.show();
            }
        }

        @Override
        protected String doInBackground(Void... voids) {
            Log.v("urlkey", "something");
            // fetch the about-us data
            String urlStr = QueryUtils.getContactUsWebData();
            progress.dismiss();
            return urlStr;
        }

        @Override
        protected void onPostExecute(String aboutUsUrl) {
            // A null result becomes "" so the log call and the extra always get a string.
            if (aboutUsUrl == null) {
                aboutUsUrl = "";
            }
            Log.v("urlurl", aboutUsUrl);
            Intent aboutActivity = new Intent(CompanyProfileActivity.this, AboutUsActivity.class);
            // AboutUsActivity receives the fetched text, or "" when the fetch gave null, under the
            // "about" key.
            aboutActivity.putExtra("about", aboutUsUrl);
            startActivity(aboutActivity);
        }
    }
}
