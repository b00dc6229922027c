/*
 * Holds the app's shared settings: endpoint URLs, each built by appending a script name to
 * FEVER_DOMAIN; the parameter names sent with requests; the keys for values passed between screens
 * in a Bundle; and dialog delays. Most members are compile-time constants. API_CONTEXT and
 * API_ERROR are mutable statics shared across the whole app.
 */
package com.telbeno.android.datingapp;

import android.content.Context;

public class Config {

    /**
     * Static, and written by screens before JSON parsing, as CompanyPromotionActivity does. It
     * stays null until the first write and then keeps the last activity written until the next
     * one.
     */
    public static Context API_CONTEXT = null;

    // All API endpoint urls

    public static final String FEVER_DOMAIN = "https://app-backend.example/api/";

    public static final String APP_VERSION = "AV1.0";

    /**
     * Not final, so any code may replace this message at runtime and every later reader sees the
     * change.
     */
    public static String API_ERROR = "Some error occured. Try again.";

    /**
     * Built only from constants, so each URL is itself a compile-time constant; changing
     * FEVER_DOMAIN moves every endpoint at once.
     */
    public static final String FEVER_SIGN_IN_URL = FEVER_DOMAIN + "login.php";

    public static final String FEVER_SIGN_UP_URL = FEVER_DOMAIN + "add_password.php";

    public static final String FEVER_UPCOMING_EVENT_URL = FEVER_DOMAIN + "get_events_upcoming.php";

    public static final String FEVER_PROMOTION_URL = FEVER_DOMAIN + "promotion.php";

    public static final String FEVER_PAST_EVENT_URL = FEVER_DOMAIN + "get_events_past.php";

    public static final String FEVER_ALL_PARTICIPANT_URL = FEVER_DOMAIN + "get_participant.php";

    public static final String FEVER_GENDER_FILTER_PARTICIPANT_URL = FEVER_DOMAIN + "get_participant_short.php";

    public static final String FEVER_WEB_DETAILS_URL = FEVER_DOMAIN + "generalpurpose.php";

    public static final String FEVER_GET_PARTICIPANT_MATCHING_RESULT_URL = FEVER_DOMAIN + "get_matching.php";

    public static final String FEVER_GET_PARTICIPANT_STATISTICS_URL = FEVER_DOMAIN + "get_statistics.php";

    public static final String FEVER_UPDATE_PARTICIPANT_NOTES_URL = FEVER_DOMAIN + "add_tick.php";

    public static final String FEVER_GET_MOBILE_STATUS_URL = FEVER_DOMAIN + "get_status.php";

    public static final String FEVER_NOTES_URL = FEVER_DOMAIN + "get_event_notes.php";

    public static final String FEVER_COMMENT_URL = FEVER_DOMAIN + "comments.php";

    public static final String FEVER_ALBUM_URL = FEVER_DOMAIN + "get_album.php";

    public static final String FEVER_ALBUM_PHOTOS_URL = FEVER_DOMAIN + "get_album_photos.php";

    public static final String FEVER_ADD_ONLY_NOTES_URL = FEVER_DOMAIN + "add_only_notes.php";

    public static final String FEVER_VIDEOS_URL = FEVER_DOMAIN + "videos.php";

    public static final String FEVER_VERSION_CHECK_URL = FEVER_DOMAIN + "check_version.php";

    public static final String FEVER_QUERY_FORM_URL = FEVER_DOMAIN + "feedback.php";

    public static final String KEY_PHONE = "mobile";

    public static final String KEY_PASSWORD = "password";

    public static final String KEY_GENDER = "gender";

    public static final String KEY_VERSION = "version_name";

    public static final String KEY_EVENT_ID = "event_id";

    public static final String KEY_QUERY_NAME = "feedback_name";

    public static final String KEY_QUERY_EMAIL = "feedback_email";

    public static final String KEY_QUERY_PHONE = "feedback_phone";

    public static final String KEY_QUERY_MESSAGE = "feedback_msg";

    public static final String KEY_QUERY_TITLE = "feedback_title";

    public static final String KEY_PARTICIPANT_ID = "participant_id";

    public static final String KEY_PARTICIPANT_ATTENDANCE = "participantAttendance";

    public static final String KEY_COMMENT = "participant_comment";

    public static final String BUNDLE_KEY_URL = "url";

    public static final String BUNDLE_KEY_URL_NAME = "url_name";

    public static final String BUNDLE_KEY_PARTICIPANT_ID = "participantid";

    /**
     * Same string as KEY_GENDER, just as KEY_ALBUM_ID and BUNDLE_KEY_ALBUM_ID share "album_id";
     * each pair can still be changed on its own.
     */
    public static final String BUNDLE_KEY_GENDER = "gender";

    public static final String BUNDLE_KEY_EVENT_ID = "eventid";

    public static final String KEY_ALBUM_ID = "album_id";

    public static final String BUNDLE_KEY_ALBUM_ID = "album_id";

    /**
     * Milliseconds; CompanyPromotionActivity waits this long before dismissing its error dialog
     * and finishing.
     */
    public static final int ALERT_DIALOG_TIMER = 2000;

    public static final int ALERT_DIALOG_TIMER_ONE = 1000;
}
