/*
 * Loads the user's parking places from the web API and shows one pager page per place, with the
 * tabs tied to the pager. onCreate starts an AsyncTask, and its onPreExecute shows a spinner
 * dialog that cannot be cancelled. doInBackground posts the mode and login, unwraps the reply and
 * parses it into v. onPostExecute dismisses the dialog and calls ShowPlacesCompleted, which either
 * shows the no-places toast or builds the adapter. A subclass changes the layout, pager id, mode,
 * message and adapter through fields it sets in its constructor, which runs before onCreate reads
 * them.
 */
package carmen.software.carmenapps;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The user's own parking places, one TabFragment page each, where a place can be blocked or
 * shared. PSReservedPlaceMy shows the reserved places the same way.
 */
public class PSParkingPlaceMy extends AppCompatActivity {

    TabLayout tabs;
    ViewPager viewPager;
    /**
     * The places parsed from the last reply. They are written on the background thread and read
     * only after onPostExecute. When the request or the parsing throws, v keeps its earlier value,
     * which is null on the first load.
     */
    ViewFasPash[] v;
    ProgressDialog progDailog;
    // What PSReservedPlaceMy sets otherwise: the pages look their pager up by its id.
    int layout = R.layout.activity_psparking_place_my;
    int pager = R.id.viewPager;
    int mode = VCControl.ParkingSharingMode.User.value;
    String noPlaces = "Brak miejsc parkingowych";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is read from the field here, so a value set in a subclass constructor is the
        // one used.
        setContentView(layout);

        tabs = (TabLayout) findViewById(R.id.tabLayout);
        viewPager = (ViewPager) findViewById(pager);

        // This catch only covers starting the task. Network and parsing failures are caught inside
        // doInBackground.
        try {
            // The endpoint name is the single parameter and is used twice in the URL: WebAPIURL +
            // "ParkingSharingFasMain/ParkingSharingFasMain".
            new Async().execute("ParkingSharingFasMain");
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The pager adapter with one page per place; TabFragment casts the pager's adapter to
     * TabAdapter.
     */
    FragmentStatePagerAdapter newAdapter(ViewFasPash[] places) {
        TabAdapter adapter = new TabAdapter(getSupportFragmentManager());
        for (int i = 0; i < places.length; i++) {
            adapter.addFragment(places[i]);
        }
        return adapter;
    }

    /**
     * The result text is not read: the choice rests on v alone. A reply that parses to an empty
     * array shows the toast the same way a first load that failed does.
     */
    public void ShowPlacesCompleted(String result) {
        if (v == null || v.length == 0) {
            Toast.makeText(this, noPlaces, Toast.LENGTH_LONG).show();
            // Clearing the adapter removes the pages of any earlier load.
            viewPager.setAdapter(null);
        } else {
            viewPager.setAdapter(newAdapter(v));
            // The tabs are linked after the adapter is set, so they are built from its pages.
            tabs.setupWithViewPager(viewPager);
        }
    }

    public class Async extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progDailog = new ProgressDialog(PSParkingPlaceMy.this);
            progDailog.setMessage("Wczytywanie...");
            progDailog.setIndeterminate(false);
            progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDailog.setCancelable(false);
            progDailog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(Global.WebAPIURL + strings[0] + "/" + strings[0]);
                // The body is built by hand. Gson quotes and escapes the login, so login jan with
                // mode 1 gives {"mode":1,"login":"jan"}.
                String json = "{";
                json += "\"mode\":" + mode + ",";
                json += "\"login\":" + new Gson().toJson(Global.login);
                json += "}";
                StringEntity input = new StringEntity(json);
                input.setContentType("application/json");
                httpPost.setEntity(input);
                HttpResponse response = httpClient.execute(httpPost);
                InputStream inStream = response.getEntity().getContent();
                String message = Global.ConvertStreamToString(inStream);
                // The reply is a JSON string that wraps JSON. Removing every backslash unescapes
                // the inner quotes, and the substring then drops the outer quotes: "[{\"a\":1}]"
                // becomes [{"a":1}].
                message = message.replace("\\", "");
                message = message.substring(1, message.length() - 1);
                // The connection manager is shut down only after the stream has been read; an
                // exception before this skips it.
                httpClient.getConnectionManager().shutdown();

                v = new Gson().fromJson(message, ViewFasPash[].class);
                return message;
            } catch (Exception ex) {
                // The error text goes to onPostExecute in place of the message.
                return "ERROR: " + ex.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed before the result is shown, including when the request
            // failed.
            progDailog.dismiss();
            ShowPlacesCompleted(result);
        }
    }
}
