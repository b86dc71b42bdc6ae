/*
 * Lets the user pick one ViewTelMobileInfo from the list returned by the RetrieveTels endpoint,
 * then stores its tf_id and tf_number in static fields of PrzekazanieMobileView and closes.
 * onCreate wires a text filter and a click handler, and ShowMobile starts an AsyncTask. The task
 * POSTs the version and login, parses the reply into v, and reports to ShowMobileCompleted on the
 * UI thread. The adapter and the visible filter row exist only after that callback succeeds.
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

public class ChooseTelMobileActivity extends AppCompatActivity {
    /**
     * Filled by doInBackground on a worker thread and read in ShowMobileCompleted on the UI
     * thread.
     */
    ViewTelMobileInfo[] v;
    /**
     * Created only on a successful load; ArrayAdapter's filter matches typed text against each
     * item's toString().
     */
    ArrayAdapter<ViewTelMobileInfo> adapter;

    EditText filter;
    ListView listView1;
    LinearLayout ln;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_tel_mobile);

        filter = (EditText) findViewById(R.id.filterTelMobileTxt);
        ln = (LinearLayout) findViewById(R.id.filterTelMobileLinear);
        // The filter row is hidden until ShowMobileCompleted has built the adapter.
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

        listView1 = (ListView) findViewById(R.id.lvTelMobile);

        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long l) {
                // Taken from the adapter, so the position refers to the filtered list the user
                // sees.
                final ViewTelMobileInfo mobile = (ViewTelMobileInfo) parent.getItemAtPosition(position);
                Global.Vibrate(ChooseTelMobileActivity.this);
                carmen.software.carmenapps.PrzekazanieMobileView.TelMobileChosenID = mobile.tf_id;
                carmen.software.carmenapps.PrzekazanieMobileView.MobileChosenNumTel = mobile.tf_number;
                // finish() returns at once, so the flag below is still set in this handler.
                finish();
                carmen.software.carmenapps.PrzekazanieMobileView.choseTelMobileInvoked = true;
            }
        });

        ShowMobile();
    }

    private void ShowMobile() {
        try {
            // Only a failure to launch the task is caught here; network and parse errors come back
            // as an "ERROR: " result.
            new Async().execute("RetrieveTels");
        } catch (Exception ex) {
            Toast toast = Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG);
            toast.show();
        }
    }

    public void ShowMobileCompleted(String result) {
        if (result.startsWith("ERROR: ")) {
            Toast toast = Toast.makeText(this, result, Toast.LENGTH_LONG);
            toast.show();
        } else {
            TextView tv = (TextView) findViewById(R.id.txtChooseTelMobileWait);
            tv.setText(getString(R.string.FORM_32_TEL_CHOOSE_TITLE));
            ln.setVisibility(View.VISIBLE);

            ListView listView1 = (ListView) findViewById(R.id.lvTelMobile);
            listView1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView1.setTextFilterEnabled(true);

            // The adapter is built from v as parsed, and any result without the error prefix is
            // treated as a success.
            adapter = new ArrayAdapter<ViewTelMobileInfo>(this, android.R.layout.simple_list_item_single_choice, v);
            listView1.setAdapter(adapter);
        }
    }

    public class Async extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            String retSrc = "";
            try {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                // The endpoint name is used twice: WebAPIURL + "RetrieveTels/RetrieveTels".
                HttpPost httpPost = new HttpPost(Global.WebAPIURL + strings[0] + "/" + strings[0]);

                String json = "{";
                json = json + "\"version\":" + ConfigVersion.getVersion().value + ",";
                // Gson turns the login into a quoted JSON string, so abc gives
                // {"version":V,"login":"abc"}.
                json = json + "\"login\":" + new Gson().toJson(String.valueOf(Global.login));
                json = json + "}";

                StringEntity input = new StringEntity(json);
                input.setContentType("application/json");
                httpPost.setEntity(input);
                HttpResponse response = httpClient.execute(httpPost);
                InputStream inStream = response.getEntity().getContent();

                String message = Global.ConvertStreamToString(inStream);
                message = message.replace("\\", "");
                // Unwraps the string-encoded array: backslashes are removed, then the outer quotes
                // are cut, so the text "[{\"a\":1}]" becomes [{"a":1}]. A body shorter than two
                // characters throws and becomes an ERROR result.
                message = message.substring(1, message.length() - 1);

                httpClient.getConnectionManager().shutdown();

                Gson gS = new Gson();
                // A JSON null reply makes Gson return null here.
                v = gS.fromJson(message, ViewTelMobileInfo[].class);
                return message;
            } catch (Exception ex)
            {
                retSrc = "ERROR: " + ex.getMessage();
            }
            return retSrc;
        }

        @Override
        protected void onPostExecute(String result) {
            ShowMobileCompleted(result);
        }
    }
}
