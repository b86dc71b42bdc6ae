/*
 * Shows the main menu as a grid of tiles, each opening another screen, and chooses the tiles from
 * the user's permissions. On creation it starts AsyncGetPermission, which posts the current login
 * to the web API and parses the reply into perm on a background thread. Its onPostExecute then
 * calls initMenu on the UI thread, so the grid stays empty until that request has finished or
 * failed. The handover and inspection, counter and certificate tiles depend on flags in perm. The
 * car info and employee tiles are always added, and the parking tile depends on a configuration
 * option.
 */
package carmen.software.carmenapps;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.GridView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class Menu extends AppCompatActivity {

    /**
     * Written only by AsyncGetPermission.doInBackground and read after it in onPostExecute and
     * initMenu; null until a reply has been parsed.
     */
    PermissionView perm;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        try {
            // The argument names the endpoint. This catch only sees errors from starting the task;
            // request errors come back as an "ERROR: " result instead.
            new AsyncGetPermission().execute("GetPermission4user");
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Builds all seven tiles first, then adds the allowed ones; the grid shows them in add order:
     * handover, inspection, counters, certificates, car info, employee, parking.
     */
    private void initMenu(){
        ArrayList<MenuMainItem> menu = new ArrayList<>();

        Intent carHisEvent = new Intent(this,menuPrzekazaniePojazdu.class);
        MenuMainItem carHisEventMenu = new MenuMainItem(getString(R.string.TILE_10____CAR_HIS), carHisEvent, getBaseContext().getResources().getDrawable(R.drawable.icon_przekazanie));

        Intent carHisEventView = new Intent(this,menuOgledzinyPojazdu.class);
        MenuMainItem carHisEventViewMenu = new MenuMainItem(getString(R.string.TILE_20____CAR_OGLEDZINY), carHisEventView, getBaseContext().getResources().getDrawable(R.drawable.icon_ogledziny));

        Intent liczniki = new Intent(this,CarHisCounter.class);
        MenuMainItem licznikiMenu= new MenuMainItem(getString(R.string.TILE_30____CAR_LICZNIKI), liczniki, getBaseContext().getResources().getDrawable(R.drawable.icon_liczniki));

        Intent certyfikaty = new Intent(this,CertificationsView.class);
        MenuMainItem certyfikatyMenu= new MenuMainItem(getString(R.string.TILE_40____CAR_CERTYFIKATY), certyfikaty, getBaseContext().getResources().getDrawable(R.drawable.icon_certyfikaty));

        Intent pojazdy = new Intent(this,CarInfoView.class);
        MenuMainItem pojazdyMenu= new MenuMainItem(getString(R.string.TILE_50____CAR_INFO), pojazdy, getBaseContext().getResources().getDrawable(R.drawable.icon_info_car));

        Intent parking = new Intent(this,ParkingSharingMenu.class);
        MenuMainItem parkingMenu = new MenuMainItem(getString(R.string.TILE_90____PARKING), parking, getBaseContext().getResources().getDrawable(R.drawable.icon_parking_sharing));

        Intent pracownik = new Intent(this,PracownikMenu.class);
        MenuMainItem pracownikMenu = new MenuMainItem(getString(R.string.TILE_60____US_EQ_INFO), pracownik, getBaseContext().getResources().getDrawable(R.drawable.icon_pracownik));

        // perm is null when the request or parse failed; then only the tiles shown to everyone
        // are added.
        if(perm != null && perm.wydanieZdanie){
            menu.add(carHisEventMenu);
            menu.add(carHisEventViewMenu);
        }
        if(perm != null && perm.liczniki){
            menu.add(licznikiMenu);
        }

        if(perm != null && perm.certyfikaty){
            menu.add(certyfikatyMenu);
        }
        menu.add(pojazdyMenu);
        menu.add(pracownikMenu);
        if(ConfigVersion.config(ConfigVersion.Options.ParkingSharing))
            menu.add(parkingMenu);

        // A new adapter is set on each call, replacing whatever list the grid showed before.
        GridView gridView = (GridView) findViewById(R.id.menuMain);
        MenuMainAdapter menuAdapter = new MenuMainAdapter(this, menu);
        gridView.setAdapter(menuAdapter);



    }

    /**
     * The String result is either the cleaned JSON text of the reply or "ERROR: " followed by the
     * exception message.
     */
    public class AsyncGetPermission extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            String message ="";
            try{
                DefaultHttpClient httpClient = new DefaultHttpClient();
                // The name is used twice, so "GetPermission4user" posts to the base URL plus
                // "GetPermission4user/GetPermission4user".
                HttpPost httpPost = new HttpPost(Global.WebAPIURL + strings[0]+"/"+ strings[0]);
                // The body is built by concatenation, giving {"login":"<Global.login>"}.
                String json = "{";
                json += "\"login\":\"" + Global.login + "\"";
                json += "}";
                StringEntity input = new StringEntity(json);
                input.setContentType("application/json");
                httpPost.setEntity(input);
                HttpResponse response = httpClient.execute(httpPost);
                InputStream inStream = response.getEntity().getContent();
                message = Global.ConvertStreamToString(inStream);
                // The reply is treated as a quoted JSON string: backslashes are removed, then the
                // first and last characters are dropped, so "{\"a\":1}" becomes {"a":1}. A reply
                // shorter than two characters makes substring throw, and that lands in the catch.
                message = message.replace("\\", "");
                message = message.substring(1, message.length()-1);
                httpClient.getConnectionManager().shutdown();

                Gson gson = new Gson();
                perm  = gson.fromJson(message, PermissionView.class);
                return message;
            }catch (Exception ex){
                // perm stays null, so initMenu shows only the tiles shown to everyone.
                return "ERROR: " + ex.getMessage();

            }
        }


        @Override
        protected void onPostExecute(String result) {
            // The toast shows the error text, or the reply when it parsed to null; initMenu still
            // runs, so a grid always appears.
            if (perm == null)
                Toast.makeText(Menu.this, result, Toast.LENGTH_LONG).show();
            initMenu();
        }
    }
}
