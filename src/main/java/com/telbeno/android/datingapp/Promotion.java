package com.telbeno.android.datingapp;

/**
 * <b>
 * Promotion Class
 * </b>
 * <P>
 * Model class for one promotion slide: the image URL and how many seconds it stays on screen.
 */
public class Promotion {

    private String mImage;
    private String mDuration;

    public Promotion(String image, String duration) {
        mImage = image;
        mDuration = duration;
    }

    public String getImage() {
        return mImage;
    }

    public String getDuration() {
        return mDuration;
    }
}
