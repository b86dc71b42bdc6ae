/*
 * Records a handover of either an equipment item or a phone number to or from a user. The
 * IsMobileEvent intent extra picks which of the two it handles. Chooser and signature screens are
 * started from buttons, and their picks are read back from public static fields in onResume, once
 * for each raised flag. Every resume then reloads the selected record from the web API on a
 * background task, filling mobileInfo or telMobileInfo. The matching completion method shows or
 * hides the form and sets the label, the user button and the holder name from the record's status.
 * Saving posts a handover built from that record, the shared calendar, the notes and both
 * signatures, then clears the entry and reloads the record.
 */
package carmen.software.carmenapps;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * The activity itself is the listener for both picker dialogs, so the pickers call back onDateSet
 * and onTimeSet below.
 */
public class PrzekazanieMobileView extends AppCompatActivity implements DatePickerDialog.OnDateSetListener,TimePickerDialog.OnTimeSetListener {

    /**
     * Key of the extra passed to SignatureForm: the user signature button sends 3 and the admin
     * signature button sends 4.
     */
    public static final String SIGN_MODE = "carmen.virtual.carmenapp.SIGN_MODE";

    /**
     * Each choose*Invoked flag is raised just before its chooser starts and lowered in onResume.
     * The chosen values in the fields below are therefore applied only once, on the first resume
     * after that chooser.
     */
    public static boolean choseMobileInvoked = false;
    public static boolean choseMobileUsInvoked = false;
    /**
     * An empty string means no equipment item is chosen. onCreate resets it, and Async returns
     * "ERROR" without sending a request while it stays empty.
     */
    public static String MobileChosenID = "";
    public static String MobileChosenNumSer = "";

    /**
     * Id and display name of the picked user. onResume copies them into the holder field's tag and
     * text when choseMobileUsInvoked is raised.
     */
    public static int MobileUsChosenID = 0;
    public static String MobileUsChosenName = "";

    /**
     * changeUsMobile (changeUsTelMobile in phone mode) marks that a new item was chosen, and
     * changeUs marks that a user was picked. The completion methods read these flags to decide
     * whether the holder field takes the server's name.
     */
    public static boolean changeUsMobile = false;
    public static boolean changeUs = false;
    /**
     * Filled by Async from the server response. It is null until a load succeeds and again after
     * one fails, when the details, mobileAdd with them, are hidden; mobileAdd and AsyncInsert read
     * it without a null check.
     */
    public static MobileInfo mobileInfo = null;

    /**
     * Static and shared by the date and time pickers. It holds the handover moment the insert
     * tasks send, and onCreate and every successful save reset it to now.
     */
    public static Calendar calendar = Calendar.getInstance();

    /**
     * The user signature is cleared when the screen opens, when a new item or number is chosen and
     * after a successful save. The admin signature is only restored from a private file in
     * onCreate and is never cleared here, so it carries over between handovers.
     */
    public static android.graphics.Bitmap mobileSignatureBitmap = null;
    public static android.graphics.Bitmap mobileAdminSignatureBitmap = null;

    //telefony
    public static TelMobileInfo telMobileInfo = null;
    /**
     * -1 means no number is chosen. AsyncTel then skips its request, and its onPostExecute skips
     * the completion.
     */
    public static int TelMobileChosenID = -1;
    public static String MobileChosenNumTel = "";
    public static boolean choseTelMobileInvoked = false;
    public static boolean changeUsTelMobile = false;


    Button btnMobileDate;
    Button btnMobileTime;
    Button btnMobileUsChoose;
    Button mobileAdd;
    Button btnMobileChoose;
    Button btnTelChoose;
    Button btnMobileOpenSignature;
    Button btnMobileOpenSignatureAdmin;

    /**
     * Shared by both insert tasks: it is created and shown in onPreExecute and dismissed in
     * onPostExecute.
     */
    ProgressDialog progDailog;

