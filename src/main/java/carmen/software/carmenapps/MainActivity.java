/*
 * Login screen: it restores the saved language and, if remembered, the saved login and password,
 * then on the login button checks four runtime permissions and posts the credentials to the web
 * API. A successful reply stores Global.login, may set Global.permPrzekazanie, saves or clears the
 * remembered credentials and opens Menu; other replies are shown as toasts. Language flags save
 * the chosen locale in the activity's preferences and restart the activity so its layout is
 * inflated again with that locale. The login request runs in an AsyncTask, and LoginCompleted
 * handles its result string.
 */
package carmen.software.carmenapps;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.InputStream;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

import pub.devrel.easypermissions.AfterPermissionGranted;
import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

public class MainActivity extends AppCompatActivity implements
        EasyPermissions.PermissionCallbacks {

    Button button;
    CheckBox chk;
    EditText login, password;
    ImageView pl, en;
    /**
     * Shared between onPreExecute and onPostExecute of the login task.
     */
    ProgressDialog progDailog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The version is set before anything else reads ConfigVersion, including the Virtual_X001
        // check below and the licence flag sent at login.
        ConfigVersion.setVersion(VCControl.Version.MSServices_X058_MOBILE_T);
        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
        String language = settings.getString("Language", null);
        // Applied before setContentView so the layout is inflated with the saved language;
        // getPreferences makes these preferences private to this activity, and setLocale writes
        // the same value back.
        if (language != null)
            setLocale(language);

        setContentView(R.layout.activity_main);

        // linearLayout is made visible only for the Virtual_X001 version; for other versions it
        // keeps the visibility set in the layout file.
        if (ConfigVersion.mActiveVersion == VCControl.Version.Virtual_X001) {
            LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
            linearLayout.setVisibility(LinearLayout.VISIBLE);
        }

        button = findViewById(R.id.loginBtn);
        chk = findViewById(R.id.loginCB);
        login = findViewById(R.id.login);
        password = findViewById(R.id.password);
        pl = (ImageView) findViewById(R.id.flagPL);
        en = (ImageView) findViewById(R.id.flagEN);

        // finish followed by startActivity recreates the screen so its strings reload in the new
        // locale; setLocale saves the choice and the next onCreate restores it.
        pl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Global.Vibrate(MainActivity.this);
                setLocale("pl");
                finish();
                startActivity(new Intent(MainActivity.this, MainActivity.class));
            }
        });

        en.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Global.Vibrate(MainActivity.this);
                setLocale("en");
                finish();
                startActivity(new Intent(MainActivity.this, MainActivity.class));
            }
        });

        // Login goes through the permission check, and the request is sent only when all
        // permissions are held.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                permissionContact();
            }
        });

        chk = findViewById(R.id.loginCB);
        SharedPreferences prefs = getPreferences(Context.MODE_PRIVATE);
        boolean rememberMe = prefs.getBoolean("RememberMe", false);
        // Login and Password are read only when RememberMe was saved as true, and each field is
        // filled only if its value exists.
        if (rememberMe) {
            String Login = prefs.getString("Login", null);
            if (Login != null)
                this.login.setText(Login);
            String Password = prefs.getString("Password", null);
            if (Password != null)
                this.password.setText(Password);
            chk.setChecked(true);
        } else chk.setChecked(false);
    }

    /**
     * Handles the login task's result on the UI thread. Connectivity is checked here, after the
     * request, so with no active network the no-internet toast is shown instead of the task's
     * result.
     */
    public void LoginCompleted(String result) {
        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        if (networkInfo != null && networkInfo.isConnected()) {
            // Both "1" and "2" mean success; "2" also sets Global.permPrzekazanie to true.
            if (result.equals("1") || result.equals("2")) {
                // login OK, save login and password (if checked) to shared preferences
                SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                // Unchecking the box removes the stored credentials and saves RememberMe as false,
                // so the next start leaves the fields empty.
                if (chk.isChecked()) {
                    editor.putString("Login", login.getText().toString());
                    editor.putString("Password", password.getText().toString());
                } else {
                    editor.remove("Login");
                    editor.remove("Password");
                }
                editor.putBoolean("RememberMe", chk.isChecked());
                editor.apply();
                Intent intent = new Intent("activity_menu");
                intent.setClass(this, Menu.class);
                // Global.login is set before Menu starts because later requests, such as those in
                // HistoryUser, send it in their JSON body.
                Global.login = login.getText().toString();
                if (result.equals("2"))
                    Global.permPrzekazanie = true;
                // activity menu
                startActivity(intent);
            } else {
                // "0" and "-1" get fixed messages; anything else, including the "Etap ..." text
                // the task returns on an exception, is shown as it is.
                if (result.equals("0")) {
                    // incorrect login or password
                    Toast.makeText(getBaseContext(),
                            "Niepoprawny login lub haslo",
                            Toast.LENGTH_LONG).show();
                } else if (result.equals("-1")) {
                    // no mobile licence or licence expired
                    Toast.makeText(getBaseContext(),
                            "Brak lub licencja wygasła do wersji mobilnej",
                            Toast.LENGTH_LONG).show();
                } else {
                    // another error
                    Toast.makeText(getBaseContext(),
                            result,
                            Toast.LENGTH_LONG).show();
                }
            }
        }
        // no connection error
        else {
            Toast.makeText(getBaseContext(), "Nie masz dostepu do internetu.",
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Forward results to EasyPermissions
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * EasyPermissions calls this method again once every permission requested with code 5 is
     * granted, so the login proceeds without a second button press.
     */
    @AfterPermissionGranted(5)
    private void permissionContact() {
        // hasPermissions is false if any one of these four is missing.
        String[] perms = {Manifest.permission.READ_CONTACTS, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if(EasyPermissions.hasPermissions(this, perms)){
            // Already have permission, do the thing
            Global.Vibrate(this);

            // set global web API URL
            Global.WebAPIURL = Global.SetGlobalWebAPIURL(this);
            // send the login request
            try {
                // Global.WebAPIURL is set just before this because the task builds its URL from
                // it.
                new Async().execute("Login");
            } catch (Exception ex) {
                Toast.makeText(getBaseContext(),
                        ex.getMessage(),
                        Toast.LENGTH_LONG).show();
            }
        } else {
            // Do not have permissions, request them now
            EasyPermissions.requestPermissions(this, "Aplikacja wymaga dostępu do listy kontaktów",
                    5, perms);
        }
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Some permissions have been granted

    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // If any permission was permanently denied, only the system settings can grant it, so the
        // settings dialog is offered.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Changes the default locale and the base context's configuration, then saves the language
     * code under "Language" so onCreate can apply it on the next start. Only views inflated
     * afterwards show the new strings.
     */
    private void setLocale(String lang) {
        Locale myLocale = new Locale(lang);
        Locale.setDefault(myLocale);
        // New local created, so we have to change the configuration
        Configuration config = new Configuration();
        // Set locale
        config.locale = myLocale;
        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
        // Save data to shared preferences
        SharedPreferences settings = getPreferences(Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("Language", lang);
        editor.apply();
    }

    /**
     * Posts the login; the argument "Login" is used as both URL segments, giving WebAPIURL +
     * "Login/Login".
     */
    private class Async extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progDailog = new ProgressDialog(MainActivity.this);
            progDailog.setMessage("Logowanie...");
            progDailog.setIndeterminate(false);
            progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDailog.setCancelable(false);
            progDailog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            // etap records the last step reached, so the error text shows where the request
            // stopped: "2" after the client is made, "3" after the request is built, "4" just
            // before execution, "5" once a response arrived.
            String etap = "1";
            String json = "{";
            int licence;
            // Licence is sent as 1 when the MOBILE_Licence option is on for the active version,
            // otherwise as 0.
            if (ConfigVersion.config(ConfigVersion.Options.MOBILE_Licence)) {
                licence = 1;
            } else {
                licence = 0;
            }
            try {
                // create a new client
                DefaultHttpClient httpClient = new DefaultHttpClient();
                etap = "2";
                // build the URL of the web API method
                HttpPost httpPost = new HttpPost(Global.WebAPIURL + strings[0] + "/" + strings[0]);
                etap = "3";
                json = "{";
                // Example body: {"Licence":1,"Login":"user1","Password":"xyz"}; Gson quotes and
                // escapes both text fields.
                json += "\"Licence\":" + licence + ",";
                json += "\"Login\":" + new Gson().toJson(login.getText().toString()) + ",";
                json += "\"Password\":" + new Gson().toJson(password.getText().toString());
                json += "}";

                // Create entity
                StringEntity input = new StringEntity(json);

                // the data will be sent in json form so tell this to the server
                input.setContentType("application/json");

                // Add to the request
                httpPost.setEntity(input);

                // create response and execute command
                etap = "4";
                HttpResponse response = httpClient.execute(httpPost);
                etap = "5";
                // Get the Content of the response
                InputStream inStream = response.getEntity().getContent();
                // convert the stream to string
                String message = Global.ConvertStreamToString(inStream);
                // remove backslashes
                message = message.replace("\\", "");
                // strip the first and last character (surrounding quotes)
                message = message.substring(1, message.length() - 1);
                // close connection
                httpClient.getConnectionManager().shutdown();
                // The unwrapped string, for example 1 from a body of "1", is what LoginCompleted
                // compares with "1", "2", "0" and "-1".
                return message;
            } catch (Exception ex) {
                // Example: a failure inside execute gives "Etap 4 HttpPost <url>Login/Login ERROR:
                // <exception message>".
                return "Etap " + etap + " HttpPost " + Global.WebAPIURL + strings[0] + "/" + strings[0] +
                        " ERROR: " + ex.getMessage();
            }
        }

        /**
         * The dialog is dismissed in every case before the result is handled.
         */
        protected void onPostExecute(String result) {
            // close dialog
            progDailog.dismiss();
            // check result
            LoginCompleted(result);
        }
    }
}
