/*
 * Shows the inspection records of one car, chosen from a spinner, as a table and as colored
 * markers on fourteen buttons. Loading runs in two stages: onCreate starts AsyncGetCarsSpinner,
 * whose result fills cars and the spinner, and then each spinner selection or radio click starts
 * AsyncGetInfoCarInspection. That task posts to the web API and stores the parsed records, and
 * GetInspectionCompleted redraws the table and buttons from them. The static fields mode and
 * certChosenCarIndex are shared by the listeners, the tasks and the drawing code, and they outlive
 * a single activity instance. Mode 11 draws every record; mode 13 fills rows only for records with
 * status id 1.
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
import android.widget.RadioButton;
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

/**
 * Wyświetlenie informacji o przeglądzie.
 */
public class CarInfoInspection extends AppCompatActivity {
    /**
     * Created in onPreExecute of the car list task and dismissed in its onPostExecute; the
     * inspection task shows no dialog.
     */
    ProgressDialog progDailog;
    /**
     * Each of the fourteen markers maps to one cin_lcin_1_id, from 1001 for infoM01 to 1014 for
     * infoM14. Every redraw resets them to the Brak_0 color and then paints them by damage kind.
     */
    Button infoM01;
    Button infoM02;
    Button infoM03;
    Button infoM04;
    Button infoM05;
    Button infoM06;
    Button infoM07;
    Button infoM08;
    Button infoM09;
    Button infoM10;
    Button infoM11;
    Button infoM12;
    Button infoM13;
    Button infoM14;
    /**
     * The first child of this table is kept on every redraw, and the rows after it are replaced.
     */
    TableLayout carInfoInspectionTab;
    /**
     * Static, so it is -1 only until the first onCreate. A later instance of the activity starts
     * with the previous choice and sets the radio buttons to match it.
     */
    public static int mode = -1;

    Spinner carInfoInspectionSpinner;

    /**
     * Written by the inspection task on its background thread and read by GetInspectionCompleted
     * on the UI thread. A null value draws no rows.
     */
    ViewInspection [] viewInspection;
    /**
     * Filled by the car list task; the same array backs the spinner adapter, so a spinner position
     * is an index into it.
     */
    ViewCarInfoCert[] cars;
    /**
     * Static; a new activity instance starts with the old value until the spinner reports a
     * selection and overwrites it.
     */
    public static int certChosenCarIndex=0;

    RadioButton all;
    RadioButton neu;

