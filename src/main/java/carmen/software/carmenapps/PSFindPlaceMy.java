/*
 * Shows parking places found for the user as pages in a swipeable pager with tabs. The static mode
 * chooses between a favourites search and a search over all places, and two radio buttons switch
 * it. Each request posts mode and login in the background, parses the reply into v, and then hands
 * the result to ShowFindPlaceMyCompleted, which rebuilds the pager. A request is sent when the
 * screen opens and on every radio click, and a non-cancelable progress dialog covers the screen
 * while it runs.
 */
package carmen.software.carmenapps;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class PSFindPlaceMy extends AppCompatActivity {

    /**
     * Holds one fragment per place; emptied and refilled on each successful load.
     */
    public TabAdapterFindPlace adapter;
    TabLayout tabs;
    ViewPager viewPager;
    Button btn;
    RadioButton all,favourite;
    /**
     * Places from the last successful reply; left as they were when a request fails.
     */
    ViewFalPash[] v;
    /**
     * Created anew in each request's onPreExecute and dismissed in its onPostExecute.
     */
    ProgressDialog progDailog;
    // -1 until a mode has been chosen
    public static int mode = -1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_psfind_place_my);
        all =(RadioButton) findViewById(R.id.allRB);
        favourite=(RadioButton)findViewById(R.id.favouriteRB);

        // The first opening selects Favourite; later openings check the button matching the stored
        // mode, and any other value leaves the buttons as the layout set them.
        if(mode ==-1){
            mode = VCControl.ParkingSharingFindPlaceMode.Favourite.value;
            all.setChecked(false);
            favourite.setChecked(true);
        }
        else{
            if(mode ==VCControl.ParkingSharingFindPlaceMode.User.value){
                all.setChecked(true);
                favourite.setChecked(false);
            }else {
                if(mode ==VCControl.ParkingSharingFindPlaceMode.Favourite.value){
                    favourite.setChecked(true);
                    all.setChecked(false);
                }
            }
        }

        favourite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mode is set before the task starts, so the request body carries the new value;
                // clicking the already-checked button also reloads.
                mode = VCControl.ParkingSharingFindPlaceMode.Favourite.value;
                try {
                    new Async().execute("ParkingSharingFindMain");
                } catch (Exception ex) {
                    Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });


        all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mode = VCControl.ParkingSharingFindPlaceMode.User.value;
                try {
                    new Async().execute( "ParkingSharingFindMain");
                } catch (Exception ex) {
                    Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });


        tabs = (TabLayout)findViewById(R.id.tabLayoutFindPlace);
        viewPager = (ViewPager)findViewById(R.id.viewPagerFindPlace);
        adapter = new TabAdapterFindPlace(getSupportFragmentManager());


        // Pages within one width of centre shrink and fade with distance. For example, at position
        // 0.1 the scale is max(0.85, 0.9) = 0.9 and alpha is 0.5 + (0.05 / 0.15) * 0.5 ≈ 0.67.
        // With a 1000 by 2000 page, horzMargin is 50 and vertMargin is 100, giving translationX
        // -50 + 50 = 0. From position 0.15 onward the scale stays at 0.85 and alpha at 0.5.
        viewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override

            public void transformPage(View page, float position) {
                int pageWidth = page.getWidth();
                int pageHeight = page.getHeight();
                if (position < -1) { // [-Infinity,-1)
                    // This page is way off-screen to the left.
                    page.setAlpha(0);
                } else {
                    if (position <= 1) { // [-1,1]
                        // Modify the default slide transition to shrink the page as well
                        float scaleFactor = Math.max(0.85f, 1 - Math.abs(position));
                        float vertMargin = pageHeight * (1 - scaleFactor) / 2;
                        float horzMargin = pageWidth * (1 - scaleFactor) / 2;
                        if (position < 0) {
                            page.setTranslationX(horzMargin - vertMargin / 2);
                        } else {
                            page.setTranslationX(-horzMargin + vertMargin / 2);
                        }
                        // Scale the page down (between 0.85 and 1)
                        page.setScaleX(scaleFactor);
                        page.setScaleY(scaleFactor);
                        // Fade the page relative to its size.
                        page.setAlpha(0.5f + (scaleFactor - 0.85f) / (1 - 0.85f) * (1 - 0.5f));
                    } else {
                        // This page is way off-screen to the right.
                        page.setAlpha(0);
                    }
                }
            }
        });

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Initial load, using the mode settled above.
        ShowFindPlaceMy();
    }

    private void ShowFindPlaceMy(){

            try {
                new Async().execute( "ParkingSharingFindMain");
            } catch (Exception ex) {
                Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
            }
    }


    /**
     * An "ERROR: " result is shown and the pager left as it is. Otherwise v decides what is shown:
     * if there are no places, the pager is cleared; otherwise one fragment is added per place.
     */
    public void ShowFindPlaceMyCompleted(String result){
        // Errors are checked first, so v is not read when the request failed.
        if(result.startsWith("ERROR: "))
            Toast.makeText(this, result, Toast.LENGTH_LONG).show();
        else if(v==null){
            Toast.makeText(this,"Brak parkingów", Toast.LENGTH_LONG).show();
            viewPager.setAdapter(null);
        }else{
            if(v.length==0){
                Toast.makeText(this,"Brak parkingów", Toast.LENGTH_LONG).show();
                viewPager.setAdapter(null);
            }else{
                // Old fragments are cleared before adding, so repeated loads do not pile up. The
                // adapter is then set again and the tabs rebuilt from the pager, giving one tab
                // per place.
                adapter.ClearFragment();
                for(int i=0;i<v.length;i++){
                    adapter.addFragment(v[i]);
                }
                viewPager.setAdapter(adapter);
                tabs.setupWithViewPager(viewPager);
            }
        }
    }

    public class Async extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progDailog = new ProgressDialog(PSFindPlaceMy.this);
            progDailog.setMessage("Wczytywanie...");
            progDailog.setIndeterminate(false);
            progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            // Back cannot dismiss the dialog, so the screen stays blocked until onPostExecute
            // dismisses it.
            progDailog.setCancelable(false);
            progDailog.show();
        }


        @Override
        protected String doInBackground(String... strings) {
            try{
                DefaultHttpClient httpClient = new DefaultHttpClient();
                // The name is used twice, so the post goes to the base URL plus
                // "ParkingSharingFindMain/ParkingSharingFindMain".
                HttpPost httpPost = new HttpPost(Global.WebAPIURL +strings[0]+"/"+ strings[0]);
                String json = "{";
                // mode is read here on the background thread, giving
                // {"mode":<mode>,"login":"<Global.login>"}.
                json += "\"mode\":" + mode + ",";
                json += "\"login\":\""+Global.login+"\"";
                json+="}";
                StringEntity input = new StringEntity(json);
                input.setContentType("application/json");
                httpPost.setEntity(input);
                HttpResponse response = httpClient.execute(httpPost);
                InputStream inStream = response.getEntity().getContent();
                String message = Global.ConvertStreamToString(inStream);
                // The same unwrapping as for the permission reply: backslashes are removed and the
                // outer quote characters dropped, leaving the inner JSON array.
                message =message.replace("\\","");
                message =message.substring(1,message.length()-1);
                httpClient.getConnectionManager().shutdown();

                Gson gson = new Gson();
                // A JSON null reply makes v null, which ShowFindPlaceMyCompleted treats like an
                // empty list.
                v = gson.fromJson(message, ViewFalPash[].class);

                return message;

            }catch (Exception ex){
                // On failure v is left as it was, and the pager keeps the previous results, or none.
                return "ERROR: " + ex.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed before the result is handled, on success and on error alike.
            progDailog.dismiss();
            ShowFindPlaceMyCompleted(result);
        }
    }
}
