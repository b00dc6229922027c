/*
 * Lists the company's photo albums and opens the photos of a tapped album. onCreate sets up the
 * toolbar, the back button and the list's tap handler. AlbumsAsyncTask then shows a spinner,
 * fetches the albums off the main thread, and installs an inline ArrayAdapter that draws each
 * album's name and cover image. The tap handler reads the Album from the list, so there are rows
 * to act on only after the task has set the adapter.
 */
package com.telbeno.android.datingapp;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Lists the company's albums. A tap opens AlbumImagesActivity with the album's "album_id" and
 * "album_name".
 */
public class PhotosActivity extends AppCompatActivity {

    ListView albumList;
    TextView emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);

        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getResources().getString(R.string.photos));

        ImageButton backButton = (ImageButton) findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        albumList = (ListView) findViewById(R.id.list);
        emptyView = (TextView) findViewById(R.id.empty_view);
        // The listener is set before the adapter exists; taps can only happen once rows are shown.
        albumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItemAtPosition reads from the ArrayAdapter set in onPostExecute, whose items
                // are Album objects, so the cast holds.
                Album album = (Album) parent.getItemAtPosition(position);
                Intent intent = new Intent(PhotosActivity.this, AlbumImagesActivity.class);
                // The album id is stored under the shared Config key, but the name uses the
                // literal "album_name", and AlbumImagesActivity has to read both under these keys.
                intent.putExtra(Config.BUNDLE_KEY_ALBUM_ID, album.getAlbumId());
                intent.putExtra("album_name", album.getAlbumName());
                startActivity(intent);
            }
        });

        new AlbumsAsyncTask().execute();
    }

    class AlbumsAsyncTask extends AsyncTask<Void, Void, List<Album>> {

        private ProgressDialog progress;

        @Override
        protected void onPreExecute() {
            progress = QueryUtils.createProgressDialog(PhotosActivity.this);
            progress.show();
        }

        @Override
        protected List<Album> doInBackground(Void... params) {
            // fetchAlbumData returns an empty list rather than null, so onPostExecute can call
            // isEmpty directly.
            return QueryUtils.fetchAlbumData();
        }

        @Override
        protected void onPostExecute(List<Album> albums) {
            progress.dismiss();
            // A failed request and a company with no albums both arrive as an empty list, so both
            // show internet_error; the empty adapter is still set below.
            if (albums.isEmpty()) {
                emptyView.setText(getResources().getString(R.string.internet_error));
            }
            // Resource id 0 is never used, because getView inflates album_item itself.
            albumList.setAdapter(new ArrayAdapter<Album>(PhotosActivity.this, 0, albums) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View itemView = convertView;
                    if (itemView == null) {
                        itemView = LayoutInflater.from(getContext()).inflate(R.layout.album_item, parent, false);
                    }
                    Album album = getItem(position);
                    ((TextView) itemView.findViewById(R.id.album_item_name)).setText(album.getAlbumName());
                    // Picasso loads the cover asynchronously. The placeholder fills the image
                    // while it loads and hides a recycled row's previous cover.
                    Picasso.with(getContext())
                            .load(album.getAlbumImage())
                            .placeholder(R.drawable.black_background)
                            .into((ImageView) itemView.findViewById(R.id.album_item_image));
                    return itemView;
                }
            });
        }
    }
}
