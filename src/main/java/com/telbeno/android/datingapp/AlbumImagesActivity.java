/*
 * Shows the photos of one album in a grid, using the "album_id" extra to request the photo list
 * and "album_name" as the toolbar title. onCreate checks connectivity first. When online it starts
 * AlbumPhotosAsyncTask; otherwise it shows an offline notice that a Timer closes after
 * Config.ALERT_DIALOG_TIMER milliseconds, and no request is made. The task shows a progress dialog
 * and fetches a list of photo strings through QueryUtils.fetchPhotosData. On completion it refills
 * the shared PhotoAdapter and appends the results to allPhotos.
 */
package com.telbeno.android.datingapp;

import android.app.ProgressDialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AlbumImagesActivity extends AppCompatActivity {

    PhotoAdapter mAdapter;
    String album_id;
    String album_name;
    /**
     * Collects every photo string received; unlike the adapter it is never cleared here, so it
     * only grows.
     */
    ArrayList<String> allPhotos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_album_images);

        ImageButton backButton = (ImageButton) findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        allPhotos = new ArrayList<>();

        album_id = getIntent().getStringExtra("album_id");
        album_name = getIntent().getStringExtra("album_name");

        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(album_name);

        GridView photoGrid = (GridView) findViewById(R.id.photo_grid);
        // The adapter starts empty and is attached at the end of onCreate; results reach it later
        // in onPostExecute on the UI thread, so attaching after starting the task changes nothing.
        mAdapter = new PhotoAdapter(this, new ArrayList<String>());

        ConnectivityManager cm = (ConnectivityManager)
                getSystemService(CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // A null active network means no connection at all; a network that is still connecting
        // also counts as online here.
        boolean isConnected = activeNetwork != null
                && activeNetwork.isConnectedOrConnecting();

        if (isConnected) {
            AlbumPhotosAsyncTask task = new AlbumPhotosAsyncTask();
            task.execute();
        } else {
            final AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(true);
            builder.setMessage(getResources().getString(R.string.internet_error));
            final AlertDialog alert = builder.create();
            alert.show();
            // Close the offline notice automatically after two seconds
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    alert.dismiss();
                    timer.cancel();
                }
            }, Config.ALERT_DIALOG_TIMER);
        }

        photoGrid.setAdapter(mAdapter);
    }

    class AlbumPhotosAsyncTask extends AsyncTask<Void,Void,List<String>>{

        private ProgressDialog progress;
        @Override
        protected void onPreExecute() {
            if (progress == null) {
                progress = QueryUtils.createProgressDialog(AlbumImagesActivity.this);
                progress.show();
            }else progress.show();
        }

        @Override
        protected List<String> doInBackground(Void... params) {
            HashMap<String, String> map = new HashMap<>();
            // The album id from the intent extra is the only request parameter.
            map.put("album_id", album_id);

            List<String> photos = QueryUtils.fetchPhotosData("https://events.example/app/api/get_album_photos.php", map);
            progress.dismiss();
            return photos;
        }

        @Override
        protected void onPostExecute(List<String> photos) {
            progress.dismiss();
            // Clearing first means the grid shows only this fetch's photos, not those from an
            // earlier one.
            mAdapter.clear();

            // A null or empty result leaves the grid empty, since the adapter was already cleared
            // above.
            if (photos != null && !photos.isEmpty()) {
                allPhotos.addAll(photos);
                mAdapter.addAll(photos);

            }
        }
    }
}
