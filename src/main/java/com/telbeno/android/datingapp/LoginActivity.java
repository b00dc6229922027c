/*
 * Runs a two-step login for one event. The phone number is first checked with the API, and the
 * reply decides whether the form asks for a password only or for a password plus a confirmation.
 * mMobileStatus and mMobileRegistered carry that state: checkPhone sets both from the reply,
 * touching the phone field clears the first, and the Sign In button uses them to choose between
 * checkPhone, local sign-up checks followed by signUp, or signIn. Each network step runs in its
 * own AsyncTask with a progress dialog, and its reply is handled on the main thread. A successful
 * sign-up leads into sign-in once its message is dismissed, and a successful sign-in saves ids and
 * limits, then opens AfterLoginActivity.
 */
package com.telbeno.android.datingapp;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;

import java.util.HashMap;

/**
 * <b>
 * LoginActivity Class
 * </b>
 * <p>
 * LoginActivity which lets a participant log in to the selected event.
 * The phone number is first checked against the API for the current event.
 *<P>
 * If the phone number is not registered yet, the Password and ConfirmPassword fields are shown
 * and the Sign In button is changed into a Sign Up button. If it is registered, only the
 * Password field is shown and the participant can sign in.
 * <P>
 * The ImageButton in the toolbar navigates the participant to the previous screen.
 */

public class LoginActivity extends AppCompatActivity {

    // Values for mobile and password at the time of the login attempt.
    String mobile;
    /**
     * Set from the password field when the button is clicked, and sent by signUp; SignIn reads the
     * fields again itself.
     */
    String password;
    String confirmPasword;
    /**
     * Taken from the launching intent and only passed on: a successful sign-in writes it to shared
     * preferences under "submitEnable".
     */
    private String mSubmitEnable;
    /**
     * Taken from the launching intent and saved under "tickLimit" on a successful sign-in.
     */
    private String mTickLimit;

    // UI references(View) for Phone, Password, ConfirmPassword Field and Login button Form.
    private EditText mPhoneView;
    private EditText mPasswordView;
    private EditText mConfirmPasswordView;
    private Button mSignInButton;

    // AlertDialog.Builder is used for showing messages to the participant
    AlertDialog.Builder builder;

    /**
     * True once the API has accepted the phone number for this event. While it is false, the
     * button and the keyboard's Done action run checkPhone instead of signing up or signing in.
     */
    private Boolean mMobileStatus = false;
    /**
     * Meaningful only while mMobileStatus is true. It chooses sign-up (false) or sign-in (true)
     * and is set only from the checkPhone reply.
     */
    private Boolean mMobileRegistered = false;

    /**
     * The event chosen on the previous screen, used for the header and for the date passed on
     * after sign-in.
     */
    Event currentEvent;
    /**
     * Static, so it can be read without an instance of this activity. It is reset to empty on each
     * onCreate and filled from the sign-in reply.
     */
    public static String participantAttendance = "";


