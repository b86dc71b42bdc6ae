package carmen.software.carmenapps;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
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
 * The places the user has reserved, one TabFragmentReservedPlace page each, where a place can be
 * released or complained about.
 */
public class PSReservedPlaceMy extends AppCompatActivity {

    public TabAdapterReservedPlace adapter;
    TabLayout tabs;
    ViewPager viewPager;
    ViewFasPash[] v;
    ProgressDialog progDailog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_psreserved_place_my);

        tabs = (TabLayout) findViewById(R.id.tabLayoutReservedPlace);
        // TabFragmentReservedPlace looks this pager up by its id and casts its adapter to
        // TabAdapterReservedPlace.
        viewPager = (ViewPager) findViewById(R.id.viewPagerReservedPlace);
        adapter = new TabAdapterReservedPlace(getSupportFragmentManager());

        try {
            new Async().execute("ParkingSharingFasMain");
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    public void ShowReservedPlaceMyCompleted(String result) {
        if (v == null || v.length == 0) {
            Toast.makeText(this, "Brak rezerwacji", Toast.LENGTH_LONG).show();
            viewPager.setAdapter(null);
        } else {
            adapter.mFragmentViewFasPash.clear();
            for (int i = 0; i < v.length; i++) {
                adapter.addFragment(v[i]);
            }
            viewPager.setAdapter(adapter);
            tabs.setupWithViewPager(viewPager);
        }
    }

    public class Async extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progDailog = new ProgressDialog(PSReservedPlaceMy.this);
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
                String test = "{";
                test += "\"mode\":" + VCControl.ParkingSharingMode.Rezerwujacy.value + ",";
                test += "\"login\":" + new Gson().toJson(Global.login);
                test += "}";
                StringEntity input = new StringEntity(test);
                input.setContentType("application/json");
                httpPost.setEntity(input);
                HttpResponse response = httpClient.execute(httpPost);
                InputStream inStream = response.getEntity().getContent();
                String message = Global.ConvertStreamToString(inStream);
                message = message.replace("\\", "");
                message = message.substring(1, message.length() - 1);
                httpClient.getConnectionManager().shutdown();

                v = new Gson().fromJson(message, ViewFasPash[].class);
                return message;
            } catch (Exception ex) {
                return "ERROR: " + ex.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            progDailog.dismiss();
            ShowReservedPlaceMyCompleted(result);
        }
    }
}
