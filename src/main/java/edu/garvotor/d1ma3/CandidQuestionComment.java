/*
 * Lets a signed-in user write a comment on one candid question and sends it to the API as a signed
 * JSON request. onCreate reads the question id from the launching intent and the user name from
 * shared preferences. commentSubmitted builds the body, starts PutRequest, adds the question id to
 * the user's commented list and closes the screen. PutRequest posts the comment with a PUT
 * override header, and its onPostExecute either thanks the user or removes the id from the list
 * again.
 */
package edu.garvotor.d1ma3;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import edu.garvotor.d1ma3.Helpers.Utils;

import java.io.ByteArrayOutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class CandidQuestionComment extends Activity {
    public static final String ACTIVITY_NAME = "Candid Question Comment";
    public static final String CLASS_NAME = "CQComment";

    private long questionId;
    private String user;
    private Context context = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.candid_question_comment);

        Bundle extras = getIntent().getExtras();
        // Without the extra, questionId is 0.
        questionId = extras.getLong("CQ_questionId", 0);

        SharedPreferences appData = getSharedPreferences("d1ma3", 0);
        user = appData.getString("user", "");

        setContentView(R.layout.candid_question_comment);

        Typeface typeFace = Typeface.createFromAsset(getAssets(), "fonts/futura_dem.otf");

        TextView commentLabelTV = (TextView) findViewById(R.id.commentLabel);
        commentLabelTV.setTypeface(typeFace);
    }

    /**
     * Does nothing when the device is offline: there is no message and the screen stays open.
     * Exceptions are only logged.
     */
    public void commentSubmitted(View view) {
        try {
            //get text area contents
            EditText txtBox = (EditText) findViewById(R.id.comment);
            String commentText = Utils.stripChars(txtBox.getText().toString());
            // The body is built by concatenation from the stripped text. For example, "hello" on
            // question 42 gives {"CommentText": "hello", "QuestionId": 42}.
            String json = "{\"CommentText\": \"" + commentText + "\", \"QuestionId\": " + questionId + "}";
            String url = getResources().getString(R.string.API_duapp4) + getResources().getString(R.string.API_CandidQuestionCurrentQuestionSubmitComment_URI);
            ConnectivityManager connMgr = (ConnectivityManager) getSystemService(Activity.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();

            if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                //make api call to submit comment
                PutRequest req = new PutRequest();

                // requestJSON is set before execute because doInBackground reads it.
                req.requestJSON = json;
                req.execute(url);

                SharedPreferences appData = getSharedPreferences("d1ma3", 0);
                String commentCql = appData.getString(user + "_CQ_commented", "");
                // Always adds a comma before the id: "" becomes ",42", and ",42" becomes ",42,57".
                // CandidQuestion splits the list in this format.
                String questions = commentCql + "," + questionId;
                // and persist the list of commented questions
                SharedPreferences.Editor edit = appData.edit();
                // The question is recorded as commented as soon as the request starts. A failed
                // request unmarks it again.
                edit.putString(user + "_CQ_commented", questions);
                edit.putBoolean(user + "_CQ_comment_active", true);
                // commit writes the preferences synchronously before the screen closes.
                edit.commit();

                // The screen closes right away while the request keeps running. The result toast
                // uses the application context, so it still appears.
                finish();
            }
        } catch (Exception e) {
            Log.e(CLASS_NAME + ".commentSubmit", "ERROR: " + e.toString());
        }
    }

    /**
     * Sends the comment on a background thread. The outcome travels through responseMessage, not
     * the return value, which is always null.
     */
    protected class PutRequest extends AsyncTask<String, Void, String> {
        /**
         * 3 seconds to connect, then 30 seconds for the socket wait and for getting a connection
         * from the manager.
         */
        private static final int REGISTRATION_TIMEOUT = 3 * 1000;
        private static final int WAIT_TIMEOUT = 30 * 1000;
        public String requestJSON;
        private String responseMessage = "";

        @Override
        protected String doInBackground(String... uri) {
            DefaultHttpClient httpclient = null;
            HttpPost httpput = null;

            try {
                for (String _uri : uri) {
                    httpclient = new DefaultHttpClient();
                    HttpParams httpParams = httpclient.getParams();
                    HttpConnectionParams.setConnectionTimeout(httpParams, REGISTRATION_TIMEOUT);
                    HttpConnectionParams.setSoTimeout(httpParams, WAIT_TIMEOUT);
                    ConnManagerParams.setTimeout(httpParams, WAIT_TIMEOUT);

                    SharedPreferences appData = getSharedPreferences("d1ma3", 0);
                    String username = appData.getString("user", "");
                    String token = appData.getString("authKey", "");
                    String DateTime = Utils.getUTCdatetimeAsString();
                    // The Authorization value is username:hash:timestamp. The hash covers the URI
                    // plus the UTC timestamp, keyed with the stored authKey, and any newlines are
                    // removed before it goes into the header.
                    String hash = Utils.generateHash(token, _uri + DateTime);

                    hash = hash.replace("\n", "");

                    String digitalSignature = username + ":" + hash + ":" + DateTime;

                    // Sent as POST, with X-Http-Method-Override asking the server to treat it as
                    // PUT.
                    httpput = new HttpPost(_uri);

                    httpput.setHeader("Accept", "application/json");
                    httpput.setHeader("Authorization", digitalSignature);
                    httpput.setHeader("X-Http-Method-Override", "PUT");

                    StringEntity entity = null;

                    try {
                        entity = new StringEntity(this.requestJSON, "UTF-8");
                    } catch (Exception pEx) {
                        Log.e(CLASS_NAME + ".AuthRequest", pEx.toString());
                    }

                    entity.setContentType("application/json; charset=UTF-8");
                    httpput.setEntity(entity);

                    HttpResponse response = httpclient.execute(httpput);
                    StatusLine statusLine = response.getStatusLine();

                    // Only status 200 fills responseMessage. Any other status is logged and leaves
                    // it empty, which onPostExecute treats as failure.
                    if (statusLine.getStatusCode() == HttpStatus.SC_OK) {
                        ByteArrayOutputStream out = new ByteArrayOutputStream();
                        response.getEntity().writeTo(out);
                        out.close();

                        responseMessage = out.toString();

                    } else {
                        Log.e(CLASS_NAME + ".authRequest", "Could not retreive data: " + statusLine.getReasonPhrase());

                        //Closes the connection.
                        response.getEntity().getContent().close();

                        Log.e(CLASS_NAME + ".authRequest", statusLine.getReasonPhrase());
                    }
                }
            } catch (Exception e) {
                Log.e(CLASS_NAME + ".PutRequest", "ERROR: " + e.toString());
            } finally {
                if (httpclient != null) {
                    // Runs on every path, so the client's connections are released after success,
                    // error or exception.
                    httpclient.getConnectionManager().shutdown();
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            if (responseMessage.length() > 0) {
                Toast.makeText(getApplicationContext(), "Thanks for your comment", Toast.LENGTH_SHORT).show();
            } else {
                // The comment did not reach the server: say so, and unmark the question so that
                // it can be commented on again.
                SharedPreferences appData = getSharedPreferences("d1ma3", 0);
                String commented = appData.getString(user + "_CQ_commented", "");
                // The regex removes ",id" only when a comma or the end follows. For id 4,
                // ",12,4,45" becomes ",12,45", while ",42" is left alone.
                appData.edit().putString(user + "_CQ_commented", commented.replaceAll("," + questionId + "(?=,|$)", "")).commit();
                Toast.makeText(getApplicationContext(), "Not able to send your comment at this time", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