    /**
     * onCreate method is the default method which is run when the activity is created
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Set the activity_login.xml on the screen using R.layout for getting data
        setContentView(R.layout.activity_login);

        // Find the View that shows the title
        TextView titleView = (TextView) findViewById(R.id.toolbar_title);

        // Update or set the text for the title
        titleView.setText(getResources().getString(R.string.title_activity_login));

        //Back button in the Toolbar
        ImageButton backImage = (ImageButton) findViewById(R.id.back_button);
        backImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View nextView) {
                onBackPressed();
            }
        });

        // Build the alert dialog
        dialogBuilder();

        // Clears any attendance left from an earlier login before this one starts.
        participantAttendance = "";

        mSubmitEnable = getIntent().getStringExtra("submitEnable");
        mTickLimit = getIntent().getStringExtra("tickLimit");

        // Must be present in the intent: the header below dereferences it right away.
        currentEvent = (Event) getIntent().getSerializableExtra("event_detail");

        // Find the Image View at the relative place in the event_list_item.xml
        // referenced to the event_list_item_image from event_list_item.xml
        RoundedImageView imageView = (RoundedImageView) findViewById(R.id.event_list_item_image);

        // Loads the event image from the server's base URL plus the event's image path, showing a
        // black placeholder until it arrives.
        Picasso.with(this)
                .load("http://eventhost.example/api/" + currentEvent.getImage())
                .placeholder(R.drawable.black_background)
                .into(imageView);

        TextView heading = (TextView) findViewById(R.id.event_list_item_heading);
        heading.setText(currentEvent.getEventName());

        TextView dateString = (TextView) findViewById(R.id.date_string);
        dateString.setText(getResources().getString(R.string.event_date));

        TextView timeString = (TextView) findViewById(R.id.time_string);
        timeString.setText(getResources().getString(R.string.event_time));

        TextView whereString = (TextView) findViewById(R.id.where_string);
        whereString.setText(getResources().getString(R.string.event_where));

        TextView date = (TextView) findViewById(R.id.event_list_item_date);
        date.setText(currentEvent.getDate());

        TextView time = (TextView) findViewById(R.id.event_list_item_time);
        time.setText(currentEvent.getTime() + " - " + currentEvent.getEndTime());

        TextView where = (TextView) findViewById(R.id.event_list_item_where);
        where.setText(currentEvent.getWhere());

        ImageView next = (ImageView) findViewById(R.id.event_next_arrow);
        // The arrow is hidden because this header is not clickable here.
        next.setVisibility(View.GONE);

        // Set up the login form.
        mPhoneView = (EditText) findViewById(R.id.phone);
        mPasswordView = (EditText) findViewById(R.id.password);
        mConfirmPasswordView = (EditText) findViewById(R.id.confirm_password);

        // onResume runs after onCreate and clears all three fields, so these texts are replaced at
        // startup.
        mPhoneView.setText(getResources().getString(R.string.login_contact_no));
        mPasswordView.setText(getResources().getString(R.string.login_password));
        mConfirmPasswordView.setText(getResources().getString(R.string.login_confirm_password));

        mSignInButton = (Button) findViewById(R.id.email_sign_in_button);
        // Starts as the sign-in label. checkPhone switches it to sign-up for an unregistered
        // number.
        mSignInButton.setText(getResources().getString(R.string.action_sign_in));

        //Touching the phone field resets the form so the phone number is checked again
        mPhoneView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                mSignInButton.setText(getResources().getString(R.string.action_sign_in));
                mMobileStatus = false;
                mPasswordView.setVisibility(View.INVISIBLE);
                mConfirmPasswordView.setVisibility(View.INVISIBLE);

                return false;
            }
        });

        mPhoneView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {

                // Because && binds tighter than ||, this reads as (a non-null Enter key event) or
                // (the Done IME action). The phone is checked only if it has not already been
                // accepted.
                if (keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER || id == EditorInfo.IME_ACTION_DONE) {
                    if (mMobileStatus == false) {
                        checkPhone();
                    }
                }

                // Returning false leaves the event to the default editor handling.
                return false;
            }
        });

        mSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // getCurrentFocus can return null when nothing has focus. Any exception from
                // hiding the keyboard is ignored, so the button logic below still runs.
                try {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                    getCurrentFocus().clearFocus();
                } catch (Exception e) {
                    //Do Nothing.
                }


                mobile = mPhoneView.getText().toString();
                password = mPasswordView.getText().toString();

                // Three states: an unchecked phone triggers the check; an accepted but
                // unregistered phone runs the sign-up checks; an accepted and registered phone
                // signs in.
                if (mMobileStatus == false) {
                    checkPhone();
                } else if (mMobileStatus == true && mMobileRegistered == false) {

                    String passWord = mPasswordView.getText().toString();
                    String confirmedPass = mConfirmPasswordView.getText().toString();

                    // Checks run in order and stop at the first failure. For example, password
                    // "abc" with confirmation "abd" gets past the empty checks and shows the
                    // mismatch message.
                    if (mPhoneView.getText().toString().isEmpty()) {
                        builder.setMessage(getResources().getString(R.string.error_empty_phone));
                        AlertDialog emptyPhoneAlert = builder.create();
                        emptyPhoneAlert.show();
                    } else if (passWord.isEmpty()) {
                        builder.setMessage(getResources().getString(R.string.error_empty_password));
                        AlertDialog emptyPasswordAlert = builder.create();
                        emptyPasswordAlert.show();
                    } else if (confirmedPass.isEmpty()) {
                        builder.setMessage(getResources().getString(R.string.error_empty_confirm_password));
                        AlertDialog emptyConfrimPasswordAlert = builder.create();
                        emptyConfrimPasswordAlert.show();
                    } else if (!passWord.equals(confirmedPass)) {
                        builder.setMessage(getResources().getString(R.string.error_password_confirm_password));
                        AlertDialog errorMessageAlert = builder.create();
                        errorMessageAlert.show();
                    } else if (passWord.equals(confirmedPass) && !passWord.isEmpty()){
                        signUp();
                    }
                } else if (mMobileStatus == true && mMobileRegistered == true) {
                    signIn();
                }
            }
        });
    }

    /**
     * Builds the shared builder that most alerts reuse. Each use calls setMessage and then create,
     * so a new dialog carries the latest message, and OK simply cancels it.
     */
    private void dialogBuilder(){

        builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setPositiveButton(getResources().getString(R.string.ok),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
    }

    /**
     * onResume clears the form fields and hides the confirm password field.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Clears the form each time the activity comes to the front. mMobileStatus is not reset
        // here.
        mPasswordView.setText(null);
        mConfirmPasswordView.setText(null);
        mPhoneView.setText(null);
        //Entire activity Layout container reference
        LinearLayout entireScreen = (LinearLayout) findViewById(R.id.login_activity);
        //Property of the Entire Screen for requesting the focus
        entireScreen.requestFocus();
        // Only the confirm field is hidden here.
        EditText passwordText = (EditText) findViewById(R.id.confirm_password);
        passwordText.setVisibility(View.INVISIBLE);
    }

    /**
     * Looks up the typed phone number for this event. The event id comes from the intent's
     * "eventid" extra, and the number is written to the mobile field, which the background thread
     * then reads.
     */
    public void checkPhone() {
        // Event Id passed in with the intent
        final String eventid = getIntent().getStringExtra("eventid");
        //getting phone from phoneView
        mobile = mPhoneView.getText().toString();

        class CheckPhone extends AsyncTask<Void, Void, String> {

            /**
             * Each checkPhone call builds a new task, so this is null in onPreExecute and a dialog
             * is created.
             */
            private ProgressDialog progressDialog;

            @Override
            protected void onPreExecute() {

                if (progressDialog == null) {
                    progressDialog = QueryUtils.createProgressDialog(LoginActivity.this);
                    progressDialog.show();
                } else {
                    progressDialog.show();
                }
            }

            @Override
            protected String doInBackground(Void... v) {

                HashMap<String, String> params = new HashMap<>();

                params.put("mobile", mobile);
                params.put("event_id", eventid);

                // Returns the raw reply text, which onPostExecute parses.
                String eventData = QueryUtils.fetchMobileStatus(params);

                return eventData;
            }

            @Override
            protected void onPostExecute(String checkPhoneData) {

                progressDialog.dismiss();
                // Sets the shared Config.API_CONTEXT to this activity before the QueryUtils
                // parsing calls below.
                Config.API_CONTEXT = LoginActivity.this;

                mMobileStatus = QueryUtils.extractMobileStatusFromJson(checkPhoneData);

                // On acceptance, the registered flag decides which fields appear. Otherwise the
                // error text from the reply is shown in a new local builder that shadows the
                // shared one.
                if (mMobileStatus == true) {

                    //Boolean with mobile registered or not
                    boolean isMobileRegistered = QueryUtils.extractMobileRegisteredFromJson(checkPhoneData);
                    mMobileRegistered = isMobileRegistered;

                    if (isMobileRegistered == false) {
                        // Unregistered number: the button becomes Sign Up and both password fields
                        // appear for account creation.
                        mSignInButton.setText(getResources().getString(R.string.sign_up_button));
                        mPasswordView.setVisibility(View.VISIBLE);
                        mConfirmPasswordView.setVisibility(View.VISIBLE);

                    } else if (isMobileRegistered == true) {
                        // Registered number: only the password field appears, and the button keeps
                        // its sign-in label.
                        mPasswordView.setVisibility(View.VISIBLE);
                    }

                } else {
                    Config.API_CONTEXT = LoginActivity.this;
                    String alertMessage = QueryUtils.extractMobileErrorFromJson(checkPhoneData);
                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                    builder.setPositiveButton(
                            getResources().getString(R.string.ok),
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });
                    builder.setMessage(alertMessage);
                    AlertDialog alert11 = builder.create();
                    alert11.show();
                }
            }
        }

        CheckPhone cp = new CheckPhone();
        cp.execute();
    }

