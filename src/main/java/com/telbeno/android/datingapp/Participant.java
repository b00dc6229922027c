/*
 * Holds one participant's details as strings, all set by a fourteen-argument constructor. Only the
 * notes and the check value can change afterwards, through their setters. The tick limit is kept
 * as text and parsed to an int each time getTickLimit is called.
 */
package com.telbeno.android.datingapp;

/**
 * <b>
 * Participant Class
 * </b>
 * <P>
 * Model class or object for the data of a participant
 *
 */
public class Participant {

    // participant detail as String name from the details fetched from the API

    private String mParticipantId = "";
    private String mParticipantUserName = "";
    private String mParticipantFirstName = "";
    private String mParticipantLastName = "";
    private String mParticipantNotes = "";
    private String mParticipantCheck = "";
    private String mParticipantGender = "";
    private String mParticipantPhone = "";
    private String mParticipantEmail = "";
    /**
     * Unlike the fields above, these start as null, but the constructor assigns every one of them.
     */
    private String mPhoneTick;
    private String mEmailTick;
    private String mAgeTick;
    private String mTickLimit;
    private String mParticipantAttendance;

    /**
     * Constructor of Participant Class
     */

    public Participant(String participantId, String participantUserName, String participantFirstName,
                       String participantLastName, String participantNotes, String participantCheck,
                       String participantGender, String participantPhone, String participantEmail,
                       String phoneTick, String emailTick, String ageTick, String tickLimit, String participantAttendance) {

        // Each argument is stored exactly as given, so a null argument leaves that field null.
        mParticipantId = participantId;
        mParticipantUserName = participantUserName;
        mParticipantFirstName = participantFirstName;
        mParticipantLastName = participantLastName;
        mParticipantNotes = participantNotes;
        mParticipantCheck = participantCheck;
        mParticipantGender = participantGender;
        mParticipantPhone = participantPhone;
        mParticipantEmail = participantEmail;
        mPhoneTick = phoneTick;
        mEmailTick = emailTick;
        mAgeTick = ageTick;
        mTickLimit = tickLimit;
        mParticipantAttendance = participantAttendance;

    }

    public String getParticipantId() {
        return mParticipantId;
    }

    public String getParticipantUserName() {
        return mParticipantUserName;
    }

    public String getParticipantFirstName() {
        return mParticipantFirstName;
    }

    public String getParticipantLastName() {
        return mParticipantLastName;
    }

    public String getParticipantNotes() {
        return mParticipantNotes;
    }

    public String getParticipantCheck() {
        return mParticipantCheck;
    }

    public String getParticipantGender() {
        return mParticipantGender;
    }

    public String getParticipantPhone() {
        return mParticipantPhone;
    }

    public String getParticipantEmail() {
        return mParticipantEmail;
    }

    public String getParticipantAttendance() {
        return mParticipantAttendance;
    }

    public String getPhoneTick() {
        return mPhoneTick;
    }

    public String getEmailTick() {
        return mEmailTick;
    }

    public String getAgeTick() {
        return mAgeTick;
    }

    /**
     * Replaces the notes in this object only.
     */
    public void setParticipantNotes(String note) {
        mParticipantNotes = note;
    }

    /**
     * Replaces the check value. The other fields stay fixed after construction.
     */
    public void setParticipantCheck(String check) {
        mParticipantCheck = check;
    }

    /**
     * Parses on every call: "3" gives 3. A null, empty or non-numeric limit makes Integer.parseInt
     * throw NumberFormatException.
     */
    public int getTickLimit() {
        return Integer.parseInt(mTickLimit);
    }
}
