/*
 * Lets the user pick one UsInfo from the list returned by the RetrieveUsers endpoint, then stores
 * its us_id and a display name in static fields of PrzekazanieMobileView and closes. ShowUs starts
 * an AsyncTask that POSTs the version and login, parses the reply into v off the UI thread, and
 * hands the result text to ShowUsCompleted. Success is judged by whether v was filled, not by a
 * prefix on the result.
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

public class ChooseMobileUsActivity extends AppCompatActivity {

    /**
     * Set by doInBackground on a worker thread; ShowUsCompleted reads it to tell success from
     * failure.
     */
    UsInfo[] v;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_us);

        // The list view is kept local; ShowUsCompleted looks it up again by the same id.
        ListView listView1 = (ListView) findViewById(R.id.lvUs);

        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {

                // The clicked row's UsInfo comes from the adapter via getItemAtPosition.
                final UsInfo us = (UsInfo) parent.getItemAtPosition(position);
                Global.Vibrate(ChooseMobileUsActivity.this);
                carmen.software.carmenapps.PrzekazanieMobileView.MobileUsChosenID = us.us_id;
                // The stored name is the surname, one space, then the given name.
                carmen.software.carmenapps.PrzekazanieMobileView.MobileUsChosenName = us.us_surname + " " + us.us_name;
                // finish() only requests closing, so the flag assignment below still runs.
                finish();
                carmen.software.carmenapps.PrzekazanieMobileView.choseMobileUsInvoked = true;
            }
        });

        ShowUs();
    }

    private void ShowUs() {
        try {
            // Only an error in launching the task lands here; request failures reach
            // ShowUsCompleted with v still null.
            new Async().execute("RetrieveUsers");
        } catch (Exception ex) {
            Toast toast = Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG);
            toast.show();
        }
    }

    /**
     * Unlike the other screens, there is no "ERROR: " check. On failure v stays null and the
     * result, the exception's message, is shown instead of the list.
     */
    public void ShowUsCompleted(String result) {
        // A JSON null reply also leaves v null, and the toast then shows the unwrapped reply text.
        if (v == null) {
            Toast toast = Toast.makeText(this, result, Toast.LENGTH_LONG);
            toast.show();
            return;
        }
        TextView tv = (TextView) findViewById(R.id.txtChooseUsWait);
        tv.setText("Wybierz uzytkownika");
        ListView listView1 = (ListView) findViewById(R.id.lvUs);
        listView1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView1.setTextFilterEnabled(true);

        ArrayAdapter<UsInfo> adapter = new ArrayAdapter<UsInfo>(this, android.R.layout.simple_list_item_single_choice, v);
        listView1.setAdapter(adapter);
    }

    public class Async extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            String retSrc = "";
            try {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                // The path repeats the endpoint name: "RetrieveUsers/RetrieveUsers".
                HttpPost httpPost = new HttpPost(Global.WebAPIURL + strings[0] + "/" + strings[0]);

                String json = "{";
                json = json + "\"version\":" + ConfigVersion.getVersion().value + ",";
                json = json + "\"login\":" + new Gson().toJson(String.valueOf(Global.login));
                json = json + "}";

                StringEntity input = new StringEntity(json);
                input.setContentType("application/json");
                httpPost.setEntity(input);
                HttpResponse response = httpClient.execute(httpPost);
                InputStream inStream = response.getEntity().getContent();

                String message = Global.ConvertStreamToString(inStream);
                message = message.replace("\\", "");
                // The array arrives as a JSON string, so backslashes are removed and the outer
                // quote characters are cut off. A reply shorter than two characters throws here
                // and falls to the catch.
                message = message.substring(1, message.length() - 1);

                httpClient.getConnectionManager().shutdown();

                Gson gS = new Gson();
                // v is assigned only when parsing succeeds, so any exception before this line
                // leaves it null.
                v = gS.fromJson(message, UsInfo[].class);
                return message;
            } catch (Exception ex)
            {
                // No "ERROR: " prefix is added; ShowUsCompleted shows the message as it is.
                retSrc = ex.getMessage();
            }
            return retSrc;
        }

        @Override
        protected void onPostExecute(String result) {
            ShowUsCompleted(result);
        }
    }
}