    /**
     * A new SignIn is made on each call because an AsyncTask instance can run only once. Its field
     * initializers read the phone and password fields at this moment.
     */
    public void signIn() {
        SignIn s = new SignIn();
        s.execute();
    }

    /**
     * Sends the phone, the password read at the last click, and the event id to the sign-up
     * endpoint. The reply string selects a success, API-error or failure alert.
     */
    public void signUp() {
        class SignUp extends AsyncTask<String, Void, String> {

            private ProgressDialog progress;

            @Override
            protected void onPreExecute() {
                if (progress == null) {
                    progress = QueryUtils.createProgressDialog(LoginActivity.this);
                    progress.show();
                } else {
                    progress.show();
                }
            }

            @Override
            protected String doInBackground(String... strings) {
                String eventid = getIntent().getStringExtra("eventid");

                HashMap<String, String> params = new HashMap<>();

                params.put("mobile", mobile);
                params.put("password", password);
                params.put("event_id", eventid);

                Config.API_CONTEXT = LoginActivity.this;
                String eventData = QueryUtils.SignUp(params);
                return eventData;
            }

            @Override
            protected void onPostExecute(String data) {

                progress.dismiss();

                // A reply of exactly "1" takes the success path, "5" shows Config.API_ERROR, and
                // any other reply shows the unsuccessful message.
                if (data.equals("1")) {

                    AlertDialog.Builder builder = new AlertDialog.Builder(LoginActivity.this);
                    builder.setPositiveButton(
                            getResources().getString(R.string.ok),
                            new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                }
                            });

                    builder.setMessage(getResources().getString(R.string.alert_signup_successful));
                    AlertDialog alert = builder.create();
                    alert.show();

                    // Sign in once the success message is dismissed
                    alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        public void onDismiss(DialogInterface dialog) {
                            Log.v("Dismised", "2");
                            signIn();
                        }
                    });
                } else if (data.equals("5")) {
                    builder.setMessage(Config.API_ERROR);
                    AlertDialog alert11 = builder.create();
                    alert11.show();
                } else {
                    builder.setMessage(getResources().getString(R.string.alert_signup_unsuccessful));
                    AlertDialog alert11 = builder.create();
                    alert11.show();
                }
            }
        }

        SignUp s = new SignUp();
        s.execute();
    }

    class SignIn extends AsyncTask<String, Void, String> {

        //Progress Dialogue shown while the sign in request is running
        private ProgressDialog progress;

        /**
         * Field initializers run when signIn constructs the task, on the main thread, so the
         * credentials are taken from the views before doInBackground starts.
         */
        final String mobile = mPhoneView.getText().toString();
        final String password = mPasswordView.getText().toString();

        @Override
        protected void onPreExecute() {
            if (progress == null) {
                progress = QueryUtils.createProgressDialog(LoginActivity.this);
                progress.show();
            } else {
                progress.show();
            }
        }

        @Override
        protected String doInBackground(String... strings) {

            String eventid = getIntent().getStringExtra("eventid");
            HashMap<String, String> params = new HashMap<>();
            params.put("event_id", eventid);
            params.put("mobile", mobile);
            params.put("password", password);

            String eventData = QueryUtils.SignIn(params);
            return eventData;
        }

        @Override
        protected void onPostExecute(String data) {

            progress.dismiss();
            Log.v("aaya m", data + "lo aa gaya");

            // A reply longer than five characters counts as the participant data; a shorter reply,
            // such as a one-character code, shows Config.API_ERROR.
            if(data.length() > 5){
                Log.v("\n\n\n\n\n Event Data --> ", data);

                // The participant id and attendance are both parsed from the same reply string.
                String pid = QueryUtils.getParticipantId(data);
                String eid = getIntent().getStringExtra("eventid");

                Intent i = new Intent(LoginActivity.this, AfterLoginActivity.class);
                i.putExtra("event_date", currentEvent.getDate());
                participantAttendance = QueryUtils.getParticipantAttendance(data);

                // Saves the event id, participant id, submitEnable and tickLimit under "MyPrefs".
                // commit writes them synchronously, before the next activity starts.
                SharedPreferences sp = getSharedPreferences("MyPrefs", MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("event_id_key", eid);
                editor.putString("participant_id_key", pid);
                editor.putString("submitEnable", mSubmitEnable);
                editor.putString("tickLimit", mTickLimit);
                editor.commit();

                Log.v("gotPid", pid);
                Log.v("gotEid", eid);
                startActivity(i);
                // Finishing removes the login screen, so Back from the next screen does not return
                // here.
                finish();
            }else{
                builder.setMessage(Config.API_ERROR);
                AlertDialog alert11 = builder.create();
                alert11.show();
            }
        }
    }
}
