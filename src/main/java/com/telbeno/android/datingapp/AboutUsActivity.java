/*
 * Shows the about-us text and company contact details from a JSON string passed in the "about"
 * extra, and sends a feedback form to the server. onCreate either hides the about text, when the
 * extra is "0", or hands the JSON to setInfo, and then wires the submit button. A click copies the
 * five inputs into the activity's string fields and starts QueryAsyncTask. Its background step
 * reads those fields into a request map. Its completion shows the server's reply in a dialog and
 * empties both the fields and the inputs.
 */
package com.telbeno.android.datingapp;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AboutUsActivity extends AppCompatActivity {

    EditText eName;
    EditText ePhone;
    EditText eEmail;
    EditText eTitle;
    EditText eMessage;

    /**
     * Snapshot of the form, taken on the UI thread at submit time; QueryAsyncTask reads these from
     * its background thread instead of touching the EditText views, and onPostExecute resets them
     * to empty strings.
     */
    String name,phone,email,title,message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);

        TextView toolbarTitle = (TextView) findViewById(R.id.toolbar_title);
        toolbarTitle.setText(getResources().getString(R.string.about_us));

        ImageButton backButton = (ImageButton) findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The extra is either the literal "0", meaning there is no about-us content, or the raw
        // JSON that setInfo parses; the "0" case hides only the about text view and leaves the
        // company info views as laid out.
        String aboutUs = getIntent().getStringExtra("about");
        if (aboutUs.equals("0")){
            findViewById(R.id.about_us_text_view).setVisibility(View.GONE);
        }else {
            setInfo(aboutUs);
        }

        Button submit = (Button) findViewById(R.id.query_form_button);
        eName = (EditText) findViewById(R.id.query_form_name);
        eName.setHint(getResources().getString(R.string.query_form_hint_name));
        ePhone = (EditText) findViewById(R.id.query_form_phone);
        ePhone.setHint(getResources().getString(R.string.query_form_hint_phone));
        eEmail = (EditText) findViewById(R.id.query_form_email);
        eEmail.setHint(getResources().getString(R.string.query_form_hint_email));
        eTitle = (EditText) findViewById(R.id.query_form_title);
        eTitle.setHint(getResources().getString(R.string.query_form_hint_title));
        eMessage = (EditText) findViewById(R.id.query_form_message);
        eMessage.setHint(getResources().getString(R.string.query_form_hint_message));


        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are read when the button is pressed, so edits made after the request
                // starts do not change it; no field is checked for emptiness before sending.
                name = eName.getText().toString();
                phone = ePhone.getText().toString();
                email = eEmail.getText().toString();
                title = eTitle.getText().toString();
                message = eMessage.getText().toString();

                // A new task is created per click because an AsyncTask instance can be executed
                // only once, so each click sends another request.
                QueryAsyncTask task = new QueryAsyncTask();
                task.execute();

            }
        });

    }

    /**
     * Fills the about text and six company info views from a response shaped like {"Success":...,
     * "post":[{...}]}, using only the first element of "post".
     */
    private void setInfo(String jsonResponse){
        TextView t = (TextView) findViewById(R.id.about_us_text_view);
        TextView tc = (TextView) findViewById(R.id.company_info_company_text);
        TextView ta = (TextView) findViewById(R.id.company_info_address_text);
        TextView tw = (TextView) findViewById(R.id.company_info_website_text);
        TextView tem = (TextView) findViewById(R.id.company_info_email_text);
        TextView te = (TextView) findViewById(R.id.company_info_enquiry_text);
        TextView th = (TextView) findViewById(R.id.company_info_hotline_text);

        // Empty input or "0" returns before parsing, so the views keep their layout text.
        if (TextUtils.isEmpty(jsonResponse) || jsonResponse.equals("0")) {
            return;
        }
        try {

            JSONObject baseJsonResponse = new JSONObject(jsonResponse);
            String success = baseJsonResponse.optString("Success","0");
            // A missing "Success" key also counts as "0" through the optString default; in that
            // case only Config.API_ERROR is set and no view changes.
            if (success.equals("0")) {
                Config.API_ERROR = "Something went wrong.";
            }
            else{
                // A missing "post" key or an empty array throws JSONException here, which the
                // catch below logs, leaving the views unchanged.
                JSONArray jsonArray = baseJsonResponse.getJSONArray("post");
                JSONObject jsonObject = jsonArray.getJSONObject(0);
                // The Chinese locale reads the same fields with a "C" suffix, for example
                // "about_usC" instead of "about_us"; any missing key yields "", so that view is
                // blanked rather than kept.
                if (LocaleHelper.getLanguage(this).equals("zh")){
                    String tt = jsonObject.optString("about_usC","");
                    String ttc = jsonObject.optString("compneyC","");
                    String tta = jsonObject.optString("addressC","");
                    String ttw = jsonObject.optString("websiteC","");
                    String ttem = jsonObject.optString("emailC","");
                    String tte = jsonObject.optString("enquiryC","");
                    String tth = jsonObject.optString("hotlineC","");
                    t.setText(tt);
                    tc.setText(ttc);
                    ta.setText(tta);
                    tw.setText(ttw);
                    tem.setText(ttem);
                    te.setText(tte);
                    th.setText(tth);
                }else {
                    String tt = jsonObject.optString("about_us","");
                    String ttc = jsonObject.optString("compney","");
                    String tta = jsonObject.optString("address","");
                    String ttw = jsonObject.optString("website","");
                    String ttem = jsonObject.optString("email","");
                    String tte = jsonObject.optString("enquiry","");
                    String tth = jsonObject.optString("hotline","");
                    t.setText(tt);
                    tc.setText(ttc);
                    ta.setText(tta);
                    tw.setText(ttw);
                    tem.setText(ttem);
                    te.setText(tte);
                    th.setText(tth);
                }

            }

        } catch (JSONException e) {
            // If an error is thrown when executing any of the above statements in the "try" block,
            // catch the exception here, so the app doesn't crash. Print a log message
            // with the message from the exception.
            Log.e("QueryUtils", "Problem parsing the event JSON results", e);
        }
    }

    /**
     * Posts the feedback form and reports the reply; as an inner class it reads the activity's
     * form fields and resources directly.
     */
    class QueryAsyncTask extends AsyncTask<Void, Void, String> {


        @Override
        protected String doInBackground(Void... params) {
            HashMap<String, String> map = new HashMap<>();
            map.put("feedback_name", name);
            map.put("feedback_phone", phone);
            map.put("feedback_email", email);
            map.put("feedback_title", title);
            map.put("feedback_msg", message);
            // The subject is the localized app_contact_us string, so its text follows the app
            // language.
            map.put("subject",getResources().getString(R.string.app_contact_us));

            // The activity is stored in the shared static Config.API_CONTEXT just before the
            // request; any later task overwrites it.
            Config.API_CONTEXT = AboutUsActivity.this;
            String s = QueryUtils.fetchQueryStatus("https://events.example/app/api/feedback.php", map);
            return s;
        }

        @Override
        protected void onPostExecute(String s) {
            AlertDialog.Builder builder = new AlertDialog.Builder(AboutUsActivity.this);
            builder.setMessage(s);
            builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();
            name = "";
            phone = "";
            email = "";
            title = "";
            message = "";

            eName.setText(name);
            ePhone.setText(phone);
            eEmail.setText(email);
            eTitle.setText(title);
            eMessage.setText(message);
        }
    }
}
