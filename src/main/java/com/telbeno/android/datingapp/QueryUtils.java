package com.telbeno.android.datingapp;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <b>
 * QueryUtils Class
 * </b>
 * <p>
 * Helper methods for requesting and receiving data from the API. Every request is a POST of the
 * given HashMap as form fields; the answers are read as JSON into the model classes.
 * <p>
 * A failed request gives what its callers test for: null, an empty list, "5", "0" or an error
 * message, as each method says.
 */
public final class QueryUtils {

    private static final String LOG_TAG = QueryUtils.class.getSimpleName();

    /**
     * System property that, when set (for example "http://127.0.0.1:8080"), sends every request to
     * that server, keeping the path of the URL. Unset, the URLs stay as written.
     */
    public static final String BACKEND_PROPERTY = "datingapp.backend";

    private QueryUtils() {
    }

    /**
     * Spinner dialog shown while a request runs. The user can't cancel it.
     */
    public static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog progress = new ProgressDialog(context);
        progress.setMessage(context.getResources().getString(R.string.loading));
        progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progress.setIndeterminate(true);
        progress.setCancelable(false);
        return progress;
    }

    /**
     * Returns the URL to request, pointed at the server of BACKEND_PROPERTY when it is set.
     */
    private static URL createUrl(String stringUrl) throws IOException {
        URL url = new URL(stringUrl);
        String backend = System.getProperty(BACKEND_PROPERTY);
        if (!TextUtils.isEmpty(backend)) {
            url = new URL(backend + url.getFile());
        }
        return url;
    }

    /**
     * Posts the params as form fields and returns the body of the answer, or null when the
     * request fails or the server answers with another code than 200.
     */
    private static String makeHttpRequest(String requestUrl, Map<String, String> params) {
        HttpURLConnection urlConnection = null;
        try {
            StringBuilder form = new StringBuilder();
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (form.length() > 0) {
                    form.append('&');
                }
                String value = entry.getValue() == null ? "" : entry.getValue();
                form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(value, "UTF-8"));
            }

            urlConnection = (HttpURLConnection) createUrl(requestUrl).openConnection();
            urlConnection.setReadTimeout(15000 /* milliseconds */);
            urlConnection.setConnectTimeout(10000 /* milliseconds */);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream outputStream = urlConnection.getOutputStream();
            outputStream.write(form.toString().getBytes(Charset.forName("UTF-8")));
            outputStream.close();

            if (urlConnection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.e(LOG_TAG, "Error response code: " + urlConnection.getResponseCode());
                return null;
            }
            return readFromStream(urlConnection.getInputStream());
        } catch (IOException e) {
            Log.e(LOG_TAG, "Problem with the request to " + requestUrl, e);
            return null;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    private static String readFromStream(InputStream inputStream) throws IOException {
        StringBuilder output = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, Charset.forName("UTF-8")));
        String line = reader.readLine();
        while (line != null) {
            if (output.length() > 0) {
                output.append('\n');
            }
            output.append(line);
            line = reader.readLine();
        }
        reader.close();
        return output.toString();
    }

    /**
     * The answer as a JSON object; an empty object when there is no answer or it isn't JSON.
     */
    private static JSONObject readJson(String jsonResponse) {
        if (!TextUtils.isEmpty(jsonResponse)) {
            try {
                return new JSONObject(jsonResponse);
            } catch (JSONException e) {
                Log.e(LOG_TAG, "Problem parsing the JSON results", e);
            }
        }
        return new JSONObject();
    }

    /**
     * The "post" array of a {"Success":"1","post":[...]} answer; empty for any other answer.
     */
    private static JSONArray readPost(String jsonResponse) {
        JSONObject baseJsonResponse = readJson(jsonResponse);
        JSONArray post = baseJsonResponse.optJSONArray("post");
        if (!baseJsonResponse.optString("Success", "0").equals("1") || post == null) {
            return new JSONArray();
        }
        return post;
    }

    /**
     * The message for a request that got no answer, in the language of Config.API_CONTEXT.
     */
    private static String noAnswerMessage() {
        if (Config.API_CONTEXT == null) {
            return Config.API_ERROR;
        }
        return Config.API_CONTEXT.getResources().getString(R.string.internet_error);
    }

    /**
     * The server's trimmed answer to the post, or the no-answer message.
     */
    private static String postForMessage(String requestUrl, HashMap<String, String> params) {
        String response = makeHttpRequest(requestUrl, params);
        return response == null ? noAnswerMessage() : response.trim();
    }

    /**
     * Events of the given list URL (upcoming or past); empty when the request fails.
     */
    public static List<Event> fetchEventData(String requestUrl) {
        List<Event> events = new ArrayList<>();
        JSONArray post = readPost(makeHttpRequest(requestUrl, new HashMap<String, String>()));
        for (int i = 0; i < post.length(); i++) {
            JSONObject event = post.optJSONObject(i);
            events.add(new Event(event.optString("event_id"), event.optString("event_name"),
                    event.optString("date"), event.optString("time"), event.optString("end_time"),
                    event.optString("where"), event.optString("image")));
        }
        return events;
    }

    /**
     * Asks whether the mobile number (params "mobile", "event_id") belongs to the event and has
     * a password. Returns the JSON answer, or null when the request fails.
     */
    public static String fetchMobileStatus(HashMap<String, String> params) {
        return makeHttpRequest(Config.FEVER_GET_MOBILE_STATUS_URL, params);
    }

    public static Boolean extractMobileStatusFromJson(String jsonResponse) {
        return readJson(jsonResponse).optString("status").equals("1");
    }

    public static boolean extractMobileRegisteredFromJson(String jsonResponse) {
        return readJson(jsonResponse).optString("registered").equals("1");
    }

    /**
     * The server's message for a refused number, or the no-answer message.
     */
    public static String extractMobileErrorFromJson(String jsonResponse) {
        String message = readJson(jsonResponse).optString("message");
        return message.isEmpty() ? noAnswerMessage() : message;
    }

    /**
     * Stores the password of a first login. "1" on success, the server's code on a refusal, and
     * "5" when the request fails.
     */
    public static String SignUp(HashMap<String, String> params) {
        String response = makeHttpRequest(Config.FEVER_SIGN_UP_URL, params);
        return response == null ? "5" : response.trim();
    }

    /**
     * The participant's data as JSON on success; a short code ("0" refused, "5" no answer)
     * otherwise.
     */
    public static String SignIn(HashMap<String, String> params) {
        String response = makeHttpRequest(Config.FEVER_SIGN_IN_URL, params);
        return response == null ? "5" : response.trim();
    }

    public static String getParticipantId(String signInData) {
        return readJson(signInData).optString("participant_id");
    }

    public static String getParticipantAttendance(String signInData) {
        return readJson(signInData).optString("attendance");
    }

    /**
     * Every participant of the event as seen by the participant of the params, with that
     * participant's notes and ticks; empty when the request fails.
     */
    public static List<Participant> extractParticipantData(HashMap<String, String> params, String requestUrl) {
        List<Participant> participants = new ArrayList<>();
        JSONArray post = readPost(makeHttpRequest(requestUrl, params));
        for (int i = 0; i < post.length(); i++) {
            JSONObject p = post.optJSONObject(i);
            participants.add(new Participant(p.optString("participant_id"), p.optString("username"),
                    p.optString("first_name"), p.optString("last_name"), p.optString("notes"),
                    p.optString("tick", "0"), p.optString("gender"), p.optString("mobile"),
                    p.optString("email"), p.optString("phone_tick", "0"), p.optString("email_tick", "0"),
                    p.optString("age_tick", "0"), p.optString("tick_limit", "0"), p.optString("attendance")));
        }
        return participants;
    }

    /**
     * Stores one note. Empty on success, else the message to show.
     */
    public static String submitParticipantNote(HashMap<String, String> params, String requestUrl) {
        return postForMessage(requestUrl, params);
    }

    /**
     * Stores the ticks, notes and share choices. "1" on success, else the message to show.
     */
    public static String submitParticipantNotes(HashMap<String, String> params, String requestUrl) {
        return postForMessage(requestUrl, params);
    }

    /**
     * The participant's comment and the admin's reply as JSON, or null when the request fails.
     */
    public static String getComment(HashMap<String, String> params, String requestUrl) {
        return makeHttpRequest(requestUrl, params);
    }

    public static String extractCommentFromJson(String jsonResponse) {
        return readJson(jsonResponse).optString("comment");
    }

    /**
     * The admin's reply, or null when there is none.
     */
    public static String extractCommentReplyFromJson(String jsonResponse) {
        String reply = readJson(jsonResponse).optString("reply");
        return reply.isEmpty() ? null : reply;
    }

    /**
     * Stores the comment and returns the server's message.
     */
    public static String submitComment(HashMap<String, String> params, String requestUrl, Context context) {
        String response = makeHttpRequest(requestUrl, params);
        return response == null ? context.getResources().getString(R.string.internet_error) : response.trim();
    }

    /**
     * Matching results of the participant of the params; empty when there are none, null when
     * the request fails.
     */
    public static List<MatchingResult> fetchMatchingResults(HashMap<String, String> params) {
        String response = makeHttpRequest(Config.FEVER_GET_PARTICIPANT_MATCHING_RESULT_URL, params);
        if (response == null) {
            return null;
        }
        List<MatchingResult> results = new ArrayList<>();
        JSONArray post = readPost(response);
        for (int i = 0; i < post.length(); i++) {
            JSONObject m = post.optJSONObject(i);
            results.add(new MatchingResult(m.optString("participant_id"), m.optString("first_name"),
                    m.optString("last_name"), m.optString("age"), m.optString("mobile"),
                    m.optString("email"), m.optString("notes"), m.optString("tick_made"),
                    m.optString("gender")));
        }
        return results;
    }

    /**
     * Statistics of the event and of the participant of the params, or null when the request
     * fails.
     */
    public static ParticipantStatistics fetchParticipantStatistics(HashMap<String, String> params) {
        JSONObject s = readPost(makeHttpRequest(Config.FEVER_GET_PARTICIPANT_STATISTICS_URL, params)).optJSONObject(0);
        if (s == null) {
            return null;
        }
        return new ParticipantStatistics(s.optString("total_match"), s.optString("total_ladies"),
                s.optString("total_gentlemen"), s.optString("total_tick_ladies"),
                s.optString("total_tick_gentlemen"), s.optString("average_tick_ladies"),
                s.optString("average_tick_gentlemen"), s.optString("average_contacts_got_ladies"),
                s.optString("average_contacts_got_gentlemen"), s.optString("most_popular_ladies"),
                s.optString("most_popular_gentlemen"), s.optString("fail_ladies"),
                s.optString("fail_gentlemen"), s.optString("tick_you_got"),
                s.optString("match_you_got"), s.optString("tick_you_made"));
    }

    /**
     * The event's notes, or null when the request fails.
     */
    public static String fetchEventNotes(HashMap<String, String> params) {
        String response = makeHttpRequest(Config.FEVER_NOTES_URL, params);
        return response == null ? null : readJson(response).optString("notes");
    }

    /**
     * The promotions JSON, or null when the request fails.
     */
    public static String fetchPromotionImages() {
        return makeHttpRequest(Config.FEVER_PROMOTION_URL, new HashMap<String, String>());
    }

    public static String extractPromotionsFromJsonSuccess(String jsonResponse) {
        return readJson(jsonResponse).optString("Success", "0");
    }

    public static String extractPromotionsFromJsonError(String jsonResponse) {
        return readJson(jsonResponse).optString("message", Config.API_ERROR);
    }

    public static ArrayList<Promotion> extractPromotionsFromJson(String jsonResponse) {
        ArrayList<Promotion> promotions = new ArrayList<>();
        JSONArray post = readPost(jsonResponse);
        for (int i = 0; i < post.length(); i++) {
            JSONObject promotion = post.optJSONObject(i);
            promotions.add(new Promotion(promotion.optString("image"), promotion.optString("duration")));
        }
        return promotions;
    }

    /**
     * The albums of the company; empty when the request fails.
     */
    public static List<Album> fetchAlbumData() {
        List<Album> albums = new ArrayList<>();
        JSONArray post = readPost(makeHttpRequest(Config.FEVER_ALBUM_URL, new HashMap<String, String>()));
        for (int i = 0; i < post.length(); i++) {
            JSONObject album = post.optJSONObject(i);
            albums.add(new Album(album.optString("album_id"), album.optString("album_name"), album.optString("album_image")));
        }
        return albums;
    }

    /**
     * The photo URLs of the album of the params ("album_id"); empty when the request fails.
     */
    public static List<String> fetchPhotosData(String requestUrl, HashMap<String, String> params) {
        List<String> photos = new ArrayList<>();
        JSONArray post = readPost(makeHttpRequest(requestUrl, params));
        for (int i = 0; i < post.length(); i++) {
            photos.add(post.optJSONObject(i).optString("photo"));
        }
        return photos;
    }

    /**
     * The company's videos, each with its "video_name" and "video_url"; empty when the request
     * fails.
     */
    public static List<Map<String, String>> fetchVideos() {
        List<Map<String, String>> videos = new ArrayList<>();
        JSONArray post = readPost(makeHttpRequest(Config.FEVER_VIDEOS_URL, new HashMap<String, String>()));
        for (int i = 0; i < post.length(); i++) {
            Map<String, String> video = new HashMap<>();
            video.put("video_name", post.optJSONObject(i).optString("video_name"));
            video.put("video_url", post.optJSONObject(i).optString("video_url"));
            videos.add(video);
        }
        return videos;
    }

    /**
     * Sends the feedback form and returns the server's message.
     */
    public static String fetchQueryStatus(String requestUrl, HashMap<String, String> params) {
        return postForMessage(requestUrl, params);
    }

    /**
     * The about-us JSON, or "0" when the request fails.
     */
    public static String getContactUsWebData() {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", "about_us");
        String response = makeHttpRequest(Config.FEVER_WEB_DETAILS_URL, params);
        return response == null ? "0" : response;
    }

    /**
     * The URL stored for the key ("instagram", "youtube"), or null when there is none.
     */
    public static String getWebData(String key) {
        HashMap<String, String> params = new HashMap<>();
        params.put("type", key);
        JSONObject answer = readJson(makeHttpRequest(Config.FEVER_WEB_DETAILS_URL, params));
        if (!answer.optString("Success", "0").equals("1")) {
            return null;
        }
        return answer.optString("url");
    }
}
