/*
 * Shows the odometer readings stored for one of the logged-in user's cars and lets the user add a
 * new reading. onCreate starts Async, which loads the user's cars into userCars and fills the
 * spinner. Picking a car stores its position in ChosenCarIndex and starts AsyncCounter, whose
 * result lands in carCounter and is drawn by initTable. The add button starts AsyncInsertCounter,
 * which posts the typed reading and leaves the reply in the static resultMessage; an empty reply
 * counts as success and reloads the table. Each task posts JSON to Global.WebAPIURL plus the
 * action name twice, then strips every backslash and the first and last character of the reply.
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
import android.widget.Button;
import android.widget.EditText;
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

public class CarHisCounter extends AppCompatActivity
{
    /**
     * Carries the insert outcome from AsyncInsertCounter's background thread to
     * GetInsertCompleted: empty means the reading was accepted, any other text is shown as the
     * error. Being static, it is shared by every instance of this activity.
     */
    public static String resultMessage = "";
    /**
     * Spinner position of the chosen car. AsyncCounter, AsyncInsertCounter and initTable use it as
     * an index into userCars, and only the spinner listener changes it.
     */
    public static int ChosenCarIndex = 0;

    /**
     * Shared by Async and AsyncInsertCounter: each onPreExecute replaces it with a new
     * non-cancelable dialog, and the matching onPostExecute dismisses whatever it holds then.
     */
    ProgressDialog progDailog;
    Spinner spinner;
    TableLayout table;
    Button btnAddCounter;

    /**
     * Stays null until Async parses a car list; carsCounter and the add button check it before
     * indexing with ChosenCarIndex.
     */
    ViewUserCars[] userCars;
    /**
     * AsyncCounter sets this to the parsed array on success and also stores that array on the
     * chosen car's carCounters, which initTable reads.
     */
    ViewCarCounter[] carCounter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_his_counter);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        spinner = (Spinner) findViewById(R.id.spinnerNumRej);
        table = (TableLayout) findViewById(R.id.tableLay);
        btnAddCounter = (Button) findViewById(R.id.btnAddCounter);
        // The spinner is only filled after this request returns, in userCarsCompleted, so no
        // readings can be loaded before then.
        GetCarInfo();

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // ChosenCarIndex must be set before carsCounter runs, because AsyncCounter reads
                // it on its background thread.
                ChosenCarIndex = position;
                carsCounter();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        btnAddCounter.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Global.Vibrate(CarHisCounter.this);

                EditText stanLicznika = (EditText) findViewById(R.id.stanLicznika);
                // Only an empty field is rejected here; the text itself is sent as typed, inside a
                // JSON string.
                if(stanLicznika.getText().toString().equalsIgnoreCase("")) {
                    stanLicznika.requestFocus();
                    Toast.makeText(v.getContext(), "Proszę uzupełnić stan licznika", Toast.LENGTH_LONG).show();
                    return ;
                }

                // A null list means no car could be chosen yet, since the spinner has no adapter
                // until the load succeeds.
                if(userCars == null) {
                    Toast.makeText(v.getContext(), "Proszę wybrać pojazd", Toast.LENGTH_LONG).show();
                    return ;
                }

                try {
                    // The action name becomes both path segments, e.g. Global.WebAPIURL +
                    // "InsertCarHisCounter/InsertCarHisCounter".
                    new AsyncInsertCounter().execute("InsertCarHisCounter");
                } catch(Exception ex) {
                    Toast.makeText(CarHisCounter.this, ex.getMessage(), Toast.LENGTH_LONG).show();                }
            }
        });
    }

    public void initSpinner()
    {
        // ArrayAdapter shows each entry through its toString, so the spinner text comes from
        // ViewUserCars.toString.
        ArrayAdapter<ViewUserCars> dataAdapter = new ArrayAdapter<>(this, R.layout.spinner_item, userCars);
        spinner.setAdapter(dataAdapter);
    }

    public void carsCounter()
    {
        try {
            // Both checks guard AsyncCounter, which indexes userCars with ChosenCarIndex.
            if (userCars == null)
                return;
            if (userCars.length == 0)
                return;


            // No progress dialog is shown for this request, so the table simply redraws when
            // counterCarsCompleted runs.
            new AsyncCounter().execute("RetrieveCounterCar");
        } catch(Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public void userCarsCompleted(String result)
    {
        // A null list means the load or the parse failed; the spinner then stays empty and no
        // readings are requested.
        if(userCars == null) {
            Toast.makeText(this, "Brak samochodów", Toast.LENGTH_LONG).show();
            return;
        }

        initSpinner();
    }

    public void initTable()
    {
        // keep the header row, drop previously added rows
        int childCount = table.getChildCount();
        if (childCount > 1) table.removeViews(1, childCount - 1);

        TableRow row1 = null;
        TextView tvCell1 = null;

        TextView tvCell2 = null;


        // setBackground exists only from API 16 (JELLY_BEAN), so older devices take the
        // setBackgroundDrawable branch.
        int sdk = android.os.Build.VERSION.SDK_INT;

        // carCounter is non-null here because counterCarsCompleted returns early otherwise; an
        // empty array draws a single placeholder row instead.
        if(carCounter.length != 0)
        {
            for (int i = 0; i < carCounter.length; i++) {
                row1 = new TableRow(this);

                tvCell1 = new TextView(this);

                tvCell2 = new TextView(this);

                if(sdk < Build.VERSION_CODES.JELLY_BEAN) {
                    tvCell1.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.cellcontent));

                    tvCell2.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.cellcontent));
                } else {
                    tvCell1.setBackground(ContextCompat.getDrawable(this, R.drawable.cellcontent));

                    tvCell2.setBackground(ContextCompat.getDrawable(this, R.drawable.cellcontent));
                }


                // Concatenating with "" turns the date and the reading into their default string
                // forms for the two cells.
                tvCell1.setText("" + userCars[ChosenCarIndex].carCounters[i].cl_date);

                tvCell2.setText("" + userCars[ChosenCarIndex].carCounters[i].cl_licznik);

                tvCell1.setGravity(Gravity.CENTER);

                tvCell2.setGravity(Gravity.CENTER);

                tvCell1.setTextSize(20);

                tvCell2.setTextSize(20);

                row1.addView(tvCell1);

                row1.addView(tvCell2);

                table.addView(row1);
            }
        } else
        {
            // Placeholder row with a dash in both columns when the chosen car has no readings.
            row1 = new TableRow(this);

            tvCell1 = new TextView(this);

            tvCell2 = new TextView(this);

            if(sdk < Build.VERSION_CODES.JELLY_BEAN) {
                tvCell1.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.cellcontent));

                tvCell2.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.cellcontent));
            } else {
                tvCell1.setBackground(ContextCompat.getDrawable(this, R.drawable.cellcontent));

                tvCell2.setBackground(ContextCompat.getDrawable(this, R.drawable.cellcontent));
            }


            tvCell1.setText("-");

            tvCell2.setText("-");

            tvCell1.setGravity(Gravity.CENTER);

            tvCell2.setGravity(Gravity.CENTER);

            tvCell1.setTextSize(20);

            tvCell2.setTextSize(20);

            row1.addView(tvCell1);

            row1.addView(tvCell2);

            table.addView(row1);
        }


    }

    public void counterCarsCompleted(String result)
    {
        // carCounter is null when this car's request or parse failed, so nothing is redrawn in
        // that case.
        if(carCounter == null) {
            Toast.makeText(this, "Brak zdarzeń", Toast.LENGTH_LONG).show();
            return;
        }

        initTable();
    }

    private void GetCarInfo()
    {
        try {
            new Async().execute("RetrieveCarHisCounter");
        } catch(Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public void GetInsertCompleted(String result)
    {
        // A raw reply of "" (two quote characters) becomes an empty string after stripping, which
        // means success; any other text, including exception text, is shown to the user.
        if(resultMessage.equalsIgnoreCase("")) {
            Toast.makeText(this, "Licznik został dodany", Toast.LENGTH_LONG).show();
            // Reloads the chosen car's readings so the new one appears, then clears the input for
            // the next entry.
            carsCounter();

            EditText et = (EditText)findViewById(R.id.stanLicznika);
            et.setText("");
        }
        else
            Toast.makeText(this, resultMessage, Toast.LENGTH_LONG).show();
    }

    /**
     * Loads the car list for Global.login behind a blocking progress dialog.
     */
    public class Async extends AsyncTask<String, Void, String> {
        String message = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progDailog = new ProgressDialog(CarHisCounter.this);
            progDailog.setMessage("Proszę czekać...");
            progDailog.setIndeterminate(false);
            progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDailog.setCancelable(false);
            progDailog.show();
        }

        @Override
        protected String doInBackground(String... param) {
            try {

                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(Global.WebAPIURL + param[0] + "/" + param[0]);

                // Builds {"version":<value>,"login":"<login>"} by plain string concatenation.
                String json = "{";

                json += "\"version\":" + ConfigVersion.getVersion().value + ",";

                json += "\"login\":" + "\"" + Global.login + "\"";

                json = json + "}";

                StringEntity input = new StringEntity(json);

                input.setContentType("application/json");

                httpPost.setEntity(input);
                HttpResponse response = httpClient.execute(httpPost);
                InputStream inStream = response.getEntity().getContent();

                // the response is JSON wrapped in a quoted string: drop escapes and outer quotes
                message = Global.ConvertStreamToString(inStream);
                message = message.replace("\\", "");
                // A reply shorter than two characters makes substring throw; the catch then
                // returns the backslash-free text, and userCars is not reassigned.
                message = message.substring(1, message.length() - 1);

                httpClient.getConnectionManager().shutdown();

                // A parse failure also ends in the catch, leaving userCars as it was before this
                // request.
                userCars = new Gson().fromJson(message, ViewUserCars[].class);

                return message;


            } catch (Exception ex) {
                // Errors are not reported here; userCarsCompleted only sees them as a null
                // userCars.
                return message;
            }
        }

        protected void onPostExecute(String result) {
            progDailog.dismiss();
            userCarsCompleted(result);
        }
    }

    /**
     * Loads the readings of the car at ChosenCarIndex, without a progress dialog.
     */
    public class AsyncCounter extends AsyncTask<String, Void, String> {
        String message = "";

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... param) {
            // Cleared before the request so that any failure below leaves null for
            // counterCarsCompleted.
            carCounter = null;
            try {

                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(Global.WebAPIURL + param[0] + "/" + param[0]);

                String json = "{";

                // The id goes out as a JSON string, e.g. {"ci_id":"12"}, while the insert body
                // sends cl_ci_id as a bare number.
                json = json + "\"ci_id\":\"" + userCars[ChosenCarIndex].ci_id + "\"";

                json = json + "}";

                StringEntity input = new StringEntity(json);

                input.setContentType("application/json");

                httpPost.setEntity(input);
                HttpResponse response = httpClient.execute(httpPost);
                InputStream inStream = response.getEntity().getContent();

                message = Global.ConvertStreamToString(inStream);
                message = message.replace("\\", "");
                message = message.substring(1, message.length() - 1);

                httpClient.getConnectionManager().shutdown();

                carCounter = new Gson().fromJson(message, ViewCarCounter[].class);
                // The readings are also kept on the car object, which is where initTable reads
                // each row from.
                userCars[ChosenCarIndex].carCounters = carCounter;

                return message;


            } catch (Exception ex) {
                return message;
            }
        }

        protected void onPostExecute(String result) {
            counterCarsCompleted(result);
        }
    }

    /**
     * Posts a new reading for the car at ChosenCarIndex; the outcome travels through
     * resultMessage, not through the returned value.
     */
    public class AsyncInsertCounter extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();

            progDailog = new ProgressDialog(CarHisCounter.this);
            progDailog.setMessage(getString(R.string.CHOOSE_FORM_WAIT));
            progDailog.setIndeterminate(false);
            progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDailog.setCancelable(false);
            progDailog.show();
        }

        @Override
        protected String doInBackground(String... param)
        {
            String message = "";
            EditText licznik = (EditText) findViewById(R.id.stanLicznika);
            try
            {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(Global.WebAPIURL + param[0] + "/" + param[0]);

                String json = "{";

                json = json + "\"cl_ci_id\":" + userCars[ChosenCarIndex].ci_id + ",";

                json += "\"login\":\"" + Global.login + "\",";

                // Gson quotes and escapes the typed text, so an input of 12500 is sent as
                // "cl_licznik":"12500".
                json += "\"cl_licznik\":" + new Gson().toJson(licznik.getText().toString()) + ",";

                // The record id is always sent as the string "0".
                json += "\"cl_record_cid\":\"0\"";

                json = json + "}";

                StringEntity input = new StringEntity(json);

                input.setContentType("application/json");

                httpPost.setEntity(input);
                HttpResponse response = httpClient.execute(httpPost);
                InputStream inStream = response.getEntity().getContent();

                message = Global.ConvertStreamToString(inStream);
                message = message.replace("\\", "");
                message = message.substring(1, message.length() - 1);

                httpClient.getConnectionManager().shutdown();

                // Any non-empty stripped reply is treated by GetInsertCompleted as an error
                // message.
                resultMessage = message;

            } catch (Exception ex)
            {
                // The exception message may be null; the exception itself is shown then.
                resultMessage = ex.getMessage() != null ? ex.getMessage() : ex.toString();
            }
            // The returned text is not read by GetInsertCompleted; only resultMessage decides the
            // outcome.
            return message;
        }

        protected void onPostExecute(String result) {
            progDailog.dismiss();
            GetInsertCompleted(result);
        }
    }
}
