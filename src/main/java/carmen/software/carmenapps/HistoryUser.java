/*
 * Shows one user's history as a table, with the user picked from a spinner that is filled from a
 * web API. Creating the activity starts a background task that loads the user list into users and
 * then fills the spinner. Each spinner selection stores its position in userHistoryChosenIndex and
 * starts a second task that loads that user's history records. The history task writes the records
 * into historyInfoMore and into the chosen user's ViewUserHistoryInfoMore array, and the table
 * builder reads them back from the user. Both tasks post JSON, unwrap the quoted response string
 * and parse it with Gson on the background thread, then update views in onPostExecute.
 */
package carmen.software.carmenapps;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class HistoryUser extends AppCompatActivity {

    Spinner userHistorySpinner;
    ProgressDialog progDailog;
    /**
     * Filled by AsyncGetUsersSpinner on its background thread and read on the UI thread; spinner
     * positions index straight into it, so position 0 selects users[0].
     */
    ViewUserInfo[] users;
    /**
     * Set to null at the start of each history load and to the parsed records on success, so
     * completeHistoryUserInfoTable can tell a failed load (null) from a user with no records
     * (empty array).
     */
    ViewUserHistoryInfoMore[] historyInfoMore;
    /**
     * Static, so it is shared by every instance of this activity; it always holds the latest
     * spinner position, which the history task compares with the index it started with.
     */
    public static int userHistoryChosenIndex = 0;
    /**
     * Child 0 is kept as the header row; the rows after it are rebuilt on each load.
     */
    TableLayout userHistoryTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_user);
        userHistorySpinner = (Spinner) findViewById(R.id.userHistorySpinner);
        userHistoryTab = (TableLayout) findViewById(R.id.userHistoryTab);
        initSpinner();
        // Every reported selection records the position and starts a new history load; only the
        // task whose captured index still matches the current position draws the table.
        userHistorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                userHistoryChosenIndex = position;
                initTable();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * The task's index is fixed when it is constructed here, from the current
     * userHistoryChosenIndex. The argument is the web API method name and is used as both URL path
     * segments.
     */
    private void initTable() {
        try {
            new AsyncGetHistoryInfoUser().execute("RetrieveHistoryInfoMore");
        } catch (Exception ex) {
            Toast.makeText(HistoryUser.this, ex.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Rebuilds the table rows from the chosen user's history records. It runs from onPostExecute,
     * after the history task has set historyInfoMore and copied it into
     * users[userHistoryChosenIndex], so both refer to the same array.
     */
    private void completeHistoryUserInfoTable(String result) {
        // Clear all rows except the header
        int childNum = userHistoryTab.getChildCount();
        // Example: a header plus three old rows gives childNum 4, so removeViews(1, 3) removes the
        // three rows and keeps the header at index 0.
        if (childNum > 1) {
            userHistoryTab.removeViews(1, childNum - 1);
        }
        int actualAPIVersion = android.os.Build.VERSION.SDK_INT;


        // null means the request or parsing failed, and result then holds the exception message,
        // which is shown; an empty array leaves only the header.
        if (historyInfoMore == null) {
            Toast.makeText(HistoryUser.this, result, Toast.LENGTH_LONG).show();
        } else if (historyInfoMore.length != 0) {
            for (int i = 0; i < historyInfoMore.length; i++) {

                // define the layout params
                TableRow.LayoutParams params = new TableRow.LayoutParams(0,
                        TableRow.LayoutParams.MATCH_PARENT);

                // One row per record, with four cells in this order: ic_date, ic_licznik,
                // ic_event_name, ic_ci_num_rej_mtm.
                TableRow tableRow = new TableRow(this);
                TextView tvD = new TextView(this);
                TextView tvL = new TextView(this);
                TextView tvE = new TextView(this);
                TextView tvR = new TextView(this);

                // Appending "" turns any field type into a string, and a null field shows as the
                // text null.
                tvD.setText(users[userHistoryChosenIndex].ViewUserHistoryInfoMore[i].ic_date + "");
                tvL.setText(users[userHistoryChosenIndex].ViewUserHistoryInfoMore[i].ic_licznik + "");
                tvE.setText(users[userHistoryChosenIndex].ViewUserHistoryInfoMore[i].ic_event_name + "");
                tvR.setText(users[userHistoryChosenIndex].ViewUserHistoryInfoMore[i].ic_ci_num_rej_mtm + "");


                // The cell background follows ic_colour: the Bialy value uses cellcontent, Zielony
                // uses cellcontent_green and Niebieski uses cellcontent_blue; any other value
                // keeps the default background.
                if (users[userHistoryChosenIndex].ViewUserHistoryInfoMore[i].ic_colour == ViewCarHistoryInfoMore.ColourHistoryCarInfo.Bialy.value){
                    // View.setBackground exists only from API 16 (JELLY_BEAN), so older devices
                    // use setBackgroundDrawable with the same drawable.
                    if (actualAPIVersion < Build.VERSION_CODES.JELLY_BEAN) {
                        tvD.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.cellcontent));
                        tvL.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.cellcontent));
                        tvE.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.cellcontent));
                        tvR.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.cellcontent));
                    } else {
                        tvD.setBackground(ContextCompat.getDrawable(this, R.drawable.cellcontent));
                        tvL.setBackground(ContextCompat.getDrawable(this, R.drawable.cellcontent));
                        tvE.setBackground(ContextCompat.getDrawable(this, R.drawable.cellcontent));
                        tvR.setBackground(ContextCompat.getDrawable(this, R.drawable.cellcontent));

                    }}
                else if(users[userHistoryChosenIndex].ViewUserHistoryInfoMore[i].ic_colour == ViewCarHistoryInfoMore.ColourHistoryCarInfo.Zielony.value){
                    if (actualAPIVersion < Build.VERSION_CODES.JELLY_BEAN) {
                        tvD.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.cellcontent_green));
                        tvL.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.cellcontent_green));
                        tvE.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.cellcontent_green));
                        tvR.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.cellcontent_green));
                    } else {
                        tvD.setBackground(ContextCompat.getDrawable(this, R.drawable.cellcontent_green));
                        tvL.setBackground(ContextCompat.getDrawable(this, R.drawable.cellcontent_green));
                        tvE.setBackground(ContextCompat.getDrawable(this, R.drawable.cellcontent_green));
                        tvR.setBackground(ContextCompat.getDrawable(this, R.drawable.cellcontent_green));
                    }
                }
                else if(users[userHistoryChosenIndex].ViewUserHistoryInfoMore[i].ic_colour == ViewCarHistoryInfoMore.ColourHistoryCarInfo.Niebieski.value){
                    if (actualAPIVersion < Build.VERSION_CODES.JELLY_BEAN) {
                        tvD.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.cellcontent_blue));
                        tvL.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.cellcontent_blue));
                        tvE.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.cellcontent_blue));
                        tvR.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.cellcontent_blue));
                    } else {
                        tvD.setBackground(ContextCompat.getDrawable(this, R.drawable.cellcontent_blue));
                        tvL.setBackground(ContextCompat.getDrawable(this, R.drawable.cellcontent_blue));
                        tvE.setBackground(ContextCompat.getDrawable(this, R.drawable.cellcontent_blue));
                        tvR.setBackground(ContextCompat.getDrawable(this, R.drawable.cellcontent_blue));
                    }
                }


                tvD.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
                tvL.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
                tvE.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
                tvR.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
                tvD.setTextSize(15);
                tvL.setTextSize(15);
                tvE.setTextSize(15);
                tvR.setTextSize(15);

                // One params object, width 0 and height MATCH_PARENT, is shared by all four cells
                // of the row.
                tvD.setLayoutParams(params);
                tvL.setLayoutParams(params);
                tvE.setLayoutParams(params);
                tvR.setLayoutParams(params);
                tvD.setPadding(10, 10, 10, 10);
                tvL.setPadding(10, 10, 10, 10);
                tvE.setPadding(10, 10, 10, 10);
                tvR.setPadding(10, 10, 10, 10);

                // add table row
                tableRow.addView(tvD);
                tableRow.addView(tvL);
                tableRow.addView(tvE);
                tableRow.addView(tvR);

                // Rows are appended after the header in the order of the records array.
                userHistoryTab.addView(tableRow);
            }
        }

    }



    /**
     * The list task ends by setting the spinner adapter, and only then can selections start
     * history loads; if the task fails the spinner stays empty.
     */
    private void initSpinner() {
        try {
            new AsyncGetUsersSpinner().execute("RetrieveUsersInfo");
        } catch (Exception ex) {
            Toast.makeText(HistoryUser.this, ex.getMessage(),
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * users is assigned in the background task before this runs; if it is null (request or parsing
     * failed) or empty, the spinner gets no adapter, so no selection ever starts a history load.
     */
    private void completeUsersSpinner(String result) {
        if (users == null) return;
        if (users.length == 0) return;
        // ArrayAdapter shows each ViewUserInfo by its toString() text, using the spinner_item
        // layout.
        ArrayAdapter<ViewUserInfo> dataUsersAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, users);
        userHistorySpinner.setAdapter(dataUsersAdapter);
    }

    public class AsyncGetUsersSpinner extends AsyncTask<String, Void, String> {
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog is not cancelable, so the screen stays blocked until onPostExecute
            // dismisses it, whether the request succeeded or not.
            progDailog = new ProgressDialog(HistoryUser.this);
            progDailog.setMessage("Proszę czekać...");
            progDailog.setIndeterminate(false);
            progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDailog.setCancelable(false);
            progDailog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // Stays empty if the failure comes before the response is read, and that empty string
            // is what onPostExecute receives.
            String message = "";
            try {
                // create a new client
                DefaultHttpClient httpClient = new DefaultHttpClient();
                // build the URL of the web API method
                HttpPost httpPost = new HttpPost(Global.WebAPIURL + strings[0] + "/" + strings[0]);

                // Example with a version value V and login user1: {"version":V,"login":"user1"};
                // Gson adds the quotes and escapes the login.
                String json = "{";
                json += "\"version\":" + ConfigVersion.getVersion().value + ",";
                json += "\"login\":" + new Gson().toJson(Global.login);
                json += "}";

                // Create entity
                StringEntity input = new StringEntity(json);

                // the data will be sent in json form so tell this to the server
                input.setContentType("application/json");

                // Add to the request
                httpPost.setEntity(input);

                // create response and execute command
                HttpResponse response = httpClient.execute(httpPost);
                // Get the Content of the response
                InputStream inStream = response.getEntity().getContent();
                // convert the stream to string
                message = Global.ConvertStreamToString(inStream);
                // remove backslashes
                message = message.replace("\\", "");
                // strip the first and last character (surrounding quotes)
                message = message.substring(1, message.length() - 1);
                // close connection
                httpClient.getConnectionManager().shutdown();
                // Example: a body "[{\"us_id\":3}]" loses its backslashes to become
                // "[{"us_id":3}]", the outer quotes are cut, and Gson parses [{"us_id":3}] into a
                // one-element array.
                users = new Gson().fromJson(message, ViewUserInfo[].class);
                return message;
            } catch (Exception ex) {
                // The error is not reported here; users keeps its earlier value (null on the first
                // run), and completeUsersSpinner skips the spinner when it is null.
                return message;
            }
        }

        /**
         * Runs on the UI thread, so the dialog and the spinner can be touched here.
         */
        protected void onPostExecute(String result) {
            // close dialog
            progDailog.dismiss();
            // complete users spinner
            completeUsersSpinner(result);
        }
    }

    /**
     * Loads the history of one user; the request carries mode 2 and that user's us_id.
     */
    public class AsyncGetHistoryInfoUser extends AsyncTask<String, Void, String> {
        // the user chosen when the task is made; a later selection does not change it
        int index = userHistoryChosenIndex;

        @Override
        protected String doInBackground(String... strings) {
            String message = "";
            // Cleared first so that any failure below leaves null, which the table code reports by
            // showing the error message.
            historyInfoMore = null;
            try {
                // create a new client
                DefaultHttpClient httpClient = new DefaultHttpClient();
                // build the URL of the web API method
                HttpPost httpPost = new HttpPost(Global.WebAPIURL + strings[0] + "/" + strings[0]);

                String json = "{";
                json += "\"mode\":" + 2 + ",";
                // Example: index 1 with users[1].us_id 42 and login user1 gives
                // {"mode":2,"id":42,"login":"user1"}.
                json += "\"id\":" + users[index].us_id + ",";
                json += "\"login\":" + new Gson().toJson(Global.login);
                json += "}";

                // Create entity
                StringEntity input = new StringEntity(json);

                // the data will be sent in json form so tell this to the server
                input.setContentType("application/json");

                // Add to the request
                httpPost.setEntity(input);

                // create response and execute command
                HttpResponse response = httpClient.execute(httpPost);
                // Get the Content of the response
                InputStream inStream = response.getEntity().getContent();
                // convert the stream to string
                message = Global.ConvertStreamToString(inStream);
                // remove backslashes
                message = message.replace("\\", "");
                // strip the first and last character (surrounding quotes)
                message = message.substring(1, message.length() - 1);
                // close connection
                httpClient.getConnectionManager().shutdown();
                historyInfoMore = new Gson().fromJson(message, ViewUserHistoryInfoMore[].class);
                // The records are also stored on the user object because
                // completeHistoryUserInfoTable reads them through users[userHistoryChosenIndex],
                // which equals users[index] whenever the table is drawn.
                users[index].ViewUserHistoryInfoMore = historyInfoMore;
                return message;
            } catch (Exception ex) {
                // Unlike the users task, this one returns the exception message, so the table code
                // can show it in a toast.
                return ex.getMessage();
            }
        }

        /**
         * Without the index check, a slow response for an earlier selection could replace the
         * table of the user now shown.
         */
        protected void onPostExecute(String result) {
            // complete user history info table, unless another user was chosen meanwhile
            if (index == userHistoryChosenIndex)
                completeHistoryUserInfoTable(result);
        }
    }

}
