/*
 * Shows a screen that loads a list of cars from a web API into a spinner and, for the selected
 * car, loads its detail entries into a two-column table. onCreate starts AsyncGetCarsSpinner,
 * which fills cars and then the spinner. Each selection stores its position in certChosenCarIndex
 * and starts AsyncGetInfoCar, which posts that car's ci_id and attaches the parsed details to the
 * car. Network work runs on worker threads, and table and spinner updates run in onPostExecute on
 * the UI thread. The info request reads cars, so it can only succeed after the cars request has
 * filled it.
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

public class CarInfoView extends AppCompatActivity {

    Spinner carInfoSpinner;
    TableLayout carInfoTab;
    /**
     * Written by the cars task on its worker thread and indexed by spinner position; each entry
     * later carries the details fetched for it.
     */
    ViewCarInfoCert[] cars;
    /**
     * Holds the result of the latest info request; it is null while a request runs or after one
     * fails, and its length bounds the table loop.
     */
    ViewCarInfoMore[] viewCarInfoMore;
    /**
     * Only the cars task shows and dismisses this dialog.
     */
    ProgressDialog progDailog;
    /**
     * Static, so the selected spinner position survives beyond this instance; the info request
     * takes it when it is made to pick the car.
     */
    public static int certChosenCarIndex = 0;
    public static int certChosenInfoCarIndex = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_info_view);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        carInfoSpinner = (Spinner) findViewById(R.id.carInfoSpinner);
        carInfoTab = (TableLayout) findViewById(R.id.carInfoTab);

        initSpinner();

        carInfoSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(final AdapterView<?> parent, View view, int position, long id) {
                // Must be set before initTable, because AsyncGetInfoCar takes this index when it
                // is made to pick the car id.
                certChosenCarIndex = position;
                initTable();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }

        });

    }

    private void initTable() {
        try {
            // The argument is used twice as the URL path. A task instance runs only once, so each
            // selection creates a new one.
            new AsyncGetInfoCar().execute("RetrieveCarInfoMore");

        } catch (Exception ex) {
            // Only errors raised while starting the task reach this catch; request failures are
            // swallowed inside doInBackground.
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void initSpinner() {
        try {
            new AsyncGetCarsSpinner().execute("RetrieveCarsCert");

        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void completeCarInfoTable(String result){
        // Row 0 is kept as the header. For example, with 5 children, removeViews(1, 4) leaves only
        // the header.
        int countRows = carInfoTab.getChildCount();

        //usuwam stare rekordy z tabeli
        if(countRows>1){
            carInfoTab.removeViews(1, countRows-1);
        }
        // Below API 16 (JELLY_BEAN) setBackground does not exist, so setBackgroundDrawable is used
        // on those versions.
        int version = Build.VERSION.SDK_INT;

        // After a failed request the field is null, so the table keeps just its header row.
        if(viewCarInfoMore != null && viewCarInfoMore.length != 0){

            for (int i = 0; i < viewCarInfoMore.length; i++) {
                TableRow row = new TableRow(this);
                TextView keyCell = new TextView(this);
                TextView valueCell = new TextView(this);
                TableRow.LayoutParams l = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT);
                // Concatenating with "" turns a null name into the text "null" instead of
                // throwing.
                String tmp = "" + cars[certChosenCarIndex].ViewCarInfoMore[i].ic_name;
                keyCell.setText(tmp);
                tmp = "" + cars[certChosenCarIndex].ViewCarInfoMore[i].ic_info;
                valueCell.setText(tmp);

                // The key cell always gets the plain background, and the value cell gets plain,
                // yellow or red by colour code. Any other code leaves both cells with their
                // default background.
                if(cars[certChosenCarIndex].ViewCarInfoMore[i].ic_colour == ViewCarInfoMore.ColourCarInfo.Bialy.value){
                    if (version < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        keyCell.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.cellcontent));
                        valueCell.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.cellcontent));
                    } else {
                        keyCell.setBackground(ContextCompat.getDrawable(this, R.drawable.cellcontent));
                        valueCell.setBackground(ContextCompat.getDrawable(this, R.drawable.cellcontent));
                    }
                }else if(cars[certChosenCarIndex].ViewCarInfoMore[i].ic_colour == ViewCarInfoMore.ColourCarInfo.Zolty.value){
                    if (version < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        keyCell.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.cellcontent));
                        valueCell.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.cellcontent_yellow));
                    } else {
                        keyCell.setBackground(ContextCompat.getDrawable(this, R.drawable.cellcontent));
                        valueCell.setBackground(ContextCompat.getDrawable(this, R.drawable.cellcontent_yellow));
                    }
                }else if(cars[certChosenCarIndex].ViewCarInfoMore[i].ic_colour == ViewCarInfoMore.ColourCarInfo.Czerwony.value){
                    if (version < android.os.Build.VERSION_CODES.JELLY_BEAN) {
                        keyCell.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.cellcontent));
                        valueCell.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.cellcontent_red));
                    } else {
                        keyCell.setBackground(ContextCompat.getDrawable(this, R.drawable.cellcontent));
                        valueCell.setBackground(ContextCompat.getDrawable(this, R.drawable.cellcontent_red));
                    }
                }

                keyCell.setGravity(Gravity.CENTER);
                valueCell.setGravity(Gravity.CENTER);

                // setTextSize(float) takes scaled pixels, and setPadding takes raw pixels.
                keyCell.setTextSize(15);
                valueCell.setTextSize(15);

                keyCell.setLayoutParams(l);
                valueCell.setLayoutParams(l);

                keyCell.setPadding(10, 10, 10, 10);
                valueCell.setPadding(10, 10, 10, 10);

                row.addView(keyCell);
                row.addView(valueCell);

                // Rows are appended below the header in the order the server returned them.
                carInfoTab.addView(row);
            }

        }

    }

    /**
     * With no cars the spinner gets no adapter, so no selection fires and the table is never
     * loaded.
     */
    private void completeCarsSpinner(String result){
        if(cars == null){
            return;
        }

        if(cars.length == 0){
            return;
        }

        // Setting the adapter selects the first item, and the listener then starts the details
        // request for the first car without any user action.
        ArrayAdapter<ViewCarInfoCert> dataCarsAdapter = new ArrayAdapter<ViewCarInfoCert>(this,
                R.layout.spinner_item, cars);
        carInfoSpinner.setAdapter(dataCarsAdapter);

    }

    /**
     * Fetches the car list for the current login behind a blocking progress dialog, then fills the
     * spinner.
     */
    public class AsyncGetCarsSpinner extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progDailog = new ProgressDialog(CarInfoView.this);
            progDailog.setMessage("Proszę czekać...");
            progDailog.setIndeterminate(false);
            progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // The user cannot cancel the dialog, so only onPostExecute closes it. onPostExecute
            // still runs when the request fails, because doInBackground catches every exception.
            progDailog.setCancelable(false);
            progDailog.show();

        }

        @Override
        protected String doInBackground(String... strings) {
            String result = "";

            try {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                // The endpoint name is repeated, giving base URL +
                // "RetrieveCarsCert/RetrieveCarsCert".
                HttpPost httpPost = new HttpPost(Global.WebAPIURL + strings[0] + "/" + strings[0]);

                // Builds the body {"version":N,"login":"..."} by string concatenation.
                String json = "{";
                json += "\"version\":" + ConfigVersion.getVersion().value + ",";
                json += "\"login\":\"" + Global.login + "\"";
                json += "}";

                StringEntity input = new StringEntity(json);
                input.setContentType("application/json");
                httpPost.setEntity(input);

                HttpResponse response = httpClient.execute(httpPost);

                InputStream inStream = response.getEntity().getContent();
                result = Global.ConvertStreamToString(inStream);
                // The payload arrives as a JSON string wrapped in quotes with escaped inner
                // quotes. For example, "[{\"ci_id\":1}]" becomes [{"ci_id":1}] after these two
                // steps.
                result = result.replace("\\", "");
                result = result.substring(1, result.length() - 1);
                httpClient.getConnectionManager().shutdown();

                //utworzenie obiektow
                Gson gson = new Gson();
                // Assigned on the worker thread; the UI thread reads it in onPostExecute, which
                // runs after this method returns.
                cars = gson.fromJson(result, ViewCarInfoCert[].class);


            } catch (Exception ex) {
                // on failure whatever was read so far is returned
            }

            return result;

        }

        @Override
        protected void onPostExecute(String result) {
            progDailog.dismiss();
            completeCarsSpinner(result);
        }
    }

    /**
     * Fetches the details of one car, stores them on that car, and redraws the table if that car
     * is still selected.
     */
    public class AsyncGetInfoCar extends AsyncTask<String, Void, String> {

        /**
         * The field initializer runs when initTable constructs the task on the UI thread, after
         * the listener has stored the new position. The index therefore reflects the selection at
         * request time.
         */
        int index = certChosenCarIndex;

        @Override
        protected String doInBackground(String... strings) {
            String result = "";
            // Cleared first, so a failed request leaves the field null and the table shows only
            // its header.
            viewCarInfoMore = null;
            try {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(Global.WebAPIURL + strings[0] + "/" + strings[0]);

                String json = "{";
                // Needs cars loaded; index must be inside cars, otherwise the exception is
                // swallowed and no request is sent.
                json += "\"ci_id\":" + cars[index].ci_id + ",";
                json += "\"login\":\"" + Global.login + "\"";
                json += "}";

                StringEntity input = new StringEntity(json);
                input.setContentType("application/json");
                httpPost.setEntity(input);

                HttpResponse response = httpClient.execute(httpPost);

                InputStream inStream = response.getEntity().getContent();
                result = Global.ConvertStreamToString(inStream);
                result = result.replace("\\", "");
                // The same unwrapping as the cars request: backslashes are dropped and the outer
                // quotes are trimmed.
                result = result.substring(1, result.length() - 1);
                httpClient.getConnectionManager().shutdown();

                //utworzenie obiektow
                Gson gson = new Gson();
                viewCarInfoMore = gson.fromJson(result, ViewCarInfoMore[].class);
                // Caches the details on the car the request was made for so the table renderer
                // can read them through cars.
                cars[index].ViewCarInfoMore = viewCarInfoMore;


            } catch (Exception ex) {
                // on failure whatever was read so far is returned
            }

            return result;

        }

        @Override
        protected void onPostExecute(String result) {
            // A car no longer chosen is not drawn; the task of the chosen car draws it.
            if (index == certChosenCarIndex) completeCarInfoTable(result);
        }
    }



}
