/*
 * Holds one album's id, name and image value as strings, set once by the constructor and read
 * through the getters; the fields are package-visible and not final.
 */
package com.telbeno.android.datingapp;

public class Album {
    String mAlbumId;
    String mAlbumName;
    String mAlbumImage;

    public Album (String albumId, String albumName, String albumImage){
        mAlbumId = albumId;
        mAlbumName = albumName;
        mAlbumImage = albumImage;
    }

    public String getAlbumId() {
        return mAlbumId;
    }

    public String getAlbumName() {
        return mAlbumName;
    }

    public String getAlbumImage() {
        return mAlbumImage;
    }
}