    /**
     * A missing extra counts as true, so equipment mode is the default. The value picks the title,
     * the record that is loaded, the insert that runs and the widgets ShowHideDetails touches.
     */
    public boolean IsMobileEvent()
    {
        return getIntent().getBooleanExtra("IsMobileEvent", true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_przekazanie_mobile_view);

        TextView tv = (TextView)findViewById(R.id.textView69);

        if(IsMobileEvent()) {
            tv.setText(getString(R.string.TILE_60_02_US_EQ_HIS_ADD));
        } else {
            tv.setText(getString(R.string.TILE_60_03_US_TEL_HIS_ADD));
        }

        // With both ids cleared, the load started by the first onResume returns without a request
        // and does not call its completion, so the form stays hidden until something is chosen.
        MobileChosenID = "";
        TelMobileChosenID = -1;
        mobileSignatureBitmap = null;

        EditText t = (EditText)findViewById(R.id.editTxtMobileDate);
        EditText t2 = (EditText)findViewById(R.id.editTxtMobileTime);

        // The date field uses day-month-year with a four-digit year, and the time uses 24-hour
        // HH:mm, the same formats the pickers write later.
        calendar.setTime(new Date());
        DateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        DateFormat sdf2 = new SimpleDateFormat("HH:mm");
        t.setText(sdf.format(calendar.getTime()));
        t2.setText(sdf2.format(calendar.getTime()));

        btnMobileDate = (Button) findViewById(R.id.btnMobileDate);
        btnMobileDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Global.Vibrate(PrzekazanieMobileView.this);
                showDatePickerDialog();
            }
        });

        btnMobileTime = (Button) findViewById(R.id.btnMobileTime);
        btnMobileTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Global.Vibrate(PrzekazanieMobileView.this);
                showTimePickerDialog();
            }
        });

        btnMobileUsChoose = (Button) findViewById(R.id.btnMobileUser);
        btnMobileUsChoose.setOnClickListener(new View.OnClickListener() { @Override
        public void onClick(View v) {
                Global.Vibrate(PrzekazanieMobileView.this);
                Intent intent;
                // The flag is raised before starting so that onResume, which runs when this screen
                // comes back to the front, copies the picked user into the holder field.
                intent = new Intent("chooseus");
                intent.setClass(PrzekazanieMobileView.this, ChooseMobileUsActivity.class);
                choseMobileUsInvoked = true;
                startActivity(intent);
        }
        });

        mobileAdd = (Button) findViewById(R.id.mobileAdd);
        mobileAdd.setOnClickListener(new View.OnClickListener() { @Override
        public void onClick(View v) {
            Global.Vibrate(PrzekazanieMobileView.this);
            EditText u = (EditText)findViewById(R.id.editTxtMobileUserCurr);
            // In equipment mode status 0, and in phone mode status 2, need a picked user, because
            // the insert then takes the user id from the holder field's tag. The record is read
            // without a null check; the button is visible only after a load has filled it.
            if(IsMobileEvent()) {
                if(PrzekazanieMobileView.mobileInfo.eq_status_cid == 0 && u.getTag() == null) {
                    Toast.makeText(PrzekazanieMobileView.this, "Proszę wybrać użytkownika", Toast.LENGTH_LONG).show();
                } else {
                    // The catch sees only errors raised while starting the task; request failures
                    // come back through the task's onPostExecute.
                    try { new AsyncInsert().execute("InsertHandOverMobile"); }
                    catch (Exception ex) { Toast.makeText(PrzekazanieMobileView.this, ex.getMessage(), Toast.LENGTH_LONG).show(); }
                }
            } else {
                if(PrzekazanieMobileView.telMobileInfo.tf_status_event_cid == 2 && u.getTag() == null) {
                    Toast.makeText(PrzekazanieMobileView.this, "Proszę wybrać użytkownika", Toast.LENGTH_LONG).show();
                } else {
                    try { new AsyncInsertTel().execute("InsertHandOverTelMobile"); }
                    catch (Exception ex) { Toast.makeText(PrzekazanieMobileView.this, ex.getMessage(), Toast.LENGTH_LONG).show(); }
                }
            }
        }
        });

        btnMobileChoose = (Button) findViewById(R.id.btnMobileChoose);
        btnMobileChoose.setOnClickListener(new View.OnClickListener() { @Override
        public void onClick(View v) {
            Global.Vibrate(PrzekazanieMobileView.this);
            Intent intent;
            intent = new Intent("chooseMobile");

            // Setting the class makes the intent explicit, so the target is ChooseMobileActivity
            // whatever the action string says.
            intent.setClass(PrzekazanieMobileView.this, ChooseMobileActivity.class);
            choseMobileInvoked = true;
            startActivity(intent);
        }
        });

        btnTelChoose = (Button) findViewById(R.id.btnTelChoose);
        btnTelChoose.setOnClickListener(new View.OnClickListener() { @Override
        public void onClick(View v) {
            Global.Vibrate(PrzekazanieMobileView.this);
            Intent intent;
            intent = new Intent("chooseMobile");
            // The action string matches the equipment chooser's, but the explicit class sends it
            // to ChooseTelMobileActivity.
            intent.setClass(PrzekazanieMobileView.this, ChooseTelMobileActivity.class);
            choseTelMobileInvoked = true;
            startActivity(intent);
        }
        });

        btnMobileOpenSignature = (Button) findViewById(R.id.btnMobileSignature);
        btnMobileOpenSignature.setOnClickListener(new View.OnClickListener() { @Override
        public void onClick(View view) {
            Global.Vibrate(PrzekazanieMobileView.this);
            Intent intent = new Intent("signature");
            intent.setClass(PrzekazanieMobileView.this, SignatureForm.class);
            intent.putExtra(SIGN_MODE, 3);
            // With CLEAR_TOP, if a SignatureForm is already in the task, the activities above it
            // are closed and that instance is reused instead of a new one being stacked.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        });

        btnMobileOpenSignatureAdmin = (Button) findViewById(R.id.btnMobileSignatureAdmin);
        btnMobileOpenSignatureAdmin.setOnClickListener(new View.OnClickListener() { @Override
            public void onClick(View view) {
                Global.Vibrate(PrzekazanieMobileView.this);
                Intent intent = new Intent("signature");
                intent.setClass(PrzekazanieMobileView.this, SignatureForm.class);
                intent.putExtra(SIGN_MODE, 4);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        //RESTORE ADMIN SIGNATURE
        String FILENAME = "CarmenMobileAdminSignature";

        // getDir creates the private directory when it is missing, so the exists check passes and
        // mkdir has nothing to create.
        ContextWrapper cw = new ContextWrapper(getApplicationContext());
        File directory = cw.getDir("AdminSignature", Context.MODE_PRIVATE);
        if (directory.exists()) {
            directory.mkdir();
            File mypath=new File(directory, FILENAME);
            try {
                // If the file is absent or unreadable, the exception is ignored and the admin
                // signature keeps its earlier value, which may be null. decodeStream gives null
                // for data it cannot decode.
                FileInputStream fis = new FileInputStream(mypath);
                mobileAdminSignatureBitmap = BitmapFactory.decodeStream(fis);
                fis.close();
            }
            catch (Exception e) { }
        }

        // Details start hidden and become visible only when a load fills the record.
        ShowHideDetails(View.GONE);


    }

    @Override
    protected void onResume() {
        super.onResume();

        // A null bitmap leaves the image view as it was; the chooser branches below clear the user
        // signature image explicitly.
        if(mobileSignatureBitmap != null) {
            ImageView img = (ImageView)findViewById(R.id.mobileSignature);
            img.setImageBitmap(mobileSignatureBitmap);
        }
        if(mobileAdminSignatureBitmap != null) {
            ImageView img = (ImageView)findViewById(R.id.mobileSignatureAdmin);
            img.setImageBitmap(mobileAdminSignatureBitmap);
        }

        // Every resume reloads the record, including returns from the signature screen. Picked
        // values are applied first so that the completion can see the flags set here.
        if (IsMobileEvent()) {
            if (choseMobileInvoked) {
                choseMobileInvoked = false;
                // The chosen id is kept as the field's tag, and the serial number fills the text
                // after the load. Notes and the user signature are cleared because they belonged
                // to the previous item.
                EditText t = (EditText) findViewById(R.id.editTxtMobile);
                t.setTag(MobileChosenID);
                changeUsMobile = true;

                EditText et = (EditText)findViewById(R.id.editTxtMobileInfo);
                et.setText("");
                ImageView img = (ImageView)findViewById(R.id.mobileSignature);
                img.setImageDrawable(null);
                mobileSignatureBitmap = null;
            }

            if (choseMobileUsInvoked) {
                choseMobileUsInvoked = false;
                EditText t = (EditText) findViewById(R.id.editTxtMobileUserCurr);
                t.setText(MobileUsChosenName);
                // The tag is an Integer boxed from MobileUsChosenID; the insert tasks cast it back
                // to get the user id.
                t.setTag(MobileUsChosenID);
                changeUs = true;
            }

            GetMobileInfo();
        } else {
            if (choseTelMobileInvoked) {
                choseTelMobileInvoked = false;
                EditText t = (EditText) findViewById(R.id.editTxtTelNumber);
                // The number's id is kept as the tag; the number text itself comes from the
                // reloaded record.
                t.setTag(TelMobileChosenID);
                changeUsTelMobile = true;

                EditText et = (EditText)findViewById(R.id.editTxtMobileInfo);
                et.setText("");
                ImageView img = (ImageView)findViewById(R.id.mobileSignature);
                img.setImageDrawable(null);
                mobileSignatureBitmap = null;
            }

            if (choseMobileUsInvoked) {
                choseMobileUsInvoked = false;
                EditText t = (EditText) findViewById(R.id.editTxtMobileUserCurr);
                t.setText(MobileUsChosenName);
                t.setTag(MobileUsChosenID);
                changeUs = true;
            }

            GetTelMobileInfo();
        }
    }

    private void GetMobileInfo() {
        // Only a failure to start the task reaches this catch; load errors arrive in
        // GetMobileInfoCompleted as the message.
        try {new Async().execute("RetrieveMobile"); }
        catch (Exception ex) { Toast.makeText(PrzekazanieMobileView.this, ex.getMessage(), Toast.LENGTH_LONG).show(); }
    }

    private void GetTelMobileInfo() {
        try {new AsyncTel().execute("RetrieveTel"); }
        catch (Exception ex) { Toast.makeText(PrzekazanieMobileView.this, ex.getMessage(), Toast.LENGTH_LONG).show(); }
    }

    /**
     * The message is shown only when telMobileInfo is null, that is when the request failed; the
     * details are then hidden, as before the first load.
     */
    private void GetTelMobileInfoCompleted(String message) {
        if (telMobileInfo == null) {
            Toast.makeText(PrzekazanieMobileView.this, message, Toast.LENGTH_LONG).show();
            ShowHideDetails(View.GONE);
        } else {
            ShowHideDetails(View.VISIBLE);

            EditText e = (EditText)findViewById(R.id.editTxtTelNumber);
            e.setText(telMobileInfo.tf_number);

            e = (EditText)findViewById(R.id.editTxtTelTyp);
            e.setText(telMobileInfo.tf_typ_name);

            e = (EditText)findViewById(R.id.editTxtTelStatus);
            e.setText(telMobileInfo.tf_status_event_name);

            TextView t = (TextView)findViewById(R.id.lblMobileStatus);
            t.setVisibility(View.VISIBLE);

            Button btn = (Button)findViewById(R.id.btnMobileUser);
            // Status 2 is the case that needs a picked user, matching the checks in mobileAdd and
            // AsyncInsertTel. The button is set after ShowHideDetails made it visible, so this
            // choice overrides it.
            if(telMobileInfo.tf_status_event_cid == 2) {
                t.setText(getString(R.string.FORM_11_CARHIS_WYDANIE_LABEL));
                btn.setVisibility(View.VISIBLE);
            } else {
                t.setText(getString(R.string.FORM_11_CARHIS_ZDANIE_LABEL));
                btn.setVisibility(View.GONE);
            }

            // Neither flag is raised, for example on the reload after a save: the field shows the
            // server's holder, and the tag is cleared so no earlier pick is sent.
            if(changeUsTelMobile == false && changeUs == false) {
                e = (EditText) findViewById(R.id.editTxtMobileUserCurr);
                e.setText(telMobileInfo.tf_us_name);
                e.setTag(null);
            }

            // A new number was chosen: any picked user is discarded even if changeUs was also
            // raised, and both flags are reset.
            if(changeUsTelMobile) {
                e = (EditText) findViewById(R.id.editTxtMobileUserCurr);
                e.setText(telMobileInfo.tf_us_name);
                e.setTag(null);
                changeUsTelMobile = false;
                changeUs = false;
            }
            // A user picked in the chooser is kept over later reloads (as after a signature) until
            // the handover is saved or another number is chosen.
        }

    }

    private void GetMobileInfoCompleted(String message) {
        // On a failed load the message is the exception text from Async; for example, a reply too
        // short to unwrap throws there and is reported here.
        if (mobileInfo == null) {
            Toast.makeText(PrzekazanieMobileView.this, message, Toast.LENGTH_LONG).show();
            ShowHideDetails(View.GONE);
        } else {
            ShowHideDetails(View.VISIBLE);

            EditText e = (EditText)findViewById(R.id.editTxtMobile);
            e.setText(mobileInfo.eq_num_ser);

            e = (EditText)findViewById(R.id.editTxtMobileRodzaj);
            e.setText(mobileInfo.eq_rodzaj_name);

            e = (EditText)findViewById(R.id.editTxtMobileGrupa);
            e.setText(mobileInfo.eq_group_name);

            e = (EditText)findViewById(R.id.editTxtMobileTyp);
            e.setText(mobileInfo.eq_type_name);

            e = (EditText)findViewById(R.id.editTxtMobileStatus);
            e.setText(mobileInfo.eq_status_name);

            TextView t = (TextView)findViewById(R.id.lblMobileStatus);
            t.setVisibility(View.VISIBLE);

            Button btn = (Button)findViewById(R.id.btnMobileUser);
            // For status 1 the label is ZDANIE and the user button is hidden, because AsyncInsert
            // then sends the current holder eq_curr_us_id. Every other status shows the button.
            if(mobileInfo.eq_status_cid == 1) {
                t.setText(getString(R.string.FORM_11_CARHIS_ZDANIE_LABEL));
                btn.setVisibility(View.GONE);
            } else {
                t.setText(getString(R.string.FORM_11_CARHIS_WYDANIE_LABEL));
                btn.setVisibility(View.VISIBLE);
            }

            // This follows the same holder-field rules as GetTelMobileInfoCompleted: use the
            // server value unless a user was picked, and reset when the device changes.
            if(changeUsMobile == false && changeUs == false) {
                e = (EditText) findViewById(R.id.editTxtMobileUserCurr);
                e.setText(mobileInfo.eq_curr_us_surname_name);
                e.setTag(null);
            }

            if(changeUsMobile) {
                e = (EditText) findViewById(R.id.editTxtMobileUserCurr);
                e.setText(mobileInfo.eq_curr_us_surname_name);
                e.setTag(null);
                changeUsMobile = false;
                changeUs = false;
            }
        }
    }

    /**
     * Loads the chosen equipment item. It posts id, version and login as JSON to WebAPIURL plus
     * the action name twice, so "RetrieveMobile" gives .../RetrieveMobile/RetrieveMobile, and
     * parses the reply into mobileInfo.
     */
    public class Async extends AsyncTask<String, Void, String>
    {
        @Override
        protected String doInBackground(String... strings)
        {
            String responseString = "";
            try {
                // Returning here leaves mobileInfo as it was; onPostExecute makes the same check
                // and then does nothing.
                if (MobileChosenID == "") {
                    return "ERROR";
                }
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(Global.WebAPIURL + strings[0] + "/" + strings[0]);
                String json = "{";
                // The id goes in as a JSON string in quotes, unlike the numeric id AsyncTel sends.
                json = json + "\"id\":\"" + MobileChosenID + "\",";
                json = json + "\"version\":" + ConfigVersion.getVersion().value + ",";
                json = json + "\"login\":\"" + Global.login + "\"";
                json = json + "}";
                StringEntity input = new StringEntity(json);
                input.setContentType("application/json");
                httpPost.setEntity(input);
                HttpResponse response = httpClient.execute(httpPost);
                InputStream inStream = response.getEntity().getContent();
                responseString = Global.ConvertStreamToString(inStream);

                // The reply is a quoted JSON string. For example, "{\"eq_id\":5}" loses its
                // backslashes to become "{"eq_id":5}", and dropping the first and last characters
                // leaves {"eq_id":5} for Gson. A reply shorter than two characters makes substring
                // throw, which lands in the catch.
                String result = responseString.replace("\\", "");
                final String message = result.substring(1, result.length() - 1);
                httpClient.getConnectionManager().shutdown();

                PrzekazanieMobileView.mobileInfo = new Gson().fromJson(message, MobileInfo.class);
                return message;
            } catch (Exception ex) {
                // The exception text becomes the message that GetMobileInfoCompleted shows.
                PrzekazanieMobileView.mobileInfo = null;
                return ex.getMessage();
            }
        }

    @Override
    protected void onPostExecute(String message)
    {
        // The selection is checked again, so a run that returned "ERROR" because nothing was
        // chosen changes nothing on screen.
        if (MobileChosenID != "")
        {
            GetMobileInfoCompleted(message);
        }
    }
}

    /**
     * Same flow as Async for a phone number, with the id sent unquoted; for example, id 42 gives
     * {"id":42, followed by version and login.
     */
    public class AsyncTel extends AsyncTask<String, Void, String>
    {
        @Override
        protected String doInBackground(String... strings)
        {
            String responseString = "";
            try
            {
                if (TelMobileChosenID == -1) {
                    return "ERROR";
                }
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(Global.WebAPIURL + strings[0] + "/" +strings[0]);
                String json = "{";
                json = json + "\"id\":" + TelMobileChosenID + ",";
                json = json + "\"version\":" + ConfigVersion.getVersion().value + ",";
                json = json + "\"login\":\"" + Global.login + "\"" ;
                json = json + "}";
                StringEntity input = new StringEntity(json);
                input.setContentType("application/json");
                httpPost.setEntity(input);
                HttpResponse response = httpClient.execute(httpPost);
                InputStream inStream = response.getEntity().getContent();
                responseString = Global.ConvertStreamToString(inStream);

                String result = responseString.replace("\\", "");
                // Same unwrapping as in Async: backslashes are removed, then the surrounding
                // quotes are dropped.
                final String message = result.substring(1, result.length() - 1);
                httpClient.getConnectionManager().shutdown();

                // A failure drops the previous telMobileInfo, and the exception text becomes the
                // returned message.
                PrzekazanieMobileView.telMobileInfo = new Gson().fromJson(message, TelMobileInfo.class);
                return message;
            }
            catch (Exception ex) {
                PrzekazanieMobileView.telMobileInfo = null;
                return ex.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String message)
        {
            // With no number chosen, doInBackground returned "ERROR" and the form is left
            // untouched.
            if (TelMobileChosenID != -1)
            {
                GetTelMobileInfoCompleted(message);
            }
        }
    }

    /**
     * Saves an equipment handover. A modal spinner is shown while the request runs, and on success
     * the form is reset and the record reloaded.
     */
    public class AsyncInsert extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progDailog = new ProgressDialog(PrzekazanieMobileView.this);
            progDailog.setMessage("Proszę czekać...");
            progDailog.setIndeterminate(false);
            progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDailog.setCancelable(false);
            progDailog.show();
        }

        @Override
        protected String doInBackground(String... strings)
        {
            String responseString = "";
            EditText info = (EditText)findViewById(R.id.editTxtMobileInfo);
            EditText u = (EditText)findViewById(R.id.editTxtMobileUserCurr);
            int usID;
            // For status 0 the user comes from the holder field's tag set in onResume, which
            // mobileAdd requires to be present. For any other status, the server's current holder
            // is sent.
            if(PrzekazanieMobileView.mobileInfo.eq_status_cid == 0) {
                usID = (Integer) u.getTag();
            } else {
                usID = PrzekazanieMobileView.mobileInfo.eq_curr_us_id;
            }
            try
            {
                int eventCid;
                // The event code follows the status. Status 1 sends event 2, so a record with
                // eq_status_cid 1 posts eventCid 2, and any other status, 0 included, posts 3.
                if(PrzekazanieMobileView.mobileInfo.eq_status_cid == 1) {//Zdanie
                    eventCid = 2;
                } else {
                    eventCid = 3;
                }

                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(Global.WebAPIURL + strings[0] + "/" +strings[0]);
                // Fields in order: item id, event code, handover time from the shared calendar,
                // user id, login, notes text, then the user signature taken from its image view
                // and the admin signature from the static bitmap.
                HandOverMobile item = new HandOverMobile(PrzekazanieMobileView.mobileInfo.eq_id,
                        eventCid,
                        PrzekazanieMobileView.calendar.getTime(),
                        usID,
                        Global.login,
                        info.getText().toString(),
                        G.GetJSONImage((ImageView)findViewById(R.id.mobileSignature)),
                        G.GetJSONBitmap(PrzekazanieMobileView.mobileAdminSignatureBitmap)
                        );
                String json = new Gson().toJson(item);
                // Unlike the retrieve requests, the body is sent as UTF-8 and declared so, so
                // non-ASCII notes keep their characters.
                StringEntity input = new StringEntity(json, "UTF-8");
                input.setContentType("application/json; charset=utf-8");
                httpPost.setEntity(input);
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity r_entity = response.getEntity();
                InputStream inStream = r_entity.getContent();
                responseString = Global.ConvertStreamToString(inStream);

                String result = responseString.replace("\\", "");
                final String message = result.substring(1, result.length() - 1);
                httpClient.getConnectionManager().shutdown();
                return message;
            }
            catch (Exception ex) {
                // The "ERROR: " prefix is what onPostExecute tests to tell a failure from a server
                // reply.
                return "ERROR: " + ex.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String message)
        {
            progDailog.dismiss();
            // A failed request is shown as it is, and the form keeps what was entered.
            if (message.startsWith("ERROR: ")) {
                Toast.makeText(PrzekazanieMobileView.this, message, Toast.LENGTH_LONG).show();
                return;
            }
            // The server's unwrapped reply is appended directly after the success text.
            Toast.makeText(PrzekazanieMobileView.this,"Przekazanie zakończyło się pomyślnie"+message, Toast.LENGTH_LONG).show();
            EditText t = (EditText)findViewById(R.id.editTxtMobileDate);
            EditText t2 = (EditText)findViewById(R.id.editTxtMobileTime);

            // The handover moment goes back to now, so the next save does not reuse the previous
            // time.
            calendar.setTime(new Date());
            DateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            DateFormat sdf2 = new SimpleDateFormat("HH:mm");
            t.setText(sdf.format(calendar.getTime()));
            t2.setText(sdf2.format(calendar.getTime()));

            //CZYSCIMY
            ((EditText)findViewById(R.id.editTxtMobileInfo)).setText("");
            ((ImageView)findViewById(R.id.mobileSignature)).setImageDrawable(null);
            PrzekazanieMobileView.mobileSignatureBitmap = null;
            // With changeUs cleared, the reload's completion replaces the picked user with the
            // server's new holder and empties the tag.
            changeUs = false;

            GetMobileInfo();
        }
    }

    /**
     * Saves a phone number handover, mirroring AsyncInsert with the phone record's status and ids.
     */
    public class AsyncInsertTel extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            progDailog = new ProgressDialog(PrzekazanieMobileView.this);
            progDailog.setMessage("Proszę czekać...");
            progDailog.setIndeterminate(false);
            progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDailog.setCancelable(false);
            progDailog.show();
        }

        @Override
        protected String doInBackground(String... strings) {
            String responseString = "";
            EditText info = (EditText) findViewById(R.id.editTxtMobileInfo);
            EditText u = (EditText) findViewById(R.id.editTxtMobileUserCurr);
            int usID;
            // For status 2 the picked user's id is sent from the tag; otherwise the number's
            // current user tf_us_id is sent.
            if (PrzekazanieMobileView.telMobileInfo.tf_status_event_cid == 2) {
                usID = (Integer) u.getTag();
            } else {
                usID = PrzekazanieMobileView.telMobileInfo.tf_us_id;
            }
            try {
                int eventCid;
                // Status 2 posts event 0; any other status posts event 1. For example,
                // tf_status_event_cid 2 gives eventCid 0.
                if (PrzekazanieMobileView.telMobileInfo.tf_status_event_cid == 2) {//Wydanie
                    eventCid = 0;
                } else {
                    eventCid = 1;
                }

                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(Global.WebAPIURL + strings[0] + "/" + strings[0]);
                HandOverTelMobile item = new HandOverTelMobile(PrzekazanieMobileView.telMobileInfo.tf_id,
                        eventCid,
                        PrzekazanieMobileView.calendar.getTime(),
                        usID,
                        Global.login,
                        info.getText().toString(),
                        G.GetJSONImage((ImageView) findViewById(R.id.mobileSignature)),
                        G.GetJSONBitmap(PrzekazanieMobileView.mobileAdminSignatureBitmap)
                );
                String json = new Gson().toJson(item);
                StringEntity input = new StringEntity(json, "UTF-8");
                input.setContentType("application/json; charset=utf-8");
                httpPost.setEntity(input);
                HttpResponse response = httpClient.execute(httpPost);
                HttpEntity r_entity = response.getEntity();
                InputStream inStream = r_entity.getContent();
                responseString = Global.ConvertStreamToString(inStream);

                String result = responseString.replace("\\", "");
                final String message = result.substring(1, result.length() - 1);
                httpClient.getConnectionManager().shutdown();
                return message;

            } catch (Exception ex) {
                return "ERROR: " + ex.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String message)
        {
            progDailog.dismiss();
            // Same prefix test as AsyncInsert: on failure the entry is kept and only the error is
            // shown.
            if (message.startsWith("ERROR: ")) {
                Toast.makeText(PrzekazanieMobileView.this, message, Toast.LENGTH_LONG).show();
                return;
            }
            Toast.makeText(PrzekazanieMobileView.this,"Przekazanie zakończyło się pomyślnie"+message, Toast.LENGTH_LONG).show();
            EditText t = (EditText)findViewById(R.id.editTxtMobileDate);
            EditText t2 = (EditText)findViewById(R.id.editTxtMobileTime);

            calendar.setTime(new Date());
            DateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            DateFormat sdf2 = new SimpleDateFormat("HH:mm");
            t.setText(sdf.format(calendar.getTime()));
            t2.setText(sdf2.format(calendar.getTime()));

            //CZYSCIMY
            ((EditText)findViewById(R.id.editTxtMobileInfo)).setText("");
            ((ImageView)findViewById(R.id.mobileSignature)).setImageDrawable(null);
            PrzekazanieMobileView.mobileSignatureBitmap = null;
            // As in AsyncInsert, this lets the reload reset the holder field to the server's
            // value.
            changeUs = false;

            GetTelMobileInfo();
        }
    }


    ///DATE & TIME
    public void showDatePickerDialog() {
        // Calendar.DATE is the day of the month. The month is zero-based in both Calendar and the
        // dialog, so it passes through unchanged.
        DatePickerDialog datePicker = new DatePickerDialog(this,this,calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
        datePicker.show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        EditText t = (EditText)findViewById(R.id.editTxtMobileDate);
        // set(year, month, day) changes only the date, so the hour and minute chosen earlier are
        // kept.
        calendar.set(year, month, day);
        DateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        String t2 = sdf.format(calendar.getTime());
        t.setText(t2);
    }

    public void showTimePickerDialog() {
        // true selects 24-hour mode, matching the HH:mm field.
        TimePickerDialog time = new TimePickerDialog(this,this,calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),true);
        time.show();
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        EditText t2 = (EditText)findViewById(R.id.editTxtMobileTime);
        // Seconds and milliseconds stay from the last reset to now; only the hour and minute
        // change.
        calendar.set(Calendar.HOUR_OF_DAY,hourOfDay);
        calendar.set(Calendar.MINUTE,minute);
        DateFormat sdf2 = new SimpleDateFormat("HH:mm");
        String t3 = sdf2.format(calendar.getTime());
        t2.setText(t3);
    }

    /**
     * Applies the given visibility to the active mode's detail widgets and always hides the other
     * mode's widgets. The active mode's chooser row is not touched, so it stays visible even while
     * details are hidden.
     */
    private void ShowHideDetails(int visibility) {
        if(IsMobileEvent())
        {
            findViewById(R.id.textView55).setVisibility(visibility);
            findViewById(R.id.editTxtMobileRodzaj).setVisibility(visibility);
            findViewById(R.id.textView56).setVisibility(visibility);
            findViewById(R.id.editTxtMobileGrupa).setVisibility(visibility);
            findViewById(R.id.textView57).setVisibility(visibility);
            findViewById(R.id.editTxtMobileTyp).setVisibility(visibility);
            findViewById(R.id.textView58).setVisibility(visibility);
            findViewById(R.id.editTxtMobileStatus).setVisibility(visibility);
            findViewById(R.id.textView59).setVisibility(visibility);
            findViewById(R.id.editTxtMobileUserCurr).setVisibility(visibility);
            findViewById(R.id.btnMobileUser).setVisibility(visibility);
            findViewById(R.id.textView62).setVisibility(visibility);
            findViewById(R.id.editTxtMobileDate).setVisibility(visibility);
            findViewById(R.id.btnMobileDate).setVisibility(visibility);
            findViewById(R.id.textView68).setVisibility(visibility);
            findViewById(R.id.editTxtMobileTime).setVisibility(visibility);
            findViewById(R.id.btnMobileTime).setVisibility(visibility);
            findViewById(R.id.textView64).setVisibility(visibility);
            findViewById(R.id.editTxtMobileInfo).setVisibility(visibility);
            findViewById(R.id.btnMobileSignature).setVisibility(visibility);
            findViewById(R.id.mobileSignature).setVisibility(visibility);

            findViewById(R.id.btnMobileSignatureAdmin).setVisibility(visibility);
            findViewById(R.id.mobileSignatureAdmin).setVisibility(visibility);

            findViewById(R.id.mobileAdd).setVisibility(visibility);
            findViewById(R.id.mobileLine1).setVisibility(visibility);
            findViewById(R.id.mobileLine2).setVisibility(visibility);
            findViewById(R.id.mobileLine3).setVisibility(visibility);
            findViewById(R.id.mobileLine4).setVisibility(visibility);
            findViewById(R.id.mobileLine5).setVisibility(visibility);
            findViewById(R.id.mobileLine6).setVisibility(visibility);
            findViewById(R.id.mobileLine7).setVisibility(visibility);
            findViewById(R.id.mobileLine8).setVisibility(visibility);
            findViewById(R.id.view10).setVisibility(visibility);
            findViewById(R.id.lblMobileStatus).setVisibility(visibility);

            //INNE UKRYJ
            findViewById(R.id.textView65).setVisibility(View.GONE);
            // The phone widgets are hidden whatever visibility was passed, so equipment mode never
            // shows them.
            findViewById(R.id.editTxtTelNumber).setVisibility(View.GONE);
            findViewById(R.id.btnTelChoose).setVisibility(View.GONE);

            findViewById(R.id.textView66).setVisibility(View.GONE);
            findViewById(R.id.editTxtTelTyp).setVisibility(View.GONE);

            findViewById(R.id.textView67).setVisibility(View.GONE);
            findViewById(R.id.editTxtTelStatus).setVisibility(View.GONE);

        } else { //Telefon
            // Phone mode has no counterparts to the equipment kind, group and type fields, so only
            // type and status are shown here.
            findViewById(R.id.textView66).setVisibility(visibility);
            findViewById(R.id.editTxtTelTyp).setVisibility(visibility);

            findViewById(R.id.textView67).setVisibility(visibility);
            findViewById(R.id.editTxtTelStatus).setVisibility(visibility);

            findViewById(R.id.textView59).setVisibility(visibility);
            findViewById(R.id.editTxtMobileUserCurr).setVisibility(visibility);
            findViewById(R.id.btnMobileUser).setVisibility(visibility);
            findViewById(R.id.lblMobileStatus).setVisibility(visibility);

            findViewById(R.id.textView62).setVisibility(visibility);
            findViewById(R.id.editTxtMobileDate).setVisibility(visibility);
            findViewById(R.id.btnMobileDate).setVisibility(visibility);
            findViewById(R.id.textView68).setVisibility(visibility);
            findViewById(R.id.editTxtMobileTime).setVisibility(visibility);
            findViewById(R.id.btnMobileTime).setVisibility(visibility);
            findViewById(R.id.textView64).setVisibility(visibility);
            findViewById(R.id.editTxtMobileInfo).setVisibility(visibility);
            findViewById(R.id.btnMobileSignature).setVisibility(visibility);
            findViewById(R.id.mobileSignature).setVisibility(visibility);

            findViewById(R.id.btnMobileSignatureAdmin).setVisibility(visibility);
            findViewById(R.id.mobileSignatureAdmin).setVisibility(visibility);

            findViewById(R.id.mobileAdd).setVisibility(visibility);
            findViewById(R.id.mobileLine1).setVisibility(visibility);
            findViewById(R.id.mobileLine2).setVisibility(visibility);
            findViewById(R.id.mobileLine3).setVisibility(visibility);
            findViewById(R.id.mobileLine4).setVisibility(visibility);
            findViewById(R.id.mobileLine5).setVisibility(visibility);
            findViewById(R.id.mobileLine6).setVisibility(visibility);
            findViewById(R.id.mobileLine7).setVisibility(visibility);
            findViewById(R.id.mobileLine8).setVisibility(visibility);
            findViewById(R.id.view10).setVisibility(visibility);

            //INNE UKRYJ
            findViewById(R.id.textView54).setVisibility(View.GONE);
            // The equipment chooser row is hidden in phone mode, while the phone number row above
            // is left as the layout has it.
            findViewById(R.id.editTxtMobile).setVisibility(View.GONE);
            findViewById(R.id.btnMobileChoose).setVisibility(View.GONE);

            findViewById(R.id.textView55).setVisibility(View.GONE);
            findViewById(R.id.editTxtMobileRodzaj).setVisibility(View.GONE);
            findViewById(R.id.textView56).setVisibility(View.GONE);
            findViewById(R.id.editTxtMobileGrupa).setVisibility(View.GONE);
            findViewById(R.id.textView57).setVisibility(View.GONE);
            findViewById(R.id.editTxtMobileTyp).setVisibility(View.GONE);
            findViewById(R.id.textView58).setVisibility(View.GONE);
            findViewById(R.id.editTxtMobileStatus).setVisibility(View.GONE);
        }
    }

}
