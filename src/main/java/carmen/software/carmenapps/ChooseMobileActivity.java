/*
 * Lets the user pick one ViewMobileInfo from the list returned by the RetrieveMobiles endpoint,
 * then stores its eq_id and eq_num_ser in static fields of PrzekazanieMobileView and closes.
 * ShowMobile starts an AsyncTask that POSTs the version and login. The task parses the reply into
 * vNew as a List through a TypeToken and passes the result text to ShowMobileCompleted on the UI
 * thread. That callback builds a MobileAdapter, whose filter the text watcher then drives.
 */
package carmen.software.carmenapps;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class ChooseMobileActivity extends AppCompatActivity {

    /**
     * Assigned only in ShowMobileCompleted's success branch; the text watcher forwards typed text
     * to its filter.
     */
    MobileAdapter mAdapter;
    EditText filter;
    ListView listView1;
    LinearLayout ln;
    /**
     * An info line shown together with the filter row once the list has loaded.
     */
    TextView tvv;
    ViewMobileInfo[] v;
    /**
     * Written by doInBackground on a worker thread and handed to MobileAdapter on the UI thread.
     */
    List<ViewMobileInfo> vNew;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_mobile);

        filter = (EditText) findViewById(R.id.filterMobileTxt);
        ln = (LinearLayout) findViewById(R.id.filterMobileLinear);
        // The filter row and its info text start hidden and are shown only after a successful
        // load.
        ln.setVisibility(View.GONE);
        tvv = (TextView) findViewById(R.id.filterTxtMobileInfo );
        tvv.setVisibility(View.GONE);

        filter.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // When user changed the Text
                mAdapter.getFilter().filter(s);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        listView1 = (ListView) findViewById(R.id.lvMobile);

        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // The item is taken from the adapter, so the position refers to the row as
                // currently shown.
                final ViewMobileInfo mobile = (ViewMobileInfo) parent.getItemAtPosition(position);
                Global.Vibrate(ChooseMobileActivity.this);
                carmen.software.carmenapps.PrzekazanieMobileView.MobileChosenID = mobile.eq_id;
                carmen.software.carmenapps.PrzekazanieMobileView.MobileChosenNumSer = mobile.eq_num_ser;
                // finish() does not end this handler, so the flag below is still set.
                finish();
                carmen.software.carmenapps.PrzekazanieMobileView.choseMobileInvoked = true;
            }
        });

        ShowMobile();
    }

    private void ShowMobile() {
        try {
            // Only a failure to launch the task reaches this catch; request errors come back as an
            // "ERROR: " result.
            new Async().execute("RetrieveMobiles");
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
            TextView tv = (TextView) findViewById(R.id.txtChooseMobileWait);
            tv.setText(getString(R.string.FORM_31_EQ_CHOOSE_TITLE));
            ln.setVisibility(View.VISIBLE);
            tvv.setVisibility(View.VISIBLE);

            ListView listView1 = (ListView) findViewById(R.id.lvMobile);
            listView1.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
            listView1.setTextFilterEnabled(true);

            // The adapter receives the parsed list itself, not an array as in the other choosers.
            mAdapter = new MobileAdapter(this, vNew);
            listView1.setAdapter(mAdapter);
        }
    }

    public class Async extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            String retSrc = "";
            try {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                // The endpoint name appears twice in the path: "RetrieveMobiles/RetrieveMobiles".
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
                // Removing all backslashes unescapes the inner quotes, and the substring removes
                // the first and last characters, which are the outer quotes of the string-wrapped
                // array.
                message = message.substring(1, message.length() - 1);

                httpClient.getConnectionManager().shutdown();

                Gson gS = new Gson();
                // An anonymous TypeToken subclass keeps the generic type List<ViewMobileInfo>,
                // which a plain Class object cannot express.
                Type listType = new TypeToken<List<ViewMobileInfo>>() {
                }.getType();
                vNew = gS.fromJson(message, listType);
                return message;
            } catch (Exception ex)
            {
                // A null exception message shows as "ERROR: null".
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
