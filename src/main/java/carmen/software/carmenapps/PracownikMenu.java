/*
 * Builds a grid menu whose tiles depend on permissions that the web API returns for the logged-in
 * user. onCreate starts an AsyncTask that posts the login and parses the reply into perm on a
 * background thread. Only after that, on the UI thread, onPostExecute calls initMenu, so the grid
 * is never filled before the request ends. Two tiles open PrzekazanieMobileView with opposite
 * IsMobileEvent flags and appear only when their permission is true. The PracownikInfoView tile is
 * added every time.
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

public class PracownikMenu extends AppCompatActivity {

    /**
     * Written by doInBackground on the background thread and read by initMenu after onPostExecute.
     * It stays null until a reply is parsed.
     */
    PermissionMobileView perm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pracownik_menu);

        try {
            // The endpoint name is used twice in the URL, giving WebAPIURL +
            // "GetPermissionMobile4user/GetPermissionMobile4user". This catch only covers errors
            // raised while starting the task, not failures inside the request.
            new AsyncGetPermissionMobile().execute("GetPermissionMobile4user");

        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }

    }

    private void initMenu() {

        ArrayList<MenuItem> menu = new ArrayList<MenuItem>();

        Intent intent1 = new Intent(this, PrzekazanieMobileView.class);
        intent1.putExtra("IsMobileEvent", true);
        MenuItem menu1 = new MenuItem(this.getString(carmen.software.carmenapps.R.string.TILE_60_02_US_EQ_HIS_ADD), intent1);

        Intent intent2 = new Intent(this, PrzekazanieMobileView.class);
        intent2.putExtra("IsMobileEvent", false);
        MenuItem menu2 = new MenuItem(this.getString(carmen.software.carmenapps.R.string.TILE_60_03_US_TEL_HIS_ADD), intent2);

        Intent intent3 = new Intent(this, PracownikInfoView.class);
        MenuItem menu3 = new MenuItem(this.getString(carmen.software.carmenapps.R.string.TILE_60_01_US_EQ_LIST), intent3);

        // perm stays null when the permission request failed
        if (perm != null && perm.przekazanieAparatuWyposazenia)
            menu.add(menu1);

        if (perm != null && perm.przekazanieTelefonu)
            menu.add(menu2);

        // Added unconditionally, so the grid has at least one tile even when perm is null.
        menu.add(menu3);

        GridView gridView = (GridView) findViewById(R.id.menuPracownik);
        MenuAdapter menuAdapter = new MenuAdapter(this, menu);
        gridView.setAdapter(menuAdapter);
    }

    public class AsyncGetPermissionMobile extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {

            String message = "";

            try {
                DefaultHttpClient httpClient = new DefaultHttpClient();

                HttpPost httpPost = new HttpPost(Global.WebAPIURL + strings[0] + "/" + strings[0]);

                String json = "{";

                json += "\"login\":" + new Gson().toJson(Global.login);

                json += "}";
                StringEntity input = new StringEntity(json);
                input.setContentType("application/json");
                httpPost.setEntity(input);

                HttpResponse response = httpClient.execute(httpPost);
                InputStream inStream = response.getEntity().getContent();

                message = Global.ConvertStreamToString(inStream);
                message = message.replace("\\", "");

                // Drops the first and last characters, the quotes of a JSON-encoded string. A
                // reply "{\"x\":true}" loses its backslashes above and becomes {"x":true} here. A
                // body shorter than two characters throws, and the catch leaves perm unset.
                message = message.substring(1, message.length() - 1);

                httpClient.getConnectionManager().shutdown();

                Gson gson = new Gson();

                perm = gson.fromJson(message, PermissionMobileView.class);


            } catch (Exception e) {
            }
            return message;
        }

        protected void onPostExecute(String result) {
            // Runs whether or not the request succeeded, because doInBackground catches every
            // exception. The result string is not used.
            initMenu();
        }
    }
}
