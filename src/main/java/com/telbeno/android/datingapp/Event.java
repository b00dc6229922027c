/*
 * Immutable holder for one event's details, all kept as strings exactly as given; it is
 * Serializable, so instances can be written with Java serialization.
 */
package com.telbeno.android.datingapp;

import java.io.Serializable;

public class Event implements Serializable{

    private String mEventId;
    private String mEventName;
    private String mDate;
    private String mTime;
    private String mWhere;
    private String mEndTime;
    private String mImage;

    /**
     * Arguments put endTime before where, unlike the field order, so callers must pass the end
     * time fifth and the place sixth; no value is checked or converted.
     */
    public Event(String eventId, String eventName, String date, String time, String endTime, String where,String image){
        mEventId = eventId;
        mEventName = eventName;
        mDate = date;
        mTime = time;
        mEndTime = endTime;
        mWhere = where;
        mImage = image;
    }

    public String getEventId(){
        return mEventId;
    }

    public String getEventName(){
        return mEventName;
    }

    public String getDate(){
        return mDate;
    }

    public String getTime(){
        return mTime;
    }

    public String getEndTime(){
        return mEndTime;
    }

    public String getWhere(){
        return mWhere;
    }

    public String getImage() {
        return mImage;
    }
}
