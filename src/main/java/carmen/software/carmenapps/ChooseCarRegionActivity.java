/*
 * Lets the user pick one ViewCarInfo from the list returned by the RetrieveCarsRegion endpoint,
 * then writes the same static CarHisEventView and CarHisEvent fields as the plain car chooser and
 * closes. ShowCar starts an AsyncTask that POSTs the version and login and parses the unwrapped
 * reply into v off the UI thread. onPostExecute then passes the result text to ShowCarCompleted,
 * which fills the list. There is no text filter row.
 */
package carmen.software.carmenapps;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class ChooseCarRegionActivity extends AppCompatActivity {
    ListView listView1;
    /**
     * Filled by doInBackground on a worker thread and read by ShowCarCompleted on the UI thread.
     */
    ViewCarInfo[] v;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_car_region);

        listView1 = (ListView) findViewById(R.id.lvCarsRegion);

        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                // getItemAtPosition asks the adapter, so the clicked row maps straight to its
                // ViewCarInfo.
                final ViewCarInfo car = (ViewCarInfo) parent.getItemAtPosition(position);
                Global.Vibrate(ChooseCarRegionActivity.this);
                carmen.software.carmenapps.CarHisEventView.CarChosenID = car.ci_id;
                carmen.software.carmenapps.CarHisEventView.CarChosenNumRej = car.ci_num_rej;
                // The history index on CarHisEventView is set back to 0 for the newly chosen car.
                carmen.software.carmenapps.CarHisEventView.CarHisChosenIndex = 0;
                carmen.software.carmenapps.CarHisEvent.CarChosenID = car.ci_id;
                // finish() only requests closing, so the flags below are still set in this
                // handler.
                finish();
                carmen.software.carmenapps.CarHisEvent.choseCarInvoked = true;
                carmen.software.carmenapps.CarHisEventView.choseCarInvoked = true;
            }
        });

        ShowCar();
    }

    /**
     * Any result without the "ERROR: " prefix counts as success, and the adapter is built from v
     * as it stands.
     */
    public void ShowCarCompleted(String result) {
        if (result.startsWith("ERROR: ")) {
            Toast toast = Toast.makeText(this, result, Toast.LENGTH_LONG);
            toast.show();
        } else {
            TextView tv = (TextView) findViewById(R.id.txtChooseCarWaitRegion);
            // The title is set from a literal here, not from a string resource.
            tv.setText("Wybierz pojazd");
            ListView listView1 = (ListView) findViewById(R.id.lvCarsRegion);
            listView1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView1.setTextFilterEnabled(true);

            ArrayAdapter<ViewCarInfo> adapter = new ArrayAdapter<ViewCarInfo>(this, android.R.layout.simple_list_item_single_choice, v);
            listView1.setAdapter(adapter);
        }
    }


    private void ShowCar() {
        try {
            // Only a failure to start the task is caught here; network and parse errors arrive as
            // an "ERROR: " result.
            new Async().execute("RetrieveCarsRegion");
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
                // The URL repeats the endpoint name: WebAPIURL +
                // "RetrieveCarsRegion/RetrieveCarsRegion".
                HttpPost httpPost = new HttpPost(Global.WebAPIURL + strings[0] + "/" + strings[0]);

                String json = "{";
                json = json + "\"version\":" + ConfigVersion.getVersion().value + ",";
                // The login is quoted by Gson, so abc appears as "abc" in the body.
                json = json + "\"login\":" + new Gson().toJson(String.valueOf(Global.login));
                json = json + "}";

                StringEntity input = new StringEntity(json);
                input.setContentType("application/json");
                httpPost.setEntity(input);
                HttpResponse response = httpClient.execute(httpPost);
                InputStream inStream = response.getEntity().getContent();

                String message = Global.ConvertStreamToString(inStream);
                message = message.replace("\\", "");
                // Strips the JSON string wrapping around the array: backslashes go first, then the
                // outer quote characters. A body shorter than two characters throws here and
                // becomes an ERROR result.
                message = message.substring(1, message.length() - 1);

                httpClient.getConnectionManager().shutdown();

                Gson gS = new Gson();
                // A JSON null reply parses to null.
                v = gS.fromJson(message, ViewCarInfo[].class);
                return message;
            } catch (Exception ex)
            {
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
