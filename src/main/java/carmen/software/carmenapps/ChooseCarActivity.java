/*
 * Lets the user pick one ViewCarInfo from a list loaded from the web API, then stores that car in
 * static fields of CarHisEventView and CarHisEvent and closes. onCreate attaches a text filter and
 * a click handler, then ShowCar starts an AsyncTask. The task POSTs the version and login, parses
 * the reply into v on a worker thread, and passes the result text to ShowCarCompleted on the UI
 * thread. The filter row stays hidden, and adapter stays null, until that callback succeeds.
 */
package carmen.software.carmenapps;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class ChooseCarActivity extends AppCompatActivity {

    /**
     * Built only in ShowCarCompleted's success branch. The text watcher sends typed text to its
     * filter, which ArrayAdapter matches against each item's toString().
     */
    ArrayAdapter<ViewCarInfo> adapter;
    EditText filter;
    ListView listView1;
    LinearLayout ln;
    /**
     * Written by doInBackground on a worker thread and read by ShowCarCompleted after
     * onPostExecute. It stays null until a load parses a non-null array.
     */
    ViewCarInfo[] v;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_car);

        filter = (EditText) findViewById(R.id.filterTxt);
        ln = (LinearLayout) findViewById(R.id.filterLinear);
        ln.setVisibility(View.GONE);

        filter.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When user changed the Text
                adapter.getFilter().filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        listView1 = (ListView) findViewById(R.id.lvCars);

        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                // The item comes from the adapter, so after filtering the position still maps to
                // the car on screen, not to v[position].
                final ViewCarInfo car = (ViewCarInfo) parent.getItemAtPosition(position);
                Global.Vibrate(ChooseCarActivity.this);
                carmen.software.carmenapps.CarHisEventView.CarChosenID = car.ci_id;
                carmen.software.carmenapps.CarHisEventView.CarChosenNumRej = car.ci_num_rej;
                carmen.software.carmenapps.CarHisEventView.CarHisChosenIndex = 0;
                carmen.software.carmenapps.CarHisEvent.CarChosenID = car.ci_id;
                // finish() only asks for the activity to close, so the flag assignments below
                // still run in this handler.
                finish();
                carmen.software.carmenapps.CarHisEvent.choseCarInvoked = true;
                carmen.software.carmenapps.CarHisEventView.choseCarInvoked = true;
            }
        });

        ShowCar();
    }

    /**
     * Runs on the UI thread. A result starting with "ERROR: " came from the catch in
     * doInBackground; any other text means v was filled, or left null by a JSON null.
     */
    public void ShowCarCompleted(String result) {
        if (result.startsWith("ERROR: ") || v == null) {
            Toast toast = Toast.makeText(this, result, Toast.LENGTH_LONG);
            toast.show();
        } else {
            TextView tv = (TextView) findViewById(R.id.txtChooseCarWait);
            tv.setText(getString(R.string.CHOOSE_FORM_CAR_CHOOSE));
            ln.setVisibility(View.VISIBLE);

            ListView listView1 = (ListView) findViewById(R.id.lvCars);
            listView1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView1.setTextFilterEnabled(true);

            // v is the array parsed in the background (a JSON null from the server, leaving v
            // null, is shown above); an empty array shows an empty list.
            adapter = new ArrayAdapter<ViewCarInfo>(this, android.R.layout.simple_list_item_single_choice, v);
            listView1.setAdapter(adapter);
        }
    }


    private void ShowCar() {
        try {
            // Only a failure to start the task reaches this catch; request and parse errors come
            // back through the result string.
            new Async().execute("RetrieveCars");
        } catch (Exception ex) {
            Toast toast = Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG);
            toast.show();
        }
    }

    public class Async extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            String retSrc = "";
            try {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                // The endpoint name is used twice: "RetrieveCars" gives WebAPIURL +
                // "RetrieveCars/RetrieveCars".
                HttpPost httpPost = new HttpPost(Global.WebAPIURL + strings[0] + "/" + strings[0]);

                String json = "{";
                // The version value is inserted unquoted, so it must print as a valid JSON literal
                // such as a number.
                json = json + "\"version\":" + ConfigVersion.getVersion().value + ",";
                // Gson quotes and escapes the login, so abc gives {"version":V,"login":"abc"}. A
                // null login becomes the quoted text null through String.valueOf.
                json = json + "\"login\":" + new Gson().toJson(String.valueOf(Global.login));
                json = json + "}";

                StringEntity input = new StringEntity(json);
                input.setContentType("application/json");
                httpPost.setEntity(input);
                HttpResponse response = httpClient.execute(httpPost);
                InputStream inStream = response.getEntity().getContent();

                String message = Global.ConvertStreamToString(inStream);
                // The reply is a JSON array wrapped in a JSON string. Removing every backslash
                // unescapes the inner quotes, and the substring drops the outer quotes, so the
                // text "[{\"a\":1}]" becomes [{"a":1}]. A body shorter than two characters makes
                // substring throw, which the catch reports as an ERROR result.
                message = message.replace("\\", "");
                message = message.substring(1, message.length() - 1);

                httpClient.getConnectionManager().shutdown();

                Gson gS = new Gson();
                // Gson returns null for a JSON null reply, which leaves v null.
                v = gS.fromJson(message, ViewCarInfo[].class);
                return message;
            } catch (Exception ex)
            {
                // getMessage() may be null, which gives the text "ERROR: null".
                retSrc = "ERROR: " + ex.getMessage();
            }
            return retSrc;
        }

        @Override
        protected void onPostExecute(String result) {
            ShowCarCompleted(result);
        }
    }
}
