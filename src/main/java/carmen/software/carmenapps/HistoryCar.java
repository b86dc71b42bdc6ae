/*
 * Shows the event history of a car the user picks from a spinner, fetching both the car list and
 * each car's history from the web API. onCreate starts AsyncGetCarsSpinner, which shows a blocking
 * progress dialog, fills the cars field and then sets the spinner adapter. Each spinner selection
 * stores its position in the static carHistoryChosenIndex and starts AsyncGetHistoryInfoCar for
 * that car. That task fills historyInfoMore and the chosen car's own history array, and
 * completeHistoryCarInfoTable then rebuilds the rows below the header.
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

public class HistoryCar extends AppCompatActivity {

    Spinner carHistorySpinner;
    TableLayout carHistoryTab;
    /**
     * Written by the car-list task; null or empty leaves the spinner without an adapter. Each
     * element also carries the history array later fetched for it.
     */
    ViewCarInfoCert[] cars;
    /**
     * History of the last requested car. It is cleared to null at the start of every history
     * request, so a failed request leaves it null.
     */
    ViewCarHistoryInfoMore[] historyInfoMore;
    /**
     * Created in onPreExecute of the car-list task and dismissed in its onPostExecute.
     */
    ProgressDialog progDailog;
    /**
     * Static, so the value outlives this activity instance and is shared with any other. The
     * history task reads it when the task is created and again when it finishes.
     */
    public static int carHistoryChosenIndex = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history_car);
        carHistorySpinner = (Spinner) findViewById(R.id.carHistorySpinner);
        carHistoryTab = (TableLayout) findViewById(R.id.carHistoryTab);

        initSpinner();

        // The listener is attached right after the car request starts, and the adapter is set
        // later on the UI thread. The spinner's first selection, position 0, also arrives here and
        // loads that car's history.
        carHistorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                carHistoryChosenIndex = position;
                initTable();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

    }

    private void initTable()
    {
        try {
            AsyncGetHistoryInfoCar myAsync = new AsyncGetHistoryInfoCar();
            myAsync.execute("RetrieveHistoryInfoMore");
        }
        catch(Exception ex)
        {
            Toast.makeText(this,ex.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    private void completeHistoryCarInfoTable(String result)
    {
        int rows = carHistoryTab.getChildCount();

        // keep the header row, drop the previous data rows
        if(rows > 1)
            carHistoryTab.removeViews(1, rows-1);

        int sdk = android.os.Build.VERSION.SDK_INT;

        // Rows are cleared before this check, so a failed or empty load leaves only the header
        // row.
        if (historyInfoMore == null || historyInfoMore.length == 0) return;

        for(int i=0;i<historyInfoMore.length;i++) {
            // A new params object for each row, shared by that row's four cells.
            TableRow.LayoutParams layoutparams = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT);

            TableRow row = new TableRow(this);

            TextView tv1 = new TextView(this);
            TextView tv2 = new TextView(this);
            TextView tv3 = new TextView(this);
            TextView tv4 = new TextView(this);

            // Cell values come from the history stored on the chosen car, which the history task
            // set to the same array it put in historyInfoMore.
            tv1.setText("" + cars[carHistoryChosenIndex].ViewCarHistoryInfoMore[i].ic_date);
            tv2.setText("" + cars[carHistoryChosenIndex].ViewCarHistoryInfoMore[i].ic_licznik);
            tv3.setText("" + cars[carHistoryChosenIndex].ViewCarHistoryInfoMore[i].ic_event_name);
            tv4.setText("" + cars[carHistoryChosenIndex].ViewCarHistoryInfoMore[i].ic_us_surname_name);

            // The background is picked by comparing ic_colour with three enum values. A value that
            // matches none leaves the cells without a background drawable.
            if (cars[carHistoryChosenIndex].ViewCarHistoryInfoMore[i].ic_colour == ViewCarHistoryInfoMore.ColourHistoryCarInfo.Bialy.value) {

                // setBackground exists only from API 16 (JELLY_BEAN), so older devices use
                // setBackgroundDrawable. The same split repeats for each colour.
                if(sdk < Build.VERSION_CODES.JELLY_BEAN)
                {
                    tv1.setBackgroundDrawable(ContextCompat.getDrawable(this,R.drawable.cellcontent));
                    tv2.setBackgroundDrawable(ContextCompat.getDrawable(this,R.drawable.cellcontent));
                    tv3.setBackgroundDrawable(ContextCompat.getDrawable(this,R.drawable.cellcontent));
                    tv4.setBackgroundDrawable(ContextCompat.getDrawable(this,R.drawable.cellcontent));
                }else
                {
                    tv1.setBackground(ContextCompat.getDrawable(this,R.drawable.cellcontent));
                    tv2.setBackground(ContextCompat.getDrawable(this,R.drawable.cellcontent));
                    tv3.setBackground(ContextCompat.getDrawable(this,R.drawable.cellcontent));
                    tv4.setBackground(ContextCompat.getDrawable(this,R.drawable.cellcontent));

                }
            }else

            if (cars[carHistoryChosenIndex].ViewCarHistoryInfoMore[i].ic_colour == ViewCarHistoryInfoMore.ColourHistoryCarInfo.Zielony.value) {

                if(sdk < Build.VERSION_CODES.JELLY_BEAN)
                {
                    tv1.setBackgroundDrawable(ContextCompat.getDrawable(this,R.drawable.cellcontent_green));
                    tv2.setBackgroundDrawable(ContextCompat.getDrawable(this,R.drawable.cellcontent_green));
                    tv3.setBackgroundDrawable(ContextCompat.getDrawable(this,R.drawable.cellcontent_green));
                    tv4.setBackgroundDrawable(ContextCompat.getDrawable(this,R.drawable.cellcontent_green));
                }else
                {
                    tv1.setBackground(ContextCompat.getDrawable(this,R.drawable.cellcontent_green));
                    tv2.setBackground(ContextCompat.getDrawable(this,R.drawable.cellcontent_green));
                    tv3.setBackground(ContextCompat.getDrawable(this,R.drawable.cellcontent_green));
                    tv4.setBackground(ContextCompat.getDrawable(this,R.drawable.cellcontent_green));

                }
            }else
            if (cars[carHistoryChosenIndex].ViewCarHistoryInfoMore[i].ic_colour == ViewCarHistoryInfoMore.ColourHistoryCarInfo.Niebieski.value)
            {
                if(sdk < Build.VERSION_CODES.JELLY_BEAN)
                {
                    tv1.setBackgroundDrawable(ContextCompat.getDrawable(this,R.drawable.cellcontent_blue));
                    tv2.setBackgroundDrawable(ContextCompat.getDrawable(this,R.drawable.cellcontent_blue));
                    tv3.setBackgroundDrawable(ContextCompat.getDrawable(this,R.drawable.cellcontent_blue));
                    tv4.setBackgroundDrawable(ContextCompat.getDrawable(this,R.drawable.cellcontent_blue));
                }else
                {
                    tv1.setBackground(ContextCompat.getDrawable(this,R.drawable.cellcontent_blue));
                    tv2.setBackground(ContextCompat.getDrawable(this,R.drawable.cellcontent_blue));
                    tv3.setBackground(ContextCompat.getDrawable(this,R.drawable.cellcontent_blue));
                    tv4.setBackground(ContextCompat.getDrawable(this,R.drawable.cellcontent_blue));

                }
            }

            tv1.setGravity(Gravity.CENTER);
            tv2.setGravity(Gravity.CENTER);
            tv3.setGravity(Gravity.CENTER);
            tv4.setGravity(Gravity.CENTER);

            // The float overload of setTextSize uses scaled pixels, so this is 15 sp; the padding
            // below is in plain pixels.
            tv1.setTextSize(15);
            tv2.setTextSize(15);
            tv3.setTextSize(15);
            tv4.setTextSize(15);

            tv1.setLayoutParams(layoutparams);
            tv2.setLayoutParams(layoutparams);
            tv3.setLayoutParams(layoutparams);
            tv4.setLayoutParams(layoutparams);


            tv1.setPadding(10, 10, 10, 10);
            tv2.setPadding(10, 10, 10, 10);
            tv3.setPadding(10, 10, 10, 10);
            tv4.setPadding(10, 10, 10, 10);

            row.addView(tv1);
            row.addView(tv2);
            row.addView(tv3);
            row.addView(tv4);

            // Rows are appended after the header in array order.
            carHistoryTab.addView(row);
        }
    }


    private void initSpinner()
    {


        try {

            AsyncGetCarsSpinner myAsync = new AsyncGetCarsSpinner();
            myAsync.execute("RetrieveCarsCert");


        }
        catch(Exception ex)
        {
            Toast.makeText(this,ex.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    private void completeCarsSpinner( String result )
    {
        // With no cars the spinner gets no adapter, so no selection happens and no history request
        // is started.
        if(cars == null)
        {
            return;
        }
        if (cars.length == 0){
            return;
        }
        // Spinner position i maps to cars[i]; the history task relies on this when it indexes cars
        // with the chosen position.
        ArrayAdapter<ViewCarInfoCert> dataCarsAdapter = new ArrayAdapter<ViewCarInfoCert>(this,R.layout.spinner_item,cars);
        carHistorySpinner.setAdapter(dataCarsAdapter);
    }

    public class AsyncGetCarsSpinner extends AsyncTask<String,Void,String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progDailog = new ProgressDialog(HistoryCar.this);
            progDailog.setMessage("Proszę czekać...");
            progDailog.setIndeterminate(false);
            progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Not cancelable, so the dialog stays until onPostExecute dismisses it, whether the
            // request succeeds or fails.
            progDailog.setCancelable(false);
            progDailog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String message = "";
            try {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                // Posts to the base URL followed by RetrieveCarsCert/RetrieveCarsCert, with the
                // same version and login body as the user-list request.
                HttpPost httpPost = new HttpPost(Global.WebAPIURL +strings[0] + "/"+strings[0]);

                String json = "{";
                json +=  "\"version\":"+ConfigVersion.getVersion().value+",";
                json +=  "\"login\":\""+Global.login+"\"";
                json += "}";

                StringEntity input = new StringEntity(json);
                input.setContentType("application/json");
                httpPost.setEntity(input);

                HttpResponse response = httpClient.execute(httpPost);


                InputStream inStream = response.getEntity().getContent();
                message = Global.ConvertStreamToString(inStream);
                message = message.replace("\\","");

                // Same unwrapping as the user list: backslashes are removed, then the first and
                // last characters are dropped. A body under two characters throws and lands in the
                // catch.
                message = message.substring(1, message.length()-1);



                httpClient.getConnectionManager().shutdown();

                Gson g = new Gson();

                cars = g.fromJson(message, ViewCarInfoCert[].class);

                return message;
            }catch(Exception ex) {
                // On failure the returned text is whatever message held at that point, either ""
                // or the unwrapped reply, and cars keeps its earlier value.
                return message;
            }

        }


        @Override
        protected void onPostExecute( String result )
        {
            // The dialog is dismissed before the spinner is filled, so it closes even when cars is
            // null.
            progDailog.dismiss();
            completeCarsSpinner(result);
        }
    }

    public class AsyncGetHistoryInfoCar extends AsyncTask<String,Void,String> {


        /**
         * Captured when the task is created on the UI thread. The request and its stored result
         * therefore belong to the car chosen at that moment, even if the selection changes while
         * the task runs.
         */
        int index = carHistoryChosenIndex;

        @Override
        protected String doInBackground(String... strings) {
            String message = "";
            // Cleared first so that any failure below leaves null, and the table is then drawn
            // with the header only.
            historyInfoMore = null;
            try {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(Global.WebAPIURL +strings[0] + "/"+strings[0]);

                String json = "{";
                // mode is sent as the fixed value 1, and id is the ci_id of the car captured in
                // index.
                json +=  "\"mode\":1,";
                // cars is set by now, because the spinner can only report a selection after
                // completeCarsSpinner gave it an adapter built from cars.
                json +=  "\"id\":"+cars[index].ci_id+",";
                json +=  "\"login\":\""+Global.login+"\"";
                json += "}";

                StringEntity input = new StringEntity(json);
                input.setContentType("application/json");
                httpPost.setEntity(input);

                HttpResponse response = httpClient.execute(httpPost);

                InputStream inStream = response.getEntity().getContent();
                message = Global.ConvertStreamToString(inStream);
                message = message.replace("\\","");

                message = message.substring(1, message.length()-1);


                httpClient.getConnectionManager().shutdown();

                Gson g = new Gson();

                historyInfoMore = g.fromJson(message, ViewCarHistoryInfoMore[].class);
                // The result is also kept on the car, and completeHistoryCarInfoTable reads the
                // cell values from there.
                cars[index].ViewCarHistoryInfoMore = historyInfoMore;
                return message;
            }catch(Exception ex){
                // A failure returns "" or the unwrapped reply. onPostExecute still redraws,
                // showing only the header because historyInfoMore is null.
                return message;
            }

        }


        @Override
        protected void onPostExecute( String result )
        {
            // a car no longer chosen is not drawn; the task of the chosen car draws it
            if (index == carHistoryChosenIndex) completeHistoryCarInfoTable(result);
        }
    }
}
