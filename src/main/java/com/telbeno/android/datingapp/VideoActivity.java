/*
 * Lists videos fetched in the background and opens a tapped one with an ACTION_VIEW intent on its
 * URL. onCreate sets the toolbar title, the back button and the tap handler, then starts
 * VideosAsyncTask. The task shows a progress dialog on the main thread, calls
 * QueryUtils.fetchVideos off it, and hands the returned maps to a SimpleAdapter. Each map becomes
 * one two-line row.
 */
package com.telbeno.android.datingapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

/**
 * Lists the company's videos by name and URL. A tap opens the video in the app or browser that
 * handles its URL.
 */
public class VideoActivity extends AppCompatActivity {

    ListView videoList;
    TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getResources().getString(R.string.videos));

        ImageButton backButton = (ImageButton) findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        videoList = (ListView) findViewById(R.id.list);
        emptyView = (TextView) findViewById(R.id.empty_view);
        videoList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Each row's item is the fetched map at that position, as SimpleAdapter hands back
                // its data entries. Its "video_url" value becomes the intent's data, so with two
                // videos a tap on position 1 opens the second video's URL.
                Map<?, ?> video = (Map<?, ?>) parent.getItemAtPosition(position);
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((String) video.get("video_url"))));
            }
        });

        // The fetch runs on every onCreate, so a recreated screen fetches again. Until it ends no
        // adapter is set and the list has no rows to tap.
        new VideosAsyncTask().execute();
    }

    class VideosAsyncTask extends AsyncTask<Void, Void, List<Map<String, String>>> {

        /**
         * Created in onPreExecute and dismissed in onPostExecute, which both run on the main
         * thread in that order, so it is set whenever it is dismissed.
         */
        private ProgressDialog progress;

        @Override
        protected void onPreExecute() {
            progress = QueryUtils.createProgressDialog(VideoActivity.this);
            progress.show();
        }

        @Override
        protected List<Map<String, String>> doInBackground(Void... params) {
            // Runs off the main thread, and its returned list goes unchanged to onPostExecute.
            return QueryUtils.fetchVideos();
        }

        @Override
        protected void onPostExecute(List<Map<String, String>> videos) {
            progress.dismiss();
            // An empty result puts the internet_error text in the empty view.
            if (videos.isEmpty()) {
                emptyView.setText(getResources().getString(R.string.internet_error));
            }
            // The adapter is set even for an empty result. The keys video_name and video_url fill
            // text1 and text2 of each simple_list_item_2 row, in that order.
            videoList.setAdapter(new SimpleAdapter(VideoActivity.this, videos, android.R.layout.simple_list_item_2,
                    new String[]{"video_name", "video_url"}, new int[]{android.R.id.text1, android.R.id.text2}));
        }
    }
}
