/*
 * Holds one participant's matching data as strings. The constructor sets every field, and only
 * getters follow, so an object does not change after it is built. The empty-string defaults are
 * always replaced by the constructor arguments, including null if null is passed.
 */
package com.telbeno.android.datingapp;

/**
 * <b>
 * MatchingResult Class
 * </b>
 * <P>
 * Model class or object for the data of a participant in the matching result
 *
 */
public class MatchingResult {

    // participant detail as String name from the details fetched from the API

    private String mParticipantId = "";
    private String mParticipantFirstName = "";
    private String mParticipantLastName = "";
    private String mParticipantNotes = "";
    private String mParticipantAge = "";
    private String mParticipantGender = "";
    private String mParticipantPhone = "";
    private String mParticipantEmail = "";
    private String mTickMade = "";

    /**
     * Constructor of MatchingResult Class
     */
    public MatchingResult(String participantId, String participantFirstName, String participantLastName,
                          String participantAge, String phone, String email, String notes, String tickMade, String participantGender) {
        // The arguments come in a different order from the fields: age, phone, email, notes and
        // tick come before gender, which is last. Callers must follow the parameter order.
        mParticipantId = participantId;
        mParticipantFirstName = participantFirstName;
        mParticipantLastName = participantLastName;
        mParticipantAge = participantAge;
        mParticipantGender = participantGender;
        mParticipantPhone = phone;
        mParticipantEmail = email;
        mParticipantNotes = notes;
        mTickMade = tickMade;
    }

    public String getParticipantId() {
        return mParticipantId;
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

    public String getParticipantGender() {
        return mParticipantGender;
    }

    public String getParticipantAge() {
        return mParticipantAge;
    }

    public String getParticipantPhone() {
        return mParticipantPhone;
    }

    public String getParticipantEmail() {
        return mParticipantEmail;
    }

    public String getTickMade() {
        return mTickMade;
    }

}
