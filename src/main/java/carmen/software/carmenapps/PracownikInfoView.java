/*
 * Shows a spinner of users and a two-column detail table for the chosen one, both filled from web
 * API calls. onCreate starts AsyncGetPracownikSpinner, which posts the configuration version and
 * login to RetrieveUsersInfo and, when done, gives the parsed users to the spinner. Choosing an
 * entry stores its position in the static pracownikChosenIndex and starts AsyncGetInfoPracownik.
 * That task posts the user's us_id to RetrievePracownikInfoMore and keeps the parsed rows both on
 * the user and in viewUserInfoMore. Its onPostExecute calls completeUserInfoTable to rebuild the
 * table, but only if the selection has not changed meanwhile.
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

public class PracownikInfoView extends AppCompatActivity {

    /**
     * Created in AsyncGetPracownikSpinner's onPreExecute and dismissed in its onPostExecute.
     */
    ProgressDialog progDailog;

    /**
     * Users from RetrieveUsersInfo, in spinner order, so a spinner position indexes this array.
     * Each entry also caches its fetched details.
     */
    UsInfo users[];
    /**
     * Written by each detail task on its background thread and read by completeUserInfoTable on
     * the UI thread.
     */
    ViewUserInfoMore[] viewUserInfoMore;

    TableLayout pracownikInfoTab;
    Spinner pracownikInfoSpinner;

    /**
     * Static, so the selected index survives across instances and is read when a detail task is
     * made and by the table builder.
     */
    static public int pracownikChosenIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pracownik_info_view);

        pracownikInfoSpinner = (Spinner) findViewById(R.id.pracownicyInfoSpinner);
        pracownikInfoTab = (TableLayout) findViewById(R.id.pracownikInfoTab);

        // The users are fetched first. The spinner gets its adapter, and so any items to select,
        // only when that task finishes.
        initSpinner();

        pracownikInfoSpinner.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {

                        // Stored before initTable, because the detail task copies this index when
                        // it is constructed.
                        pracownikChosenIndex = position;
                        initTable();

                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
    }

    /**
     * Errors inside the task come back as its result string; they do not reach this catch.
     */
    private void initTable() {
        try {
            new AsyncGetInfoPracownik().execute("RetrievePracownikInfoMore");
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void initSpinner() {
        try {
            new AsyncGetPracownikSpinner().execute("RetrieveUsersInfo");
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Rebuilds the table from the details stored on the selected user; result is shown when the
     * fetch failed.
     */
    private void completeUserInfoTable(String result) {


        //usunięcie poprzednich wierszy
        int noRows = pracownikInfoTab.getChildCount();
        // Keeps the first row and drops the rest. With 5 children, removeViews(1, 4) leaves one
        // row; with 0 or 1 children nothing is removed.
        if (noRows > 1)
            pracownikInfoTab.removeViews(1, noRows - 1);

        // setBackground exists only from JELLY_BEAN (API 16), so older versions use
        // setBackgroundDrawable.
        final int sdk = android.os.Build.VERSION.SDK_INT;

        // viewUserInfoMore only sizes the loop; cell texts come from
        // users[pracownikChosenIndex].ViewUserInfoMore, which holds the same array after a
        // successful fetch; it is null when the fetch failed.
        if (viewUserInfoMore == null) {
            Toast.makeText(this, result, Toast.LENGTH_LONG).show();
        } else if (viewUserInfoMore.length != 0) {
            // Reached only for a non-empty array; an empty one leaves just the first row and shows
            // no message.
            for (int i = 0; i < viewUserInfoMore.length; i++) {

                TableRow row1 = new TableRow(this);

                TextView tvCell1 = new TextView(this);
                TextView tvCell2 = new TextView(this);

                TableRow.LayoutParams params1 =
                        new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT);

                    // Concatenating with "" turns any value, null included, into its string form.
                    tvCell1.setText("" + users[pracownikChosenIndex].ViewUserInfoMore[i].ic_name);
                    tvCell2.setText("" + users[pracownikChosenIndex].ViewUserInfoMore[i].ic_info);

                // The name cell always gets the plain background, and ic_colour picks the info
                // cell's: plain for white, tinted for yellow or red. Any other value leaves both
                // cells with their default backgrounds.
                if (users[pracownikChosenIndex].ViewUserInfoMore[i].ic_colour ==
                        ViewCarInfoMore.ColourCarInfo.Bialy.value) {
                    if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        tvCell1.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.cellcontent));
                        tvCell2.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.cellcontent));
                    } else {
                        tvCell1.setBackground(ContextCompat.getDrawable(this, R.drawable.cellcontent));
                        tvCell2.setBackground(ContextCompat.getDrawable(this, R.drawable.cellcontent));
                    }
                }

                if (users[pracownikChosenIndex].ViewUserInfoMore[i].ic_colour ==
                        ViewCarInfoMore.ColourCarInfo.Zolty.value) {
                    if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        tvCell1.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.cellcontent));
                        tvCell2.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.cellcontent_yellow));
                    } else {
                        tvCell1.setBackground(ContextCompat.getDrawable(this, R.drawable.cellcontent));
                        tvCell2.setBackground(ContextCompat.getDrawable(this, R.drawable.cellcontent_yellow));
                    }

                }

                if (users[pracownikChosenIndex].ViewUserInfoMore[i].ic_colour ==
                        ViewCarInfoMore.ColourCarInfo.Czerwony.value) {
                    if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        tvCell1.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.cellcontent));
                        tvCell2.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.cellcontent_red));
                    } else {
                        tvCell1.setBackground(ContextCompat.getDrawable(this, R.drawable.cellcontent));
                        tvCell2.setBackground(ContextCompat.getDrawable(this, R.drawable.cellcontent_red));
                    }
                }

                    tvCell1.setGravity(Gravity.CENTER);
                    tvCell2.setGravity(Gravity.CENTER);

                    tvCell1.setTextSize(15);
                    tvCell2.setTextSize(15);

                    tvCell1.setLayoutParams(params1);
                    tvCell2.setLayoutParams(params1);


                    tvCell1.setPadding(10, 10, 10, 10);
                    tvCell2.setPadding(10, 10, 10, 10);

                    row1.addView(tvCell1);
                    row1.addView(tvCell2);
                    // Rows are appended after the kept first row, in array order.
                    pracownikInfoTab.addView(row1);
                }

            }
        }

        /**
         * result is not used. A failed fetch shows up as users still being null or empty, and the
         * spinner is then left without an adapter.
         */
        private void completeUsersSpinner(String result) {

            if (users == null)
                return;

            if (users.length == 0)
                return;

            // ArrayAdapter shows each UsInfo through its toString(), using spinner_item for the
            // rows.
            ArrayAdapter<UsInfo> dataUsersAdapter =
                    new ArrayAdapter<>(this, R.layout.spinner_item, users);

            pracownikInfoSpinner.setAdapter(dataUsersAdapter);
        }


    public class AsyncGetPracownikSpinner extends AsyncTask<String, Void, String> {

            @Override
            protected String doInBackground(String... strings) {
                // On an exception the task returns whatever was read so far, or "" if the failure
                // came first; users keeps its previous value.
                String tmp = "";
                try {
                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(Global.WebAPIURL + strings[0] + "/" + strings[0]);

                    String json = "{";
                    json += "\"version\":" + ConfigVersion.getVersion().value + ",";
                    json += "\"login\":\"" + Global.login + "\"";
                    json += "}";

                    StringEntity input = new StringEntity(json);
                    input.setContentType("application/json");
                    httpPost.setEntity(input);
                    //Makes the httpRequest
                    HttpResponse response = httpClient.execute(httpPost);
                    InputStream inStream = response.getEntity().getContent();

                    tmp = Global.ConvertStreamToString(inStream);
                    // Unwraps the reply, which arrives as a quoted JSON string: all backslashes
                    // are removed, then the first and last characters, which are the surrounding
                    // quotes.
                    tmp = tmp.replace("\\", "");
                    tmp = tmp.substring(1, tmp.length() - 1);

                    //then when done
                    httpClient.getConnectionManager().shutdown();
                    Gson gson = new Gson();
                    users = gson.fromJson(tmp, UsInfo[].class);

                    return tmp;
                } catch (Exception ex) {
                    return tmp;
                }
            }

            @Override
            protected void onPreExecute() {
                // Things to be done before execution of long running operation. For
                // example showing ProgressDialog
                super.onPreExecute();

                progDailog = new ProgressDialog(PracownikInfoView.this);
                progDailog.setMessage("Proszę czekać...");
                progDailog.setIndeterminate(false);
                progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progDailog.setCancelable(false);
                progDailog.show();
            }


            @Override
            protected void onPostExecute(String result) {
                progDailog.dismiss();
                completeUsersSpinner(result);
            }

        }


        /**
         * Loads details for the user who was selected when the task was created; this task shows
         * no progress dialog.
         */
        public class AsyncGetInfoPracownik extends AsyncTask<String, Void, String> {

            int index = pracownikChosenIndex;

            @Override
            protected String doInBackground(String... strings) {
                String tmp = "";
                // Cleared before anything can fail, so the table builder does not size its loop
                // from a previous user's details after a failure.
                viewUserInfoMore = null;
                try {
                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    HttpPost httpPost = new HttpPost(Global.WebAPIURL + strings[0] + "/" + strings[0]);

                    String json = "{";
                    // The index was taken when the task was made, so a later selection does not
                    // change which user is asked for.
                    json += "\"us_id\":" + users[index].us_id + ",";
                    json += "\"login\":\"" + Global.login + "\"";
                    json += "}";

                    StringEntity input = new StringEntity(json);
                    input.setContentType("application/json");
                    httpPost.setEntity(input);
                    //Makes the httpRequest
                    HttpResponse response = httpClient.execute(httpPost);
                    InputStream inStream = response.getEntity().getContent();

                    tmp = Global.ConvertStreamToString(inStream);
                    tmp = tmp.replace("\\", "");
                    tmp = tmp.substring(1, tmp.length() - 1);

                    //then when done
                    httpClient.getConnectionManager().shutdown();
                    Gson gson = new Gson();
                    viewUserInfoMore = gson.fromJson(tmp, ViewUserInfoMore[].class);

                    // Cached on the user entry, which completeUserInfoTable reads for the cell
                    // texts.
                    users[index].ViewUserInfoMore = viewUserInfoMore;

                    return tmp;
                } catch (Exception ex) {
                    // The exception message becomes the result. completeUserInfoTable shows it as
                    // a toast, because viewUserInfoMore is still null.
                    return ex.getMessage();
                }
            }


            @Override
            protected void onPostExecute(String result) {
                // Details for a user no longer chosen are not drawn; the newer selection's task
                // draws its own.
                if (index == pracownikChosenIndex)
                    completeUserInfoTable(result);
            }

        }
    }
