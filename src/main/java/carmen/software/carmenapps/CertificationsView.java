/*
 * Runs a screen that loads the user's cars from a web API, lets the user pick a car and one of its
 * certifications, lists the certifications already done for that car in a table, and posts a new
 * certification record. Each server call runs in its own AsyncTask, and its onPostExecute hands
 * the result to a matching complete method on the UI thread. Filling the car spinner leads to a
 * car selection, which starts two tasks: one fetches the car's certifications and one fetches its
 * finished ones. Both tasks capture the chosen car index and cache their arrays on that car
 * object. Choosing a certification shows or hides the counter and date inputs according to flags
 * on it. The add button checks these inputs and starts the insert, which reports back through the
 * static insertResultMessage and then reloads the table.
 */
package carmen.software.carmenapps;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.InputStream;
import java.util.Calendar;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class CertificationsView extends AppCompatActivity {

    /**
     * Created and shown only by AsyncGetCars, and dismissed in its onPostExecute.
     */
    ProgressDialog progDailog;
    /**
     * Cars parsed from the server, indexed by certChosenCarIndex; each entry also holds the
     * certification arrays cached by AsyncGetCert and AsyncGetCertDone.
     */
    ViewCarInfoCert[] cars;
    /**
     * Certification list of the car fetched most recently; it is null while a fetch runs or after
     * a failed one, and both the add button and the certification spinner check for that.
     */
    ViewCertCar[] carsCert;
    /**
     * Finished certifications of the car fetched most recently; it is set to null before each
     * fetch, so a failed fetch leaves the table empty.
     */
    ViewCertDoneCar[] carsCertDone;

    /**
     * Both indices are static, so every instance shares them; each complete method resets its own
     * index to 0 when it fills a spinner.
     */
    public static int certChosenCarIndex = 0;
    public static int certChosenCertIndex = 0;
    /**
     * An empty value counts as success in completeInsertCert; any other value is shown to the user
     * as the result.
     */
    public static String insertResultMessage = "";

    Spinner certSpinnerCars;
    Spinner certSpinnerCert;
    TableLayout certTableLay;

    TextView lblCertLicznik;
    TextView lblCertData;

    EditText etCertLicznik;
    EditText etCertData;

    TextView lblCertLicznikAktualny;
    EditText etCertLicznikAktualny;

    /**
     * Holds the chosen end date; the picker opens on it, its listener writes the pick back, and
     * AsyncInsertCert copies it when the date field is visible.
     */
    Calendar calendar;
    Button certBtnSetDate;
    Button certBtnAdd;
    /**
     * Assigned in onCreate after the set-date click handler; that handler reads it only when
     * clicked, so by then it is set.
     */
    DatePickerDialog.OnDateSetListener mDateSetListener;

    /****************************************************************************************/
    /* ON_CREATE
    /****************************************************************************************/
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_certifications_view);

        //Show 'Back' button in the Action Bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The default end date is one year from today.
        calendar = Calendar.getInstance();
        calendar.add(Calendar.YEAR, 1);

        certSpinnerCars         = (Spinner) findViewById(R.id.certSpinnerCars);
        certSpinnerCert         = (Spinner) findViewById(R.id.certSpinnerCert);
        certTableLay            = (TableLayout) findViewById(R.id.certTableLay);

        lblCertLicznik          = (TextView) findViewById(R.id.lblCertLicznik);
        lblCertData             = (TextView) findViewById(R.id.lblCertData);

        etCertLicznik           = (EditText) findViewById(R.id.etCertLicznik);
        etCertData              = (EditText) findViewById(R.id.etCertData);

        lblCertLicznikAktualny  = (TextView) findViewById(R.id.lblCertLicznikAktualny);
        etCertLicznikAktualny   = (EditText) findViewById(R.id.etCertLicznikAktualny);

        certBtnSetDate          = (Button) findViewById(R.id.certBtnSetDate);
        certBtnAdd              = (Button) findViewById(R.id.certBtnAdd);

        // All certification inputs start hidden; the certification spinner listener shows only the
        // ones the chosen certification needs.
        lblCertLicznik.setVisibility(View.GONE);
        etCertLicznik.setVisibility(View.GONE);

        lblCertLicznikAktualny.setVisibility(View.GONE);
        etCertLicznikAktualny.setVisibility(View.GONE);

        lblCertData.setVisibility(View.GONE);
        etCertData.setVisibility(View.GONE);

        // Starts the car load. Everything else follows from the selections made once the spinner
        // is filled.
        initSpinner();

        // Calendar.MONTH is zero-based, hence the +1. With no zero padding, day 7 of month index 0
        // is shown as "7/1/" followed by the year.
        String date = calendar.get(Calendar.DAY_OF_MONTH) + "/" + (calendar.get(Calendar.MONTH)+1) + "/" + calendar.get(Calendar.YEAR);
        etCertData.setText(date);

        certBtnSetDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Calendar.getInstance();
                // The picker opens on the stored date, not on today, so a second open shows the
                // last pick.
                int year = calendar.get(Calendar.YEAR);
                int month = calendar.get(Calendar.MONTH);
                int day = calendar.get(Calendar.DAY_OF_MONTH);

                // mDateSetListener is read here at click time, so assigning it further down in
                // onCreate still works.
                DatePickerDialog dialog = new DatePickerDialog(CertificationsView.this, android.R.style.Theme_Holo_Light_Dialog_MinWidth, mDateSetListener, year, month, day);

                // A transparent window background, so only the Holo dialog's own frame is drawn.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

                dialog.show();
            }
        });

        mDateSetListener = new DatePickerDialog.OnDateSetListener()
        {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth)
            {
                // Updating the shared calendar is what makes the pick reach the insert; the text
                // field only displays it.
                calendar.set(year, month, dayOfMonth);

                String date = dayOfMonth + "/" + (month+1) + "/" + year;
                etCertData.setText(date);
            }
        };

        certBtnAdd.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Global.Vibrate(CertificationsView.this);
                Integer liczOld, liczNew;

                // The counter is checked only while its field is visible, which is when the chosen
                // certification has a nonzero cbt_ctrl_licz_km_cid.
                if (etCertLicznik.getVisibility() == View.VISIBLE)
                {
                    if (etCertLicznik.getText().toString().equalsIgnoreCase(""))
                    {
                        etCertLicznik.requestFocus();
                        Toast.makeText(CertificationsView.this, "Proszę uzupełnić licznik", Toast.LENGTH_LONG).show();
                        return;
                    }
                    else
                    {
                        // The new counter must be strictly greater than the current one. With a
                        // current value of 120000, an entry of 120000 is rejected and 120001
                        // passes.
                        liczOld = Integer.parseInt(etCertLicznikAktualny.getText().toString());
                        liczNew = Integer.parseInt(etCertLicznik.getText().toString());

                        if (liczOld >= liczNew)
                        {
                            Toast.makeText(CertificationsView.this, "Podany licznik nie może być mniejszy od aktualnego", Toast.LENGTH_LONG).show();
                            return;
                        }
                    }
                }

                // A null carsCert means no certification list is loaded, either because a fetch is
                // still running or because it failed.
                if (carsCert == null)
                {
                    Toast.makeText(CertificationsView.this, "Proszę wybrać certyfikat", Toast.LENGTH_LONG).show();
                    return;
                }
                else
                {
                    if (carsCert.length == 0)
                    {
                        Toast.makeText(CertificationsView.this, "Proszę wybrać certyfikat", Toast.LENGTH_LONG).show();
                        return;
                    }
                    else
                    {
                        try
                        {
                            // The insert reads the inputs and the chosen indices itself; its
                            // result comes back through completeInsertCert.
                            new AsyncInsertCert().execute("InsertCertifications");
                        }
                        catch (Exception ex)
                        {
                            Toast.makeText(CertificationsView.this, ex.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        });

        /*****************************************************************************/
        /* SPINNER CARS
        /*****************************************************************************/
        certSpinnerCars.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
            {
                // Changing the car reloads both the certification list and the done table. Both
                // tasks take certChosenCarIndex when they are made.
                certChosenCarIndex = pos;

                initSpinnerCert();
                initTable();
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });

        /*****************************************************************************/
        /* SPINNER CERT
        /*****************************************************************************/
        certSpinnerCert.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
            {
                // Indexes into cars[certChosenCarIndex].ViewCertCar, the same array AsyncGetCert
                // stored in carsCert.
                certChosenCertIndex = pos;

                if (carsCert != null)
                {
                    // A zero counter flag hides both counter fields. Any other value shows them
                    // and fills the current one from ci_przebieg, which becomes the lower bound
                    // the add button checks against.
                    if (cars[certChosenCarIndex].ViewCertCar[certChosenCertIndex].cbt_ctrl_licz_km_cid == 0)
                    {
                        lblCertLicznik.setVisibility(View.GONE);
                        etCertLicznik.setVisibility(View.GONE);

                        lblCertLicznikAktualny.setVisibility(View.GONE);
                        etCertLicznikAktualny.setVisibility(View.GONE);
                    }
                    else
                    {
                        lblCertLicznik.setVisibility(View.VISIBLE);
                        etCertLicznik.setVisibility(View.VISIBLE);

                        lblCertLicznikAktualny.setVisibility(View.VISIBLE);
                        etCertLicznikAktualny.setVisibility(View.VISIBLE);
                        etCertLicznikAktualny.setText("" + cars[certChosenCarIndex].ci_przebieg);
                    }

                    // The date flag works the same way for the date field and its picker button.
                    // While these are hidden, the insert sends no date.
                    if (cars[certChosenCarIndex].ViewCertCar[certChosenCertIndex].cbt_ctrl_date_cid == 0)
                    {
                        lblCertData.setVisibility(View.GONE);
                        etCertData.setVisibility(View.GONE);
                        certBtnSetDate.setVisibility(View.GONE);
                    }
                    else
                    {
                        lblCertData.setVisibility(View.VISIBLE);
                        etCertData.setVisibility(View.VISIBLE);
                        certBtnSetDate.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {
            }
        });
    }

    /****************************************************************************************/
    /* INIT_SPINNER_CERT
    /****************************************************************************************/
    private void initSpinnerCert()
    {
        try
        {
            // The task captures certChosenCarIndex when it is constructed, so the car it fetches
            // is fixed at this moment.
            new AsyncGetCert().execute("RetrieveCert4Car");
        }
        catch (Exception ex)
        {
            Toast.makeText(CertificationsView.this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /****************************************************************************************/
    /* COMPLETE_SPINNER_CERT
    /****************************************************************************************/
    private void completeCertSpinner(String str)
    {
        // Inputs are hidden again until a certification selection reveals them for the new list.
        lblCertLicznik.setVisibility(View.GONE);
        etCertLicznik.setVisibility(View.GONE);

        lblCertLicznikAktualny.setVisibility(View.GONE);
        etCertLicznikAktualny.setVisibility(View.GONE);

        lblCertData.setVisibility(View.GONE);
        etCertData.setVisibility(View.GONE);

        // The index is reset because the old position may not exist in the new list.
        certChosenCertIndex = 0;
        if (carsCert == null)
        {
            // A null adapter empties the spinner, so certifications of a previous car are not left
            // on screen.
            certSpinnerCert.setAdapter(null);
            return;
        }

        if (carsCert.length == 0)
        {
            certSpinnerCert.setAdapter(null);
            return;
        }

        // ArrayAdapter shows each item's toString text. A new adapter normally makes the spinner
        // report its first item as selected, which runs the certification listener.
        ArrayAdapter<ViewCertCar> dataCertAdapter = new ArrayAdapter<ViewCertCar>(this, R.layout.spinner_item, carsCert);
        certSpinnerCert.setAdapter(dataCertAdapter);
    }

    /****************************************************************************************/
    /* INIT_SPINNER
    /****************************************************************************************/
    private void initSpinner()
    {
        try
        {
            new AsyncGetCars().execute("RetrieveCarsCert");
        }
        catch (Exception ex)
        {
            Toast.makeText(CertificationsView.this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /****************************************************************************************/
    /* COMPLETE_SPINNER
    /****************************************************************************************/
    private void completeCarsSpinner(String str)
    {
        // Same pattern as completeCertSpinner; setting the adapter leads to the car selection that
        // loads the certification list and the table.
        certChosenCarIndex = 0;
        // cars stays null when the first load fails, so the spinner is cleared rather than filled.
        if (cars == null)
        {
            certSpinnerCars.setAdapter(null);
            return;
        }

        if (cars.length == 0)
        {
            certSpinnerCars.setAdapter(null);
            return;
        }

        ArrayAdapter<ViewCarInfoCert> dataCarsAdapter = new ArrayAdapter<ViewCarInfoCert>(this, R.layout.spinner_item, cars);
        certSpinnerCars.setAdapter(dataCarsAdapter);
    }

    /****************************************************************************************/
    /* COMPLETE_INSERT
    /****************************************************************************************/
    private void completeInsertCert(String str)
    {
        // An empty reply means the record was added; a server reply or an exception message is
        // shown instead.
        if (insertResultMessage.equalsIgnoreCase("")) Toast.makeText(CertificationsView.this, "Certyfikat został dodany",Toast.LENGTH_LONG).show();
        else Toast.makeText(CertificationsView.this, insertResultMessage, Toast.LENGTH_LONG).show();

        // Reloads the finished list so that the new record shows in the table.
        initTable();
    }

    /****************************************************************************************/
    /* COMPLETE_CERTDONE_TABLE
    /****************************************************************************************/
    private void completeCertDoneTable(String str)
    {
        // The first child of the table is kept, and every row after it is removed before the table
        // is redrawn.
        int countRow = certTableLay.getChildCount();

        if (countRow > 1)
        {
            // With 4 children, this removes 3 views starting at index 1; the Math.max never
            // changes the count here because countRow is above 1.
            certTableLay.removeViews(1, Math.max(countRow - 1, 0));
        }

        // setBackground exists only from API 16 (JELLY_BEAN), so older devices use
        // setBackgroundDrawable.
        int sdk = android.os.Build.VERSION.SDK_INT;

        // For a null or empty result the table keeps only its first row.
        if (carsCertDone != null && carsCertDone.length != 0)
        {
            for (int i=0; i<carsCertDone.length; i++)
            {
                TableRow row1 = new TableRow(this);

                TextView tvCell1 = new TextView(this);
                TextView tvCell2 = new TextView(this);
                TextView tvCell3 = new TextView(this);

                // One LayoutParams object is shared by all three cells of the row.
                TableRow.LayoutParams lp = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT);

                if (sdk < android.os.Build.VERSION_CODES.JELLY_BEAN)
                {
                    tvCell1.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.cellcontent));
                    tvCell2.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.cellcontent));
                    tvCell3.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.cellcontent));
                }
                else
                {
                    tvCell1.setBackground(ContextCompat.getDrawable(this, R.drawable.cellcontent));
                    tvCell2.setBackground(ContextCompat.getDrawable(this, R.drawable.cellcontent));
                    tvCell3.setBackground(ContextCompat.getDrawable(this, R.drawable.cellcontent));
                }

                // Reads from the array cached on the chosen car, which AsyncGetCertDone set to the
                // same array as carsCertDone, so i stays within its bounds.
                tvCell1.setText("" + cars[certChosenCarIndex].ViewCertDoneCar[i].cbtc_bt_rodzaj_name);
                tvCell2.setText("" + cars[certChosenCarIndex].ViewCertDoneCar[i].cbtc_date_end);

                // A null counter gives an empty cell instead of the text "null" that string
                // concatenation would produce.
                if (cars[certChosenCarIndex].ViewCertDoneCar[i].cbtc_licznik_exp == null) tvCell3.setText("");
                else tvCell3.setText("" + cars[certChosenCarIndex].ViewCertDoneCar[i].cbtc_licznik_exp);

                tvCell1.setGravity(Gravity.CENTER);
                tvCell2.setGravity(Gravity.CENTER);
                tvCell3.setGravity(Gravity.CENTER);

                // setTextSize(float) takes scaled pixels (sp), so the size follows the user's font
                // scale.
                tvCell1.setTextSize(15);
                tvCell2.setTextSize(15);
                tvCell3.setTextSize(15);

                tvCell1.setLayoutParams(lp);
                tvCell2.setLayoutParams(lp);
                tvCell3.setLayoutParams(lp);

                // Padding is given in raw pixels, so it looks smaller on dense screens.
                tvCell1.setPadding(10,10,10,10);
                tvCell2.setPadding(10,10,10,10);
                tvCell3.setPadding(10,10,10,10);

                row1.addView(tvCell1);
                row1.addView(tvCell2);
                row1.addView(tvCell3);

                certTableLay.addView(row1);
            }
        }
    }

    /****************************************************************************************/
    /* INIT_CERTDONE_TABLE
    /****************************************************************************************/
    private void initTable()
    {
        try
        {
            // Like the certification fetch, this task captures the chosen car index when it is
            // constructed.
            new AsyncGetCertDone().execute("RetrieveCertDone4Car");
        }
        catch (Exception ex)
        {
            Toast.makeText(CertificationsView.this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /****************************************************************************************/
    /* ASYNC_GETCERTCARS
    /****************************************************************************************/
    public class AsyncGetCars extends AsyncTask<String, Void, String>
    {
        /**
         * Runs on the UI thread before the request; the dialog cannot be cancelled, so it blocks
         * input until the cars arrive.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progDailog = new ProgressDialog(CertificationsView.this);
            progDailog.setMessage("Proszę czekać...");
            progDailog.setIndeterminate(false);
            progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDailog.setCancelable(false);
            progDailog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            // Stays empty if the request fails before the body is read.
            String message = "";

            try
            {
                DefaultHttpClient httpClient  = new DefaultHttpClient();
                // The endpoint is the base URL followed by the method name twice, e.g.
                // RetrieveCarsCert/RetrieveCarsCert.
                HttpPost httpPost             = new HttpPost(Global.WebAPIURL + params[0] + "/" + params[0]);

                // The JSON is built by hand, with the version as a bare number and the login
                // inside quotes.
                String json = "{";
                json += "\"version\":" + ConfigVersion.getVersion().value + ",";
                json += "\"login\":\"" + Global.login + "\"";
                json += "}";
                StringEntity input = new StringEntity(json);
                input.setContentType("application/json");
                httpPost.setEntity(input);

                HttpResponse response = httpClient.execute(httpPost);
                InputStream inStream = response.getEntity().getContent();
                message = Global.ConvertStreamToString(inStream);

                // The body is a JSON string that wraps the array. A body of "[{\"ci_id\":5}]"
                // becomes "[{"ci_id":5}]" once the backslashes are removed, and then [{"ci_id":5}]
                // once the outer quotes are cut.
                message = message.replace("\\","");
                message = message.substring(1, message.length()-1);

                //shut down the connection
                httpClient.getConnectionManager().shutdown();

                Gson gson = new Gson();
                // cars is replaced only after a successful parse, so a failure keeps the previous
                // array.
                cars = gson.fromJson(message, ViewCarInfoCert[].class);

                return message;

            } catch (Exception e) {
                // Failures are swallowed; the caller sees the outcome only through the state of
                // cars.
                return message;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is closed before the spinner is filled, because filling it starts further
            // loads.
            progDailog.dismiss();
            completeCarsSpinner(result);
        }
    }

    /****************************************************************************************/
    /* ASYNC_GETCERTS
    /****************************************************************************************/
    public class AsyncGetCert extends AsyncTask<String, Void, String>
    {
        /**
         * Field initializers run when the task is constructed on the UI thread, fixing the car
         * this fetch belongs to even if the selection changes while it runs.
         */
        int index = certChosenCarIndex;

        @Override
        protected String doInBackground(String... params) {

            String message = "";
            // Cleared first so the add button refuses to insert while this fetch is in progress.
            carsCert = null;

            try
            {
                DefaultHttpClient httpClient  = new DefaultHttpClient();
                HttpPost httpPost             = new HttpPost(Global.WebAPIURL + params[0] + "/" + params[0]);

                String json = "{";
                // ci_id is sent as a JSON string, in quotes.
                json += "\"ci_id\":\"" + cars[index].ci_id + "\"";
                json += "}";
                StringEntity input = new StringEntity(json);
                input.setContentType("application/json");
                httpPost.setEntity(input);

                HttpResponse response = httpClient.execute(httpPost);
                InputStream inStream = response.getEntity().getContent();
                message = Global.ConvertStreamToString(inStream);

                message = message.replace("\\","");
                message = message.substring(1, message.length()-1);

                //shut down the connection
                httpClient.getConnectionManager().shutdown();

                Gson gson = new Gson();
                carsCert = gson.fromJson(message, ViewCertCar[].class);
                // The fetched list is cached on the car it was fetched for, where the spinner
                // listener and the insert read it by index.
                cars[index].ViewCertCar = carsCert;

                return message;

            } catch (Exception e) {
                return message;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // A car no longer chosen is not drawn; the task of the chosen car draws it.
            if (index == certChosenCarIndex) completeCertSpinner(result);
        }
    }

    /****************************************************************************************/
    /* ASYNC_GETCERTDONE
    /****************************************************************************************/
    public class AsyncGetCertDone extends AsyncTask<String, Void, String>
    {
        /**
         * Captures the chosen car when the task is constructed, as AsyncGetCert does.
         */
        int index = certChosenCarIndex;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            String message = "";
            // Cleared first, so a failed fetch draws an empty table.
            carsCertDone = null;

            try
            {
                DefaultHttpClient httpClient  = new DefaultHttpClient();
                HttpPost httpPost             = new HttpPost(Global.WebAPIURL + params[0] + "/" + params[0]);

                String json = "{";
                json += "\"ci_id\":\"" + cars[index].ci_id + "\"";
                json += "}";
                StringEntity input = new StringEntity(json);
                input.setContentType("application/json");
                httpPost.setEntity(input);

                HttpResponse response = httpClient.execute(httpPost);
                InputStream inStream = response.getEntity().getContent();
                message = Global.ConvertStreamToString(inStream);

                message = message.replace("\\","");
                message = message.substring(1, message.length()-1);

                //shut down the connection
                httpClient.getConnectionManager().shutdown();

                Gson gson = new Gson();
                carsCertDone = gson.fromJson(message, ViewCertDoneCar[].class);
                // Cached on the car it was fetched for; completeCertDoneTable reads the rows from
                // there.
                cars[index].ViewCertDoneCar = carsCertDone;

                return message;

            } catch (Exception e) {
                return message;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // A result for a car that is no longer chosen is not drawn.
            if (index == certChosenCarIndex) completeCertDoneTable(result);
        }
    }

    /****************************************************************************************/
    /* ASYNC_INSERT
    /****************************************************************************************/
    public class AsyncInsertCert extends AsyncTask<String, Void, String>
    {
        /**
         * Reads the visibility and text of the inputs to decide which values to send.
         */
        @Override
        protected String doInBackground(String... params) {

            String message = "";
            Calendar c = null;
            Integer liczOld = null;
            Integer liczNew = null;

            // While the counters are hidden both stay null, and concatenating null produces the
            // text "null", e.g. "cbtc_licznik_start":"null".
            if (etCertLicznikAktualny.getVisibility() == View.VISIBLE)
            {
                liczOld = Integer.parseInt(etCertLicznikAktualny.getText().toString());
                liczNew = Integer.parseInt(etCertLicznik.getText().toString());
            }

            // Only year, month and day are copied onto the current time, so the time of day in the
            // millis is the moment of sending.
            if (etCertData.getVisibility() == View.VISIBLE)
            {
                c = Calendar.getInstance();
                c.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            }

            try
            {
                DefaultHttpClient httpClient  = new DefaultHttpClient();
                HttpPost httpPost             = new HttpPost(Global.WebAPIURL + params[0] + "/" + params[0]);

                String json = "{";
                // cbt_ci_id is sent as a bare number, while the other ids are sent in quotes.
                json += "\"cbt_ci_id\":" + cars[certChosenCarIndex].ci_id      + ",";
                json += "\"login\":\""   + Global.login                         + "\",";
                // Uses the certification list cached on the chosen car, together with the chosen
                // certification index.
                json += "\"cbt_bt_rodz_id\":\""    + cars[certChosenCarIndex].ViewCertCar[certChosenCertIndex].cbt_bt_rodz_id + "\",";
                // The date is sent as epoch milliseconds inside a string, or as the text "null"
                // when the date field is hidden, like the counters.
                json += "\"cbtc_date_end\":\"" + (c == null ? null : c.getTimeInMillis()) + "\",";
                json += "\"cbtc_licznik_start\":\"" + liczOld                   + "\",";
                json += "\"cbtc_licznik_end\":\""   + liczNew                 + "\"";
                json += "}";
                StringEntity input = new StringEntity(json);
                input.setContentType("application/json");
                httpPost.setEntity(input);

                HttpResponse response = httpClient.execute(httpPost);
                InputStream inStream = response.getEntity().getContent();
                message = Global.ConvertStreamToString(inStream);

                message = message.replace("\\","");
                message = message.substring(1, message.length()-1);

                //shut down the connection
                httpClient.getConnectionManager().shutdown();

                // The server reply becomes the result message, so an empty reply is reported as
                // success.
                insertResultMessage = message;

                return message;

            } catch (Exception e) {
                // Falls back to toString when the exception has no message, so a failure does not
                // appear as an empty, successful result.
                insertResultMessage = e.getMessage() != null ? e.getMessage() : e.toString();
                return message;
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread, where the toast and the table reload can touch views.
            completeInsertCert(result);
        }
    }
}