    /**
     * Obsługa UI.
     * @param savedInstanceState
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_info_inspection);
        infoM01 = (Button) findViewById(R.id.infoM01);
        infoM02 = (Button) findViewById(R.id.infoM02);
        infoM03 = (Button) findViewById(R.id.infoM03);
        infoM04 = (Button) findViewById(R.id.infoM04);
        infoM05 = (Button) findViewById(R.id.infoM05);
        infoM06 = (Button) findViewById(R.id.infoM06);
        infoM07 = (Button) findViewById(R.id.infoM07);
        infoM08 = (Button) findViewById(R.id.infoM08);
        infoM09 = (Button) findViewById(R.id.infoM09);
        infoM10 = (Button) findViewById(R.id.infoM10);
        infoM11 = (Button) findViewById(R.id.infoM11);
        infoM12 = (Button) findViewById(R.id.infoM12);
        infoM13 = (Button) findViewById(R.id.infoM13);
        infoM14 = (Button) findViewById(R.id.infoM14);

        all = (RadioButton) findViewById(R.id.inspectionAll);
        neu = (RadioButton) findViewById(R.id.inspectionNew);

        // On the first start the default becomes mode 13, with only the New radio checked.
        if(mode==-1){
            mode=13;
            all.setChecked(false);
            neu.setChecked(true);
        }

        else if(mode==11){
            all.setChecked(true);
            neu.setChecked(false);
        }
        else if(mode==13){
            all.setChecked(false);
            neu.setChecked(true);
        }

        carInfoInspectionSpinner = (Spinner) findViewById(R.id.carInfoInspectionSpinner);
        carInfoInspectionTab = (TableLayout) findViewById(R.id.carInfoInspectionTable);

        // The table is not loaded directly here. The first load comes through the spinner
        // listener, which fires once completeCarsSpinner has set an adapter.
        initSpinner();

        neu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The mode is set before initTable because the drawing code reads it when the
                // result arrives. A radio click fetches the records again rather than redrawing
                // the stored ones.
                mode=13;
                try{
                    initTable();
                }
                catch (Exception ex){
                    // A failure while starting the request is shown as a toast, and the table
                    // keeps its previous contents.
                    Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode 11 draws a filled row for every record, whatever its status.
                mode=11;
                try{
                    initTable();
                }
                catch (Exception ex){
                    Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });


        carInfoInspectionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The index is stored before initTable because the task takes it when it is made.
                certChosenCarIndex = position;
                initTable();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Starts a new request on every call. Several quick changes can overlap; only the results for
     * the car still chosen are drawn, in the order they complete.
     */
    private void initTable() {
        try{
            // A fresh task is built on each call because an AsyncTask instance can be executed
            // only once. The argument becomes both path segments of the request URL.
            AsyncGetInfoCarInspection asyncGetInfoCarInspection = new AsyncGetInfoCarInspection();
            asyncGetInfoCarInspection.execute("RetrieveInspection");
        }
        catch (Exception ex){
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    private void GetInspectionCompleted(String result){
        // All markers are reset first, so that markers painted for a previously shown car or mode
        // do not remain.
        infoM01.setBackgroundResource(VCControl.SzkodaItem.Brak_0.color);
        infoM02.setBackgroundResource(VCControl.SzkodaItem.Brak_0.color);
        infoM03.setBackgroundResource(VCControl.SzkodaItem.Brak_0.color);
        infoM04.setBackgroundResource(VCControl.SzkodaItem.Brak_0.color);
        infoM05.setBackgroundResource(VCControl.SzkodaItem.Brak_0.color);
        infoM06.setBackgroundResource(VCControl.SzkodaItem.Brak_0.color);
        infoM07.setBackgroundResource(VCControl.SzkodaItem.Brak_0.color);
        infoM08.setBackgroundResource(VCControl.SzkodaItem.Brak_0.color);
        infoM09.setBackgroundResource(VCControl.SzkodaItem.Brak_0.color);
        infoM10.setBackgroundResource(VCControl.SzkodaItem.Brak_0.color);
        infoM11.setBackgroundResource(VCControl.SzkodaItem.Brak_0.color);
        infoM12.setBackgroundResource(VCControl.SzkodaItem.Brak_0.color);
        infoM13.setBackgroundResource(VCControl.SzkodaItem.Brak_0.color);
        infoM14.setBackgroundResource(VCControl.SzkodaItem.Brak_0.color);

        int rows = carInfoInspectionTab.getChildCount();

        // Removes every child after index 0. For example, 5 children give removeViews(1, 4),
        // leaving only the first row.
        if(rows > 1)carInfoInspectionTab.removeViews(1, rows - 1);
        int sdk = Build.VERSION.SDK_INT;
        // The field is null when the last request or its parsing failed, and then only the reset
        // markers and the first table row remain.
        if(viewInspection != null && viewInspection.length!=0) {
            for (int i = 0; i < viewInspection.length; i++) {
                TableRow row = new TableRow(this);
                TextView tv1 = new TextView(this);
                TextView tv2 = new TextView(this);
                TextView tv3 = new TextView(this);
                TextView tv4 = new TextView(this);
                // One LayoutParams instance is shared by the four cells of this row.
                TableRow.LayoutParams lp = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT);

                // Maps damage kinds 0 to 4 to their marker colors. Any other kind leaves the color
                // at 0, and setBackgroundResource(0) clears the button background instead of
                // coloring it.
                int color = 0;
                switch (cars[certChosenCarIndex].ViewInspection[i].cin_lcin_2_id) {
                    case 0:
                        color=VCControl.SzkodaItem.Brak_0.color;
                        break;
                    case 1:
                        color=VCControl.SzkodaItem.Inne_1.color;
                        break;
                    case 2:
                        color=VCControl.SzkodaItem.Wgniecenie_2.color;
                        break;
                    case 3:
                        color=VCControl.SzkodaItem.Uszkodzenie_3.color;
                        break;
                    case 4:
                        color=VCControl.SzkodaItem.Porysowanie_4.color;
                        break;
                }

                if(mode==11){
                    tv1.setText(""+cars[certChosenCarIndex].ViewInspection[i].cin_date);
                    tv2.setText(""+cars[certChosenCarIndex].ViewInspection[i].cin_status_name);
                    tv3.setText(cars[certChosenCarIndex].ViewInspection[i].cin_lcin_1_name + " - " + cars[certChosenCarIndex].ViewInspection[i].cin_lcin_2_name);
                    tv4.setText(""+cars[certChosenCarIndex].ViewInspection[i].cin_info);

                    // setBackground exists only from API 16 (Jelly Bean), so older devices use
                    // setBackgroundDrawable with the same drawable.
                    if(sdk < Build.VERSION_CODES.JELLY_BEAN){
                        tv1.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.cellcontent));
                        tv3.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.cellcontent));
                        tv4.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.cellcontent));
                    }
                    else {
                        tv1.setBackground(ContextCompat.getDrawable(this, R.drawable.cellcontent));
                        tv3.setBackground(ContextCompat.getDrawable(this, R.drawable.cellcontent));
                        tv4.setBackground(ContextCompat.getDrawable(this, R.drawable.cellcontent));
                    }

                    // A status id of 1 gives the status cell a yellow background; any other value
                    // gives it a green one.
                    if(cars[certChosenCarIndex].ViewInspection[i].cin_status_cid==1){
                        if(sdk < Build.VERSION_CODES.JELLY_BEAN){
                            tv2.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.cellcontent_inspection_yellow));
                        }
                        else {
                            tv2.setBackground(ContextCompat.getDrawable(this, R.drawable.cellcontent_inspection_yellow));
                        }
                    }
                    else {
                        if(sdk < Build.VERSION_CODES.JELLY_BEAN){
                            tv2.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.cellcontent_inspection_green));
                        }
                        else {
                            tv2.setBackground(ContextCompat.getDrawable(this, R.drawable.cellcontent_inspection_green));
                        }
                    }

                    tv1.setGravity(Gravity.CENTER);
                    tv2.setGravity(Gravity.CENTER);
                    tv3.setGravity(Gravity.CENTER);
                    tv4.setGravity(Gravity.CENTER);

                    tv1.setTextSize(11);
                    tv2.setTextSize(11);
                    tv3.setTextSize(11);
                    tv4.setTextSize(11);

                    tv1.setLayoutParams(lp);
                    tv2.setLayoutParams(lp);
                    tv3.setLayoutParams(lp);
                    tv4.setLayoutParams(lp);

                    tv1.setPadding(5, 5, 5, 5);
                    tv2.setPadding(5, 5, 5, 5);
                    tv3.setPadding(5, 5, 5, 5);
                    tv4.setPadding(5, 5, 5, 5);

                    row.addView(tv1);
                    row.addView(tv2);
                    row.addView(tv3);
                    row.addView(tv4);

                    // Paints the marker for the record's area. Records are visited in array order,
                    // so when two records share an area the later one wins. For example, id 1003
                    // with kind 2 and then 1003 with kind 4 leaves infoM03 in the Porysowanie_4
                    // color.
                    switch(cars[certChosenCarIndex].ViewInspection[i].cin_lcin_1_id){
                        case 1001:
                            infoM01.setBackgroundResource(color);
                            break;
                        case 1002:
                            infoM02.setBackgroundResource(color);
                            break;
                        case 1003:
                            infoM03.setBackgroundResource(color);
                            break;
                        case 1004:
                            infoM04.setBackgroundResource(color);
                            break;
                        case 1005:
                            infoM05.setBackgroundResource(color);
                            break;
                        case 1006:
                            infoM06.setBackgroundResource(color);
                            break;
                        case 1007:
                            infoM07.setBackgroundResource(color);
                            break;
                        case 1008:
                            infoM08.setBackgroundResource(color);
                            break;
                        case 1009:
                            infoM09.setBackgroundResource(color);
                            break;
                        case 1010:
                            infoM10.setBackgroundResource(color);
                            break;
                        case 1011:
                            infoM11.setBackgroundResource(color);
                            break;
                        case 1012:
                            infoM12.setBackgroundResource(color);
                            break;
                        case 1013:
                            infoM13.setBackgroundResource(color);
                            break;
                        case 1014:
                            infoM14.setBackgroundResource(color);
                            break;
                    }
                }
                else{
                        // Mode 13 fills cells only for status id 1. Records with any other status
                        // get no text and do not paint markers, but their row is still added empty
                        // below.
                        if(cars[certChosenCarIndex].ViewInspection[i].cin_status_cid==1){
                            tv1.setText(""+cars[certChosenCarIndex].ViewInspection[i].cin_date);
                            tv2.setText(""+cars[certChosenCarIndex].ViewInspection[i].cin_status_name);
                            tv3.setText(cars[certChosenCarIndex].ViewInspection[i].cin_lcin_1_name + " - " + cars[certChosenCarIndex].ViewInspection[i].cin_lcin_2_name);
                            tv4.setText(""+cars[certChosenCarIndex].ViewInspection[i].cin_info);

                            if(sdk < Build.VERSION_CODES.JELLY_BEAN){
                                tv1.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.cellcontent));
                                tv3.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.cellcontent));
                                tv4.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.cellcontent));
                            }
                            else {
                                tv1.setBackground(ContextCompat.getDrawable(this, R.drawable.cellcontent));
                                tv3.setBackground(ContextCompat.getDrawable(this, R.drawable.cellcontent));
                                tv4.setBackground(ContextCompat.getDrawable(this, R.drawable.cellcontent));
                            }

                            // Inside this branch cin_status_cid is 1, so the yellow drawable is
                            // the one applied.
                            if(cars[certChosenCarIndex].ViewInspection[i].cin_status_cid==1){
                                if(sdk < Build.VERSION_CODES.JELLY_BEAN){
                                    tv2.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.cellcontent_inspection_yellow));
                                }
                                else {
                                    tv2.setBackground(ContextCompat.getDrawable(this, R.drawable.cellcontent_inspection_yellow));
                                }
                            }
                            else {
                                if(sdk < Build.VERSION_CODES.JELLY_BEAN){
                                    tv2.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.cellcontent_inspection_green));
                                }
                                else {
                                    tv2.setBackground(ContextCompat.getDrawable(this, R.drawable.cellcontent_inspection_green));
                                }
                            }

                            tv1.setGravity(Gravity.CENTER);
                            tv2.setGravity(Gravity.CENTER);
                            tv3.setGravity(Gravity.CENTER);
                            tv4.setGravity(Gravity.CENTER);

                            tv1.setTextSize(11);
                            tv2.setTextSize(11);
                            tv3.setTextSize(11);
                            tv4.setTextSize(11);

                            tv1.setLayoutParams(lp);
                            tv2.setLayoutParams(lp);
                            tv3.setLayoutParams(lp);
                            tv4.setLayoutParams(lp);

                            tv1.setPadding(5, 5, 5, 5);
                            tv2.setPadding(5, 5, 5, 5);
                            tv3.setPadding(5, 5, 5, 5);
                            tv4.setPadding(5, 5, 5, 5);

                            row.addView(tv1);
                            row.addView(tv2);
                            row.addView(tv3);
                            row.addView(tv4);

                            // In mode 13, only records with status id 1 reach this switch, so only
                            // they color the markers.
                            switch(cars[certChosenCarIndex].ViewInspection[i].cin_lcin_1_id){
                                case 1001:
                                    infoM01.setBackgroundResource(color);
                                    break;
                                case 1002:
                                    infoM02.setBackgroundResource(color);
                                    break;
                                case 1003:
                                    infoM03.setBackgroundResource(color);
                                    break;
                                case 1004:
                                    infoM04.setBackgroundResource(color);
                                    break;
                                case 1005:
                                    infoM05.setBackgroundResource(color);
                                    break;
                                case 1006:
                                    infoM06.setBackgroundResource(color);
                                    break;
                                case 1007:
                                    infoM07.setBackgroundResource(color);
                                    break;
                                case 1008:
                                    infoM08.setBackgroundResource(color);
                                    break;
                                case 1009:
                                    infoM09.setBackgroundResource(color);
                                    break;
                                case 1010:
                                    infoM10.setBackgroundResource(color);
                                    break;
                                case 1011:
                                    infoM11.setBackgroundResource(color);
                                    break;
                                case 1012:
                                    infoM12.setBackgroundResource(color);
                                    break;
                                case 1013:
                                    infoM13.setBackgroundResource(color);
                                    break;
                                case 1014:
                                    infoM14.setBackgroundResource(color);
                                    break;
                            }
                        }
                    }

                // A row is added for each record, including the empty rows left by the mode 13
                // filter.
                carInfoInspectionTab.addView(row);
            }
        }
    }

    private void initSpinner() {
        try{
            AsyncGetCarsSpinner asyncGetCarsSpinner = new AsyncGetCarsSpinner();
            asyncGetCarsSpinner.execute("RetrieveCarsCert");
        }
        catch (Exception ex){
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The result text is not read here; the method works only from cars. A null or empty array
     * leaves the spinner without an adapter, so no selection fires and no inspections are loaded.
     */
    private void completeCarsSpinner(String result){
        if (cars==null)return;
        if (cars.length==0)return;
        // ArrayAdapter labels each spinner item with the car object's toString value.
        ArrayAdapter<ViewCarInfoCert> dataCarsAdapter =
            new ArrayAdapter<ViewCarInfoCert>(this, R.layout.spinner_item, cars);
        carInfoInspectionSpinner.setAdapter(dataCarsAdapter);
    }

    public class AsyncGetCarsSpinner extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The dialog cannot be cancelled and stays up until onPostExecute, which blocks the
            // screen while the car list loads.
            progDailog = new ProgressDialog(CarInfoInspection.this);
            progDailog.setMessage("Proszę czekać...");
            progDailog.setIndeterminate(false);
            progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDailog.setCancelable(false);
            progDailog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String message = "";
            try {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                // The URL repeats the action name, for example WebAPIURL +
                // "RetrieveCarsCert/RetrieveCarsCert".
                HttpPost httpPost = new HttpPost(Global.WebAPIURL + strings[0] + "/" + strings[0]);

                // Builds the body by string concatenation, giving {"version":V,"login":"L"}, where
                // V is the config version value and L is Global.login.
                String json="{";
                json+="\"version\":"+ConfigVersion.getVersion().value+",";
                json+="\"login\":\"" + Global.login  + "\"";
                json+="}";

                StringEntity input = new StringEntity(json);
                input.setContentType("application/json");
                httpPost.setEntity(input);

                HttpResponse response = httpClient.execute(httpPost);
                InputStream inStream = response.getEntity().getContent();
                message = Global.ConvertStreamToString(inStream);
                // Removes every backslash and then the first and last character. A response that
                // is a quoted string with escaped inner quotes thus becomes the bare JSON array
                // that Gson parses. A body shorter than two characters makes substring throw, and
                // the catch below then leaves cars unchanged.
                message = message.replace("\\", "");
                message = message.substring(1, message.length()-1);
                httpClient.getConnectionManager().shutdown();

                Gson gson = new Gson();
                // Any exception before this assignment leaves cars as it was, which is null on the
                // first load.
                cars = gson.fromJson(message, ViewCarInfoCert[].class);

            } catch (Exception ex) {

            }
            // completeCarsSpinner ignores this text; only the parsed cars array is used.
            return message;
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed before the spinner is filled, because filling it can trigger
            // the first inspection load.
            progDailog.dismiss();
            completeCarsSpinner(result);
        }
    }

    /**
     * Loads the inspections of the car at certChosenCarIndex when the task is made. Its result is
     * stored both in viewInspection and on the car object, and GetInspectionCompleted reads both.
     */
    public class AsyncGetInfoCarInspection extends AsyncTask<String, Void, String> {

        /**
         * Captured on the UI thread when the task is constructed, so a later spinner change does
         * not alter which car this task requests.
         */
        int index = certChosenCarIndex;

        @Override
        protected String doInBackground(String... strings) {
            // Cleared first, so that a failed request leaves no records from an earlier load to be
            // drawn.
            viewInspection = null;
            try {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(Global.WebAPIURL + strings[0] + "/" + strings[0]);

                view_car_inspection_procedure item = null;

                    // The request body is built from the chosen car's ci_id. If cars is still null
                    // or the index is out of range, the exception is caught below.
                    item = new view_car_inspection_procedure(11, cars[index].ci_id, 1, 1);

                Gson gson = new Gson();
                String json = gson.toJson(item);
                StringEntity input = new StringEntity(json);
                input.setContentType("application/json");
                httpPost.setEntity(input);

                HttpResponse response = httpClient.execute(httpPost);
                InputStream inStream = response.getEntity().getContent();
                String message = Global.ConvertStreamToString(inStream);
                message = message.replace("\\", "");
                message = message.substring(1, message.length()-1);
                httpClient.getConnectionManager().shutdown();

                // When this throws, the exception message is returned and viewInspection stays
                // null, so the table is left empty. GetInspectionCompleted ignores the result and
                // redraws from the field.
                viewInspection = new Gson().fromJson(message, ViewInspection[].class);
                // The loop in GetInspectionCompleted is bounded by viewInspection.length but
                // indexes cars[certChosenCarIndex].ViewInspection. This assignment keeps those two
                // arrays the same while the car is still the chosen one.
                cars[index].ViewInspection = viewInspection;

                return message;

            }
            catch(Exception ex){
                // The message of any failure is returned, and viewInspection stays null, so the
                // redraw shows no records.
                return ex.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // A car no longer chosen is not drawn; the task of the chosen car draws it.
            if (index == certChosenCarIndex) GetInspectionCompleted(result);
        }
    }
}
