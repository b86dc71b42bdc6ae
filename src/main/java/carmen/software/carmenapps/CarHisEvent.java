/*
 * Runs one form for recording a car event in one of two modes, chosen by the IsCarHisEvent intent
 * extra: a handover (the default) or an inspection. onResume picks up choices made in other
 * screens through static fields (the chosen car and user, signatures, photos) and then calls
 * GetCarInfo, whose background task loads carInfo and hands it to GetCarInfoCompleted, which fills
 * the form and shows or hides its details by the car's status. Damages are entered in a popup
 * built by createNewDialog; each save adds a row to damageTab and an entry to carDamage and
 * colours a location button on the main form. btnOK checks the required fields and starts
 * AsyncInsertWithInspection, which posts everything as JSON; GetInsertCompleted then either resets
 * the form and reloads the car, or re-enables btnOK and shows the error. Much of the state is
 * static, so it is shared by every instance of the activity and keeps its value from one instance
 * to the next.
 */
package carmen.software.carmenapps;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;

/**
 * The activity is its own date and time picker listener, so showDatePickerDialog and
 * showTimePickerDialog pass this as the callback, and onDateSet and onTimeSet write into the
 * static calendar. Instance fields hold views looked up in onCreate or createNewDialog. Static
 * fields carry values across calls to other activities and across activity instances.
 */
public class CarHisEvent  extends AppCompatActivity implements DatePickerDialog.OnDateSetListener,
        TimePickerDialog.OnTimeSetListener {

    /**
     * Reads the mode from the launching intent. A missing extra counts as true, so an intent
     * without it opens the handover form. Every label, validation and hidden control that differs
     * between the two modes branches on this call.
     */
    private boolean IsCarHisEvent() {
        //IsCarHisEvent = false -> Event is set by Insp Screen
        return getIntent().getBooleanExtra("IsCarHisEvent", true);
    }

    /**
     * actualBtn is the location button currently highlighted in the popup, and actualBtnMain is
     * the matching button on the main form. The spinner listener moves both together, and the save
     * handler reads both to decide the place and which main button to colour.
     */
    Button actualBtn;
    Button actualBtnMain;
    AlertDialog.Builder dialogBuilder;
    AlertDialog dialog;
    Button save;
    Button cancel;
    /**
     * Spinner labels, filled in order by AsyncDamagePlace from the server list. The save handler
     * reads indexes 0 to 13 by fixed position, so entry i must describe the same place as spinner
     * position i, and the list needs at least 14 entries before a save.
     */
    public ArrayList<String> elementy;
    Spinner spinnerDamagePlace;
    ViewDamagePlace[] viewDamagePlace;
    ArrayList<ViewDamage> viewDamage;
    RadioGroup rg;
    RadioButton inn;
    RadioButton wgn;
    RadioButton usz;
    RadioButton por;
    /**
     * SzkodaItem value of the damage type chosen in the popup. createNewDialog resets it to
     * Wgniecenie_2 for every popup and the radio buttons change it. The spinner listener and the
     * save handler turn it into a colour and a label, and any value other than the three tested
     * ones is treated as Inne_1.
     */
    int radioValue;
    /**
     * Table of recorded damages. Rows are appended by the popup's save handler. Each row is
     * removed by its own delete cell, or all rows at once by GetInsertCompleted after a successful
     * insert.
     */
    TableLayout damageTab;
    TextView txtDamageInfo;
    /**
     * Damages sent with the event, kept in step with damageTab. Each row added by save adds one
     * entry here, the row's delete cell removes that same entry, and GetInsertCompleted clears
     * both.
     */
    public ArrayList<CarInspectionView> carDamage = new ArrayList<CarInspectionView>();

    /**
     * Intent extra key that tells SignatureForm whether to take the user's or the admin's
     * signature; its value is a CarHis.SignMode value.
     */
    public static final String SIGN_MODE = "carmen.virtual.carmenapp.SIGN_MODE";
    /**
     * Request code for the camera intent; onActivityResult handles only results that carry it.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 12;
    /**
     * Set just before the car or user chooser starts and cleared in onResume, so the chosen values
     * are applied once, on the next resume, and not on later ones.
     */
    public static boolean choseCarInvoked = false;
    public static boolean choseUsInvoked = false;
    /**
     * Id of the chosen car, with 0 meaning none: Async then returns without a request, and its
     * onPostExecute skips GetCarInfoCompleted. After a successful insert, GetInsertCompleted sets
     * it to carInfo.ci_id so the same car is reloaded.
     */
    public  static int CarChosenID = 0;
    public static int UsChosenID = 0;
    public static String UsChosenName = "";
    /**
     * Car loaded by Async. It is null before the first load and after a failed one, because Async
     * sets it to null before each request. btnOK refuses to submit while it is null, and the
     * insert tasks read its status to pick the event type.
     */
    public static CarInfo carInfo = null;
    Button btnOK;
    Button btnAddDamage;
    Button btnCarChoose;
    Button btnUsChoose;
    Button btnOpenSignature;
    Button btnMakePhoto;
    Button btnAdminSignature;
    Button btnData;
    Button btnTime;
    /**
     * Signatures shown again on each resume. In handover mode adminSignatureBitmap is also read
     * from the private AdminSignature directory and is sent with the event; ClearAll resets both.
     */
    public static Bitmap signatureBitmap = null;
    public static Bitmap adminSignatureBitmap = null;
    /**
     * Set by createImageFile before the camera starts; onActivityResult reads mFile to load the
     * photo the camera wrote there. Being static, both keep their values across activity
     * instances.
     */
    public static String mCurrentPhotoPath;
    public static File mFile;
    /**
     * Up to four photos, filled in order. onActivityResult puts each new photo into the first null
     * slot, onResume shows the non-null ones again, and ClearAll nulls all four.
     */
    public static Bitmap Bitmap1;
    public static Bitmap Bitmap2;
    public static Bitmap Bitmap3;
    public static Bitmap Bitmap4;
    /**
     * Result of the last insert. GetInsertCompleted treats an empty string as success. Both insert
     * tasks set it to the server's unwrapped reply or to the exception text.
     */
    public static String insertResultMessage = "";
    /**
     * Date and time of the event. onCreate sets it to now, the pickers change its fields, and the
     * insert tasks send calendar.getTime(). Being static, one instance is shared by every
     * CarHisEvent.
     */
    public static Calendar calendar = Calendar.getInstance();
    /**
     * Inspection-mode flags read by GetCarInfoCompleted when the car's status is Wydany. changeUs
     * marks a user just picked, whose name must not be overwritten. changeUsCar marks a car just
     * picked, whose current user must replace the text. GetCarInfoCompleted resets both.
     */
    public static boolean changeUs = false;
    public static boolean changeUsCar = false;

    TextView t;
    EditText e;
    /**
     * Shared by both insert tasks: created and shown in onPreExecute, dismissed in onPostExecute.
     */
    ProgressDialog progDailog;
    ImageView Image;
    ImageView Image2;
    ImageView Image3;
    ImageView Image4;
    TableLayout table;

    /**
     * Location buttons on the main form. A saved damage colours one of them; a row's delete cell
     * and a successful insert set them back to the Brak_0 colour.
     */
    Button btnImageTopLeft;
    Button btnImageTopRight;
    Button btnImageTopTop;
    Button btnImageTopBottom;
    Button btnImageMiddleLeftTop;
    Button btnImageMiddleCenter;
    Button btnImageMiddleRightTop;
    Button btnImageMiddleLeftBottom;
    Button btnImageMiddleRightBottom;
    Button btnImageBottomLeft;
    Button btnImageBottomTop;
    Button btnImageBottomRight;
    Button btnImageBottomBottom;
    Button btnImageMiddleTop;

    /**
     * Location buttons in the damage popup. They are looked up again each time createNewDialog
     * inflates a new popup, so they always point at the popup currently shown.
     */
    Button btnImageTopLeftDetails;
    Button btnImageTopRightDetails;
    Button btnImageTopTopDetails;
    Button btnImageTopBottomDetails;
    Button btnImageMiddleLeftTopDetails;
    Button btnImageMiddleCenterDetails;
    Button btnImageMiddleRightTopDetails;
    Button btnImageMiddleLeftBottomDetails;
    Button btnImageMiddleRightBottomDetails;
    Button btnImageBottomLeftDetails;
    Button btnImageBottomTopDetails;
    Button btnImageBottomRightDetails;
    Button btnImageBottomBottomDetails;
    Button btnImageMiddleTopDetails;

    /**
     * Runs on start and on every return from the chooser, signature or camera screens. It applies
     * what those screens left in the static fields, then reloads the car.
     */
    @Override
    protected void onResume() {
        super.onResume();
        // A car was just picked. Its id goes into the car field's tag, the user text is emptied,
        // and changeUsCar is set so GetCarInfoCompleted fills in the new car's user.
        if (choseCarInvoked) {
            choseCarInvoked = false;
            EditText t = (EditText) findViewById(R.id.editTxtCar);
            t.setTag(CarChosenID);

            changeUsCar = true;
            TextView txtUs = (TextView)findViewById(R.id.txtUs);
            txtUs.setText("");
            // In inspection mode the counter is emptied too, because GetCarInfoCompleted prefills
            // it from the new car's mileage only when the field is empty.
            if (!IsCarHisEvent())
                ((EditText) findViewById(R.id.txtLicznik)).setText("");
        }
        // A user was just picked. The tag, not the text, is what btnOK checks and what the insert
        // tasks send as usID. changeUs keeps GetCarInfoCompleted from replacing the name with the
        // car's current user.
        if (choseUsInvoked) {
            choseUsInvoked = false;
            EditText t = (EditText) findViewById(R.id.txtUs);
            t.setText(UsChosenName);
            t.setTag(UsChosenID);
            changeUs = true;
        }
        // The signature and photo bitmaps are static, so each resume puts any that are set back
        // into their views.
        if (signatureBitmap != null) {
            ImageView img = (ImageView) findViewById(R.id.imgSignature);
            img.setImageBitmap(signatureBitmap);
        }
        if (adminSignatureBitmap != null) {
            ImageView img = (ImageView) findViewById(R.id.imgAdminSignature);
            img.setImageBitmap(adminSignatureBitmap);
        }
        if (Bitmap1 != null) {
            ImageView img = (ImageView) findViewById(R.id.mImageView);
            G.setPic(img,Bitmap1);
        }
        if (Bitmap2 != null) {
            ImageView img = (ImageView) findViewById(R.id.mImageView2);
            G.setPic(img,Bitmap2);
        }
        if (Bitmap3 != null) {
            ImageView img = (ImageView) findViewById(R.id.mImageView3);
            G.setPic(img,Bitmap3);
        }
        if (Bitmap4 != null) {
            ImageView img = (ImageView) findViewById(R.id.mImageView4);
            G.setPic(img,Bitmap4);
        }

        // Reloads the car on every resume. With CarChosenID 0 the task returns before any request,
        // and nothing on the form changes.
        GetCarInfo();
    }

    /**
     * Sets up the form once: mode labels, the damage-place list request, the date and time fields,
     * the stored admin signature and all click handlers. The details stay hidden until a car has
     * loaded.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_his_event);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView tt = (TextView) findViewById(R.id.lblTitle);
        Button btn = (Button) findViewById(R.id.btnOK);
        // The title and the submit text depend on the mode; inspection mode also gets its own
        // status label further down.
        if (!IsCarHisEvent()) {
            tt.setText("Dodaj oględziny pojazdu");
            btn.setText("Zatwierdź oględziny");
        }
        else {
            tt.setText("Dodaj wydanie/zdanie pojazdu");
            btn.setText("Zatwierdź przekazanie");
        }

        // elementy must exist before the task starts, because AsyncDamagePlace appends to this
        // list rather than creating one.
        elementy = new ArrayList<String>();
        new AsyncDamagePlace().execute("RetrieveDamagePlace");
        // A new activity instance starts with no recorded damages.
        carDamage = new ArrayList<CarInspectionView>();

        damageTab = (TableLayout) findViewById(R.id.damageTab);

        btnImageTopLeft = (Button) findViewById(R.id.btnImageTopLeft);
        btnImageTopRight = (Button) findViewById(R.id.btnImageTopRight);
        btnImageTopTop = (Button) findViewById(R.id.btnImageTopTop);
        btnImageTopBottom = (Button) findViewById(R.id.btnImageTopBottom);
        btnImageMiddleLeftTop = (Button) findViewById(R.id.btnImageMiddleLeftTop);
        btnImageMiddleCenter = (Button) findViewById(R.id.btnImageMiddleCenter);
        btnImageMiddleRightTop = (Button) findViewById(R.id.btnImageMiddleRightTop);
        btnImageMiddleLeftBottom = (Button) findViewById(R.id.btnImageMiddleLeftBottom);
        btnImageMiddleRightBottom = (Button) findViewById(R.id.btnImageMiddleRightBottom);
        btnImageBottomLeft = (Button) findViewById(R.id.btnImageBottomLeft);
        btnImageBottomTop = (Button) findViewById(R.id.btnImageBottomTop);
        btnImageBottomRight = (Button) findViewById(R.id.btnImageBottomRight);
        btnImageBottomBottom = (Button) findViewById(R.id.btnImageBottomBottom);
        btnImageMiddleTop =  (Button) findViewById(R.id.btnImageMiddleTop);

        EditText et = (EditText) findViewById(R.id.etData);
        EditText et2 = (EditText) findViewById(R.id.etTime);
        // The static calendar is reset to now, so a new form never inherits a date picked on an
        // earlier one. The fields show it as dd-MM-yyyy and HH:mm, so five past nine in the
        // morning shows as 09:05.
        calendar.setTime(new Date());
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        DateFormat timeFormat = new SimpleDateFormat("HH:mm");
        et.setText(dateFormat.format(calendar.getTime()));
        et2.setText(timeFormat.format(calendar.getTime()));

        if (!IsCarHisEvent()) {
            TextView t = (TextView)findViewById(R.id.lblZdanieWydanie);
            t.setText(getString(R.string.FORM_13_OGL_CAR_OGL_LABEL));
        }

        // Handover mode loads a stored admin signature. getDir returns the private AdminSignature
        // directory and creates it if needed. If the file is missing or unreadable, the exception
        // is swallowed and adminSignatureBitmap keeps its previous value.
        if (IsCarHisEvent()) {
            String FILENAME = "CarmenMobileAdminSignature";
            File directory;
            ContextWrapper cw = new ContextWrapper(getApplicationContext());
            directory = cw.getDir("AdminSignature", Context.MODE_PRIVATE);
            if (directory.exists()) {
                directory.mkdir();
                File mypath = new File(directory, FILENAME);
                try {
                    FileInputStream fis = new FileInputStream (mypath);
                    adminSignatureBitmap = BitmapFactory.decodeStream(fis);
                    fis.close();
                }
                catch (Exception ex) {

                }
            }
        }

        btnAddDamage = (Button)findViewById(R.id.btnAddDamage);
        // Each button handler calls Global.Vibrate with this activity before doing its action.
        btnAddDamage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Global.Vibrate(CarHisEvent.this);
                createNewDialog();
            }
        });

        btnData = (Button)findViewById(R.id.btnData);
        btnData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Global.Vibrate(CarHisEvent.this);
                showDatePickerDialog();
            }
        });

        btnTime = (Button)findViewById(R.id.btnTime);
        btnTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Global.Vibrate(CarHisEvent.this);
                showTimePickerDialog();
            }
        });

        // choseCarInvoked is set before the chooser starts, so the onResume that follows its
        // return applies CarChosenID.
        btnCarChoose = (Button)findViewById(R.id.btnCarChoose);
        btnCarChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Global.Vibrate(CarHisEvent.this);
                Intent intent = new Intent("choosecar");
                intent.setClass(CarHisEvent.this, ChooseCarActivity.class);
                choseCarInvoked = true;
                startActivity(intent);
            }
        });

        // Same pattern as the car chooser: choseUsInvoked tells the next onResume to apply
        // UsChosenName and UsChosenID.
        btnUsChoose = (Button)findViewById(R.id.btnUsChoose);
        btnUsChoose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Global.Vibrate(CarHisEvent.this);
                Intent intent = new Intent("chooseus");
                intent.setClass(CarHisEvent.this, ChooseUsActivity.class);
                choseUsInvoked = true;
                startActivity(intent);
            }
        });

        // Both signature buttons open SignatureForm with a SignMode value under SIGN_MODE. With
        // FLAG_ACTIVITY_CLEAR_TOP, a SignatureForm already in the task is brought to the front and
        // the activities above it are closed, instead of a second one being stacked.
        btnOpenSignature = (Button)findViewById(R.id.btnOpenSignature);
        btnOpenSignature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            Global.Vibrate(CarHisEvent.this);
            Intent intent = new Intent("signature");
            intent.setClass(CarHisEvent.this, SignatureForm.class);
                int signMode = CarHis.SignMode.User.value;
            intent.putExtra(SIGN_MODE, signMode);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            }
        });

        btnAdminSignature = (Button)findViewById(R.id.btnAdminSignature);
        btnAdminSignature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Global.Vibrate(CarHisEvent.this);
                Intent intent = new Intent("signature");
                intent.setClass(CarHisEvent.this, SignatureForm.class);
                int signMode = CarHis.SignMode.Admin.value;
                intent.putExtra(SIGN_MODE, signMode);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });

        // Starts the camera only when some app can handle ACTION_IMAGE_CAPTURE, and only after an
        // empty target file exists. The camera writes the full photo to that file, and
        // onActivityResult loads it.
        btnMakePhoto = (Button)findViewById(R.id.btnMakePhoto);
        btnMakePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Global.Vibrate(CarHisEvent.this);
                Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // Ensure that there's a camera activity to handle the intent
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    // Create the File where the photo should go
                    File photoFile = null;
                    try {
                        photoFile = createImageFile();
                    } catch (IOException ex) {
                        Toast.makeText(getBaseContext(),
                                ex.getMessage(),
                                Toast.LENGTH_LONG).show();
                    }
                    // Continue only if the File was successfully created
                    if (photoFile != null) {
                        try {
                            // From Android M on, the file is passed as a content URI from the
                            // FileProvider with this authority; below M a plain file URI is used.
                            // Any failure here shows a toast, and no camera starts.
                            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                                Uri photoURI = FileProvider.getUriForFile(CarHisEvent.this, "carmen.software.carmenapps.fileprovider", photoFile);
                                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                            }
                            else {
                                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                                        Uri.fromFile(photoFile));
                                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
                            }
                        }
                        catch (Exception ex) {
                            Toast.makeText(getBaseContext(),
                                    "Wystąpił problem z : " + ex,
                                    Toast.LENGTH_LONG).show();
                        }
                    }
                    else {
                        Toast.makeText(getBaseContext(),
                                "Wystąpił problem z aparatem",
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        // Checks, in order: a car is loaded; a user is chosen when the car is Wolny; the counter
        // is filled; and, unless the status is DoOgledzin, keys and fuel are filled. The first
        // failing check focuses its field where there is one and stops. In inspection mode
        // GetCarInfoCompleted forces DoOgledzin, so keys and fuel are never required there.
        btnOK = (Button)findViewById(R.id.btnOK);
        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Global.Vibrate(CarHisEvent.this);
                if (carInfo == null) {
                    Toast.makeText(v.getContext(), "Proszę wybrać pojazd", Toast.LENGTH_LONG).show();
                    return;
                }
                if (carInfo.ci_status_event_cid == CarInfo.CarStatusEvent.Wolny.value)
                {
                    EditText t = (EditText) findViewById(R.id.txtUs);
                    if (t.getTag() == null) {
                        t.setFocusable(true);
                        t.requestFocus();
                        Toast.makeText(v.getContext(), "Proszę wybrać użytkownika", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                // Only empty text is rejected here. Text that is not a whole number reaches
                // Integer.parseInt in the task, and the exception text is then shown as the insert
                // result.
                e = (EditText) findViewById(R.id.txtLicznik);
                if (e.getText().toString().equalsIgnoreCase("")) {
                    e.requestFocus();
                    Toast.makeText(v.getContext(), "Proszę uzupełnić licznik", Toast.LENGTH_LONG).show();
                    return;
                }
                if (carInfo.ci_status_event_cid != CarInfo.CarStatusEvent.DoOgledzin.value) {
                    e = (EditText) findViewById(R.id.txtIloscKluczy);
                    if (e.getText().toString().equalsIgnoreCase("")) {
                        e.requestFocus();
                        Toast.makeText(v.getContext(), "Proszę uzupełnić ilość kluczy", Toast.LENGTH_LONG).show();
                        return;
                    }
                    e = (EditText) findViewById(R.id.txtStanBaku);
                    if (e.getText().toString().equalsIgnoreCase("")) {
                        e.requestFocus();
                        Toast.makeText(v.getContext(), "Proszę uzupełnić stan baku", Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                try {
                    // The button stays unclickable until GetInsertCompleted re-enables it on
                    // failure or ClearAll does so on success, so one press sends one request.
                    btnOK.setClickable(false);
                    Toast.makeText(v.getContext(), "Proszę czekać", Toast.LENGTH_LONG).show();
                    // Sends the damages collected in carDamage with the handover or inspection.
                    new AsyncInsertWithInspection().execute("InsertCarHisSignature");
                } catch (Exception ex) {
                    Toast.makeText(v.getContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        });

        // The details stay hidden until GetCarInfoCompleted has a car with a suitable status.
        ShowHideDetails(View.GONE);

    }

    /**
     * Builds a fresh damage popup each time, with Wgniecenie_2 as the type and the top-left place
     * current. The spinner and the place buttons are two views of one choice: a place button only
     * sets the spinner selection, and the spinner listener moves the highlight. save records the
     * choice and opens a new popup; cancel only closes it.
     */
    public void createNewDialog() {
        radioValue = VCControl.SzkodaItem.Wgniecenie_2.value;
        dialogBuilder = new AlertDialog.Builder(this);
        final View damagePopupView = getLayoutInflater().inflate(R.layout.popup, null);
        save = (Button) damagePopupView.findViewById(R.id.button8);
        cancel = (Button) damagePopupView.findViewById(R.id.button9);
        btnImageTopLeftDetails = (Button) damagePopupView.findViewById(R.id.btnImageTopLeftDetails);
        btnImageTopRightDetails = (Button) damagePopupView.findViewById(R.id.btnImageTopRight);
        btnImageTopTopDetails = (Button) damagePopupView.findViewById(R.id.btnImageTopTopDetails);
        btnImageTopBottomDetails = (Button) damagePopupView.findViewById(R.id.btnImageTopBottomDetails);
        btnImageMiddleLeftTopDetails = (Button) damagePopupView.findViewById(R.id.btnImageMiddleLeftTopDetails);
        btnImageMiddleCenterDetails = (Button) damagePopupView.findViewById(R.id.btnImageMiddleCenterDetails);
        btnImageMiddleRightTopDetails = (Button) damagePopupView.findViewById(R.id.btnImageMiddleRightTopDetails);
        btnImageMiddleLeftBottomDetails = (Button) damagePopupView.findViewById(R.id.btnImageMiddleLeftBottomDetails);
        btnImageMiddleRightBottomDetails = (Button) damagePopupView.findViewById(R.id.btnImageMiddleRightBottomDetails);
        btnImageBottomLeftDetails = (Button) damagePopupView.findViewById(R.id.btnImageBottomLeftDetails);
        btnImageBottomTopDetails = (Button) damagePopupView.findViewById(R.id.btnImageBottomTopDetails);
        btnImageBottomRightDetails = (Button) damagePopupView.findViewById(R.id.btnImageBottomRightDetails);
        btnImageBottomBottomDetails = (Button) damagePopupView.findViewById(R.id.btnImageBottomBottomDetails);
        btnImageMiddleTopDetails = (Button) damagePopupView.findViewById(R.id.btnImageMiddleTopDetails);

        // Default place before any selection, matching spinner position 0; the save handler maps
        // it to elementy index 0.
        actualBtn = btnImageTopLeftDetails;
        actualBtnMain = btnImageTopLeft;

        spinnerDamagePlace = (Spinner) damagePopupView.findViewById(R.id.spinnerDamagePlace);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
                android.R.layout.simple_spinner_item, elementy);

        spinnerDamagePlace.setOnItemSelectedListener(
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0, View arg1,
                                               int position, long id) {
                        // Each case removes the colour from the old highlight, makes this
                        // position's place current on both the popup and the main form, and
                        // colours it by radioValue. The position order is not the visual order: 0
                        // is TopLeft, 1 TopTop, 2 TopRight, 3 TopBottom and 13 MiddleTop. For
                        // example, with radioValue Porysowanie_4 and position 2,
                        // btnImageTopRightDetails gets the Porysowanie_4 colour.
                        switch (position){
                            case 0:{
                                // The old highlight is cleared before actualBtn moves, so at most
                                // one popup button carries a colour at a time.
                                actualBtn.setBackgroundResource(VCControl.SzkodaItem.Brak_0.color);
                                actualBtn = btnImageTopLeftDetails;
                                actualBtnMain = btnImageTopLeft;
                                if (radioValue == VCControl.SzkodaItem.Wgniecenie_2.value) {
                                    btnImageTopLeftDetails.setBackgroundResource(VCControl.SzkodaItem.Wgniecenie_2.color);
                                }
                                else if (radioValue == VCControl.SzkodaItem.Porysowanie_4.value) {
                                    btnImageTopLeftDetails.setBackgroundResource(VCControl.SzkodaItem.Porysowanie_4.color);
                                }
                                else if (radioValue == VCControl.SzkodaItem.Uszkodzenie_3.value) {
                                    btnImageTopLeftDetails.setBackgroundResource(VCControl.SzkodaItem.Uszkodzenie_3.color);
                                }
                                else {
                                    btnImageTopLeftDetails.setBackgroundResource(VCControl.SzkodaItem.Inne_1.color);
                                }
                                break;
                            }
                            case 1:{
                                actualBtn.setBackgroundResource(VCControl.SzkodaItem.Brak_0.color);
                                actualBtn = btnImageTopTopDetails;
                                actualBtnMain = btnImageTopTop;
                                if (radioValue == VCControl.SzkodaItem.Wgniecenie_2.value) {
                                    btnImageTopTopDetails.setBackgroundResource(VCControl.SzkodaItem.Wgniecenie_2.color);
                                }
                                else if (radioValue == VCControl.SzkodaItem.Porysowanie_4.value) {
                                    btnImageTopTopDetails.setBackgroundResource(VCControl.SzkodaItem.Porysowanie_4.color);
                                }
                                else if (radioValue == VCControl.SzkodaItem.Uszkodzenie_3.value) {
                                    btnImageTopTopDetails.setBackgroundResource(VCControl.SzkodaItem.Uszkodzenie_3.color);
                                }
                                else {
                                    btnImageTopTopDetails.setBackgroundResource(VCControl.SzkodaItem.Inne_1.color);
                                }
                                break;
                            }
                            case 2:{
                                actualBtn.setBackgroundResource(VCControl.SzkodaItem.Brak_0.color);
                                actualBtn = btnImageTopRightDetails;
                                actualBtnMain = btnImageTopRight;
                                if (radioValue == VCControl.SzkodaItem.Wgniecenie_2.value) {
                                    btnImageTopRightDetails.setBackgroundResource(VCControl.SzkodaItem.Wgniecenie_2.color);
                                }
                                else if (radioValue == VCControl.SzkodaItem.Porysowanie_4.value) {
                                    btnImageTopRightDetails.setBackgroundResource(VCControl.SzkodaItem.Porysowanie_4.color);
                                }
                                else if (radioValue == VCControl.SzkodaItem.Uszkodzenie_3.value) {
                                    btnImageTopRightDetails.setBackgroundResource(VCControl.SzkodaItem.Uszkodzenie_3.color);
                                }
                                else {
                                    btnImageTopRightDetails.setBackgroundResource(VCControl.SzkodaItem.Inne_1.color);
                                }
                                break;
                            }
                            case 3:{
                                actualBtn.setBackgroundResource(VCControl.SzkodaItem.Brak_0.color);
                                actualBtn = btnImageTopBottomDetails;
                                actualBtnMain = btnImageTopBottom;
                                if (radioValue == VCControl.SzkodaItem.Wgniecenie_2.value) {
                                    btnImageTopBottomDetails.setBackgroundResource(VCControl.SzkodaItem.Wgniecenie_2.color);
                                }
                                else if (radioValue == VCControl.SzkodaItem.Porysowanie_4.value) {
                                    btnImageTopBottomDetails.setBackgroundResource(VCControl.SzkodaItem.Porysowanie_4.color);
                                }
                                else if (radioValue == VCControl.SzkodaItem.Uszkodzenie_3.value) {
                                    btnImageTopBottomDetails.setBackgroundResource(VCControl.SzkodaItem.Uszkodzenie_3.color);
                                }
                                else {
                                    btnImageTopBottomDetails.setBackgroundResource(VCControl.SzkodaItem.Inne_1.color);
                                }
                                break;
                            }
                            case 4:{
                                actualBtn.setBackgroundResource(VCControl.SzkodaItem.Brak_0.color);
                                actualBtn = btnImageMiddleLeftTopDetails;
                                actualBtnMain = btnImageMiddleLeftTop;
                                if (radioValue == VCControl.SzkodaItem.Wgniecenie_2.value) {
                                    btnImageMiddleLeftTopDetails.setBackgroundResource(VCControl.SzkodaItem.Wgniecenie_2.color);
                                }
                                else if (radioValue == VCControl.SzkodaItem.Porysowanie_4.value) {
                                    btnImageMiddleLeftTopDetails.setBackgroundResource(VCControl.SzkodaItem.Porysowanie_4.color);
                                }
                                else if (radioValue == VCControl.SzkodaItem.Uszkodzenie_3.value) {
                                    btnImageMiddleLeftTopDetails.setBackgroundResource(VCControl.SzkodaItem.Uszkodzenie_3.color);
                                }
                                else {
                                    btnImageMiddleLeftTopDetails.setBackgroundResource(VCControl.SzkodaItem.Inne_1.color);
                                }
                                break;
                            }
                            case 5:{
                                actualBtn.setBackgroundResource(VCControl.SzkodaItem.Brak_0.color);
                                actualBtn = btnImageMiddleCenterDetails;
                                actualBtnMain = btnImageMiddleCenter;
                                if (radioValue == VCControl.SzkodaItem.Wgniecenie_2.value) {
                                    btnImageMiddleCenterDetails.setBackgroundResource(VCControl.SzkodaItem.Wgniecenie_2.color);
                                }
                                else if (radioValue == VCControl.SzkodaItem.Porysowanie_4.value) {
                                    btnImageMiddleCenterDetails.setBackgroundResource(VCControl.SzkodaItem.Porysowanie_4.color);
                                }
                                else if (radioValue == VCControl.SzkodaItem.Uszkodzenie_3.value) {
                                    btnImageMiddleCenterDetails.setBackgroundResource(VCControl.SzkodaItem.Uszkodzenie_3.color);
                                }
                                else {
                                    btnImageMiddleCenterDetails.setBackgroundResource(VCControl.SzkodaItem.Inne_1.color);
                                }
                                break;
                            }
                            case 6:{
                                actualBtn.setBackgroundResource(VCControl.SzkodaItem.Brak_0.color);
                                actualBtn = btnImageMiddleRightTopDetails;
                                actualBtnMain = btnImageMiddleRightTop;
                                if (radioValue == VCControl.SzkodaItem.Wgniecenie_2.value) {
                                    btnImageMiddleRightTopDetails.setBackgroundResource(VCControl.SzkodaItem.Wgniecenie_2.color);
                                }
                                else if (radioValue == VCControl.SzkodaItem.Porysowanie_4.value) {
                                    btnImageMiddleRightTopDetails.setBackgroundResource(VCControl.SzkodaItem.Porysowanie_4.color);
                                }
                                else if (radioValue == VCControl.SzkodaItem.Uszkodzenie_3.value) {
                                    btnImageMiddleRightTopDetails.setBackgroundResource(VCControl.SzkodaItem.Uszkodzenie_3.color);
                                }
                                else {
                                    btnImageMiddleRightTopDetails.setBackgroundResource(VCControl.SzkodaItem.Inne_1.color);
                                }
                                break;
                            }
                            case 7:{
                                actualBtn.setBackgroundResource(VCControl.SzkodaItem.Brak_0.color);
                                actualBtn = btnImageMiddleLeftBottomDetails;
                                actualBtnMain = btnImageMiddleLeftBottom;
                                if (radioValue == VCControl.SzkodaItem.Wgniecenie_2.value) {
                                    btnImageMiddleLeftBottomDetails.setBackgroundResource(VCControl.SzkodaItem.Wgniecenie_2.color);
                                }
                                else if (radioValue == VCControl.SzkodaItem.Porysowanie_4.value) {
                                    btnImageMiddleLeftBottomDetails.setBackgroundResource(VCControl.SzkodaItem.Porysowanie_4.color);
                                }
                                else if (radioValue == VCControl.SzkodaItem.Uszkodzenie_3.value) {
                                    btnImageMiddleLeftBottomDetails.setBackgroundResource(VCControl.SzkodaItem.Uszkodzenie_3.color);
                                }
                                else {
                                    btnImageMiddleLeftBottomDetails.setBackgroundResource(VCControl.SzkodaItem.Inne_1.color);
                                }
                                break;
                            }
                            case 8:{
                                actualBtn.setBackgroundResource(VCControl.SzkodaItem.Brak_0.color);
                                actualBtn = btnImageMiddleRightBottomDetails;
                                actualBtnMain = btnImageMiddleRightBottom;
                                if (radioValue == VCControl.SzkodaItem.Wgniecenie_2.value) {
                                    btnImageMiddleRightBottomDetails.setBackgroundResource(VCControl.SzkodaItem.Wgniecenie_2.color);
                                }
                                else if (radioValue == VCControl.SzkodaItem.Porysowanie_4.value) {
                                    btnImageMiddleRightBottomDetails.setBackgroundResource(VCControl.SzkodaItem.Porysowanie_4.color);
                                }
                                else if (radioValue == VCControl.SzkodaItem.Uszkodzenie_3.value) {
                                    btnImageMiddleRightBottomDetails.setBackgroundResource(VCControl.SzkodaItem.Uszkodzenie_3.color);
                                }
                                else {
                                    btnImageMiddleRightBottomDetails.setBackgroundResource(VCControl.SzkodaItem.Inne_1.color);
                                }
                                break;
                            }
                            case 9:{
                                actualBtn.setBackgroundResource(VCControl.SzkodaItem.Brak_0.color);
                                actualBtn = btnImageBottomLeftDetails;
                                actualBtnMain = btnImageBottomLeft;
                                if (radioValue == VCControl.SzkodaItem.Wgniecenie_2.value) {
                                    btnImageBottomLeftDetails.setBackgroundResource(VCControl.SzkodaItem.Wgniecenie_2.color);
                                }
                                else if (radioValue == VCControl.SzkodaItem.Porysowanie_4.value) {
                                    btnImageBottomLeftDetails.setBackgroundResource(VCControl.SzkodaItem.Porysowanie_4.color);
                                }
                                else if (radioValue == VCControl.SzkodaItem.Uszkodzenie_3.value) {
                                    btnImageBottomLeftDetails.setBackgroundResource(VCControl.SzkodaItem.Uszkodzenie_3.color);
                                }
                                else {
                                    btnImageBottomLeftDetails.setBackgroundResource(VCControl.SzkodaItem.Inne_1.color);
                                }
                                break;
                            }
                            case 10:{
                                actualBtn.setBackgroundResource(VCControl.SzkodaItem.Brak_0.color);
                                actualBtn = btnImageBottomTopDetails;
                                actualBtnMain = btnImageBottomTop;
                                if (radioValue == VCControl.SzkodaItem.Wgniecenie_2.value) {
                                    btnImageBottomTopDetails.setBackgroundResource(VCControl.SzkodaItem.Wgniecenie_2.color);
                                }
                                else if (radioValue == VCControl.SzkodaItem.Porysowanie_4.value) {
                                    btnImageBottomTopDetails.setBackgroundResource(VCControl.SzkodaItem.Porysowanie_4.color);
                                }
                                else if (radioValue == VCControl.SzkodaItem.Uszkodzenie_3.value) {
                                    btnImageBottomTopDetails.setBackgroundResource(VCControl.SzkodaItem.Uszkodzenie_3.color);
                                }
                                else {
                                    btnImageBottomTopDetails.setBackgroundResource(VCControl.SzkodaItem.Inne_1.color);
                                }
                                break;
                            }
                            case 11:{
                                actualBtn.setBackgroundResource(VCControl.SzkodaItem.Brak_0.color);
                                actualBtn = btnImageBottomRightDetails;
                                actualBtnMain = btnImageBottomRight;
                                if (radioValue == VCControl.SzkodaItem.Wgniecenie_2.value) {
                                    btnImageBottomRightDetails.setBackgroundResource(VCControl.SzkodaItem.Wgniecenie_2.color);
                                }
                                else if (radioValue == VCControl.SzkodaItem.Porysowanie_4.value) {
                                    btnImageBottomRightDetails.setBackgroundResource(VCControl.SzkodaItem.Porysowanie_4.color);
                                }
                                else if (radioValue == VCControl.SzkodaItem.Uszkodzenie_3.value) {
                                    btnImageBottomRightDetails.setBackgroundResource(VCControl.SzkodaItem.Uszkodzenie_3.color);
                                }
                                else {
                                    btnImageBottomRightDetails.setBackgroundResource(VCControl.SzkodaItem.Inne_1.color);
                                }
                                break;
                            }
                            case 12:{
                                actualBtn.setBackgroundResource(VCControl.SzkodaItem.Brak_0.color);
                                actualBtn = btnImageBottomBottomDetails;
                                actualBtnMain = btnImageBottomBottom;
                                if (radioValue == VCControl.SzkodaItem.Wgniecenie_2.value) {
                                    btnImageBottomBottomDetails.setBackgroundResource(VCControl.SzkodaItem.Wgniecenie_2.color);
                                }
                                else if (radioValue == VCControl.SzkodaItem.Porysowanie_4.value) {
                                    btnImageBottomBottomDetails.setBackgroundResource(VCControl.SzkodaItem.Porysowanie_4.color);
                                }
                                else if (radioValue == VCControl.SzkodaItem.Uszkodzenie_3.value) {
                                    btnImageBottomBottomDetails.setBackgroundResource(VCControl.SzkodaItem.Uszkodzenie_3.color);
                                }
                                else {
                                    btnImageBottomBottomDetails.setBackgroundResource(VCControl.SzkodaItem.Inne_1.color);
                                }
                                break;
                            }
                            case 13:{
                                actualBtn.setBackgroundResource(VCControl.SzkodaItem.Brak_0.color);
                                actualBtn = btnImageMiddleTopDetails;
                                actualBtnMain = btnImageMiddleTop;
                                if (radioValue == VCControl.SzkodaItem.Wgniecenie_2.value) {
                                    btnImageMiddleTopDetails.setBackgroundResource(VCControl.SzkodaItem.Wgniecenie_2.color);
                                }
                                else if (radioValue == VCControl.SzkodaItem.Porysowanie_4.value) {
                                    btnImageMiddleTopDetails.setBackgroundResource(VCControl.SzkodaItem.Porysowanie_4.color);
                                }
                                else if (radioValue == VCControl.SzkodaItem.Uszkodzenie_3.value) {
                                    btnImageMiddleTopDetails.setBackgroundResource(VCControl.SzkodaItem.Uszkodzenie_3.color);
                                }
                                else {
                                    btnImageMiddleTopDetails.setBackgroundResource(VCControl.SzkodaItem.Inne_1.color);
                                }
                                break;
                            }
                        }
                    }

                    // Nothing happens when the selection clears; the last place stays current.
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });

        // Place buttons in the popup only set the spinner position, so the highlight and the
        // current place are always updated by the spinner listener. The positions used here must
        // match its cases: BottomBottom is 12 and MiddleTop is 13.
        btnImageBottomBottomDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerDamagePlace.setSelection(12);
            }
        });

        btnImageMiddleTopDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerDamagePlace.setSelection(13);
            }
        });

        btnImageTopLeftDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerDamagePlace.setSelection(0);
            }
        });

        btnImageTopRightDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerDamagePlace.setSelection(2);
            }
        });

        btnImageTopTopDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerDamagePlace.setSelection(1);
            }
        });

        btnImageTopBottomDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerDamagePlace.setSelection(3);
            }
        });

        btnImageMiddleLeftTopDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerDamagePlace.setSelection(4);
            }
        });

        btnImageMiddleCenterDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerDamagePlace.setSelection(5);
            }
        });

        btnImageMiddleRightTopDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerDamagePlace.setSelection(6);
            }
        });


        btnImageMiddleLeftBottomDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerDamagePlace.setSelection(7);
            }
        });

        btnImageMiddleRightBottomDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerDamagePlace.setSelection(8);
            }
        });

        btnImageBottomLeftDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerDamagePlace.setSelection(9);
            }
        });

        btnImageBottomTopDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerDamagePlace.setSelection(10);
            }
        });

        btnImageBottomRightDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinnerDamagePlace.setSelection(11);
            }
        });

        spinnerDamagePlace.setAdapter(adapter);
        rg = (RadioGroup) damagePopupView.findViewById(R.id.radioGroup);
        inn = (RadioButton) damagePopupView.findViewById(R.id.inn);
        usz = (RadioButton) damagePopupView.findViewById(R.id.usz);
        por = (RadioButton) damagePopupView.findViewById(R.id.por);
        wgn = (RadioButton) damagePopupView.findViewById(R.id.wgn);
        txtDamageInfo = (TextView) damagePopupView.findViewById(R.id.textView48);

        dialogBuilder.setView(damagePopupView);
        dialog = dialogBuilder.create();
        dialog.show();
        // Each type button unchecks the other three by hand, stores its SzkodaItem value in
        // radioValue and recolours the current highlight. The highlight therefore always shows the
        // type that save will record.
        wgn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inn.setChecked(false);
                usz.setChecked(false);
                por.setChecked(false);
                radioValue = VCControl.SzkodaItem.Wgniecenie_2.value;
                actualBtn.setBackgroundResource(VCControl.SzkodaItem.Wgniecenie_2.color);
            }
        });

        usz.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inn.setChecked(false);
                por.setChecked(false);
                wgn.setChecked(false);
                radioValue = VCControl.SzkodaItem.Uszkodzenie_3.value;
                actualBtn.setBackgroundResource(VCControl.SzkodaItem.Uszkodzenie_3.color);
            }
        });

        por.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inn.setChecked(false);
                usz.setChecked(false);
                wgn.setChecked(false);
                radioValue = VCControl.SzkodaItem.Porysowanie_4.value;
                actualBtn.setBackgroundResource(VCControl.SzkodaItem.Porysowanie_4.color);
            }
        });

        inn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                usz.setChecked(false);
                por.setChecked(false);
                wgn.setChecked(false);
                radioValue = VCControl.SzkodaItem.Inne_1.value;
                actualBtn.setBackgroundResource(VCControl.SzkodaItem.Inne_1.color);
            }
        });


        // Records one damage. It colours the main form's location button, adds a row to damageTab
        // and an entry to carDamage, then reopens a new popup for the next entry.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String damageType = "";
                String damagePlace = "";
                int cin_lcin_1_id = 0;

                // The place is found from which popup button is current, not from the spinner.
                // Each button maps to one elementy index and one Place id, so TopTop gives
                // elementy.get(1) and Place_1002.
                if (actualBtn == btnImageTopLeftDetails) {
                    damagePlace = elementy.get(0);
                    cin_lcin_1_id = VCControl.LovCarInspection_Type_1_Place.Place_1001.value;
                }
                else if (actualBtn == btnImageTopTopDetails) {
                    damagePlace = elementy.get(1);
                    cin_lcin_1_id = VCControl.LovCarInspection_Type_1_Place.Place_1002.value;
                }
                else if (actualBtn == btnImageTopRightDetails) {
                    damagePlace = elementy.get(2);
                    cin_lcin_1_id = VCControl.LovCarInspection_Type_1_Place.Place_1003.value;
                }
                else if (actualBtn == btnImageTopBottomDetails) {
                    damagePlace = elementy.get(3);
                    cin_lcin_1_id = VCControl.LovCarInspection_Type_1_Place.Place_1004.value;
                }
                else if (actualBtn == btnImageMiddleLeftTopDetails) {
                    damagePlace = elementy.get(4);
                    cin_lcin_1_id = VCControl.LovCarInspection_Type_1_Place.Place_1005.value;
                }
                else if (actualBtn == btnImageMiddleCenterDetails) {
                    damagePlace = elementy.get(5);
                    cin_lcin_1_id = VCControl.LovCarInspection_Type_1_Place.Place_1006.value;
                }
                else if (actualBtn == btnImageMiddleRightTopDetails) {
                    damagePlace = elementy.get(6);
                    cin_lcin_1_id = VCControl.LovCarInspection_Type_1_Place.Place_1007.value;
                }
                else if (actualBtn == btnImageMiddleLeftBottomDetails) {
                    damagePlace = elementy.get(7);
                    cin_lcin_1_id = VCControl.LovCarInspection_Type_1_Place.Place_1008.value;
                }
                else if (actualBtn == btnImageMiddleRightBottomDetails) {
                    damagePlace = elementy.get(8);
                    cin_lcin_1_id = VCControl.LovCarInspection_Type_1_Place.Place_1009.value;
                }
                else if (actualBtn == btnImageBottomLeftDetails) {
                    damagePlace = elementy.get(9);
                    cin_lcin_1_id = VCControl.LovCarInspection_Type_1_Place.Place_1010.value;
                }
                else if (actualBtn == btnImageBottomTopDetails) {
                    damagePlace = elementy.get(10);
                    cin_lcin_1_id = VCControl.LovCarInspection_Type_1_Place.Place_1011.value;
                }
                else if (actualBtn == btnImageBottomRightDetails) {
                    damagePlace = elementy.get(11);
                    cin_lcin_1_id = VCControl.LovCarInspection_Type_1_Place.Place_1012.value;
                }
                else if (actualBtn == btnImageBottomBottomDetails) {
                    damagePlace = elementy.get(12);
                    cin_lcin_1_id = VCControl.LovCarInspection_Type_1_Place.Place_1013.value;
                }
                else if (actualBtn == btnImageMiddleTopDetails) {
                    damagePlace = elementy.get(13);
                    cin_lcin_1_id = VCControl.LovCarInspection_Type_1_Place.Place_1014.value;
                }

                // The main-form button takes the colour of the latest saved type. A second save at
                // the same place replaces the colour, but each save keeps its own row. The label
                // strings chosen here appear in the row's second cell.
                if (radioValue == VCControl.SzkodaItem.Wgniecenie_2.value) {
                    actualBtnMain.setBackgroundResource(VCControl.SzkodaItem.Wgniecenie_2.color);
                    damageType = "Wgnieciony";
                }
                else if (radioValue == VCControl.SzkodaItem.Porysowanie_4.value) {
                    actualBtnMain.setBackgroundResource( VCControl.SzkodaItem.Porysowanie_4.color);
                    damageType = "Porysowany";
                }
                else if (radioValue == VCControl.SzkodaItem.Uszkodzenie_3.value) {
                    actualBtnMain.setBackgroundResource(VCControl.SzkodaItem.Uszkodzenie_3.color);
                    damageType = "Uszkodzony";
                }
                else {
                    actualBtnMain.setBackgroundResource(VCControl.SzkodaItem.Inne_1.color);
                    damageType = "Inne(opis)";
                }

                final int sdk = android.os.Build.VERSION.SDK_INT;
                // Width 0 and height MATCH_PARENT make the TableRow share the width among the
                // cells.
                TableRow.LayoutParams cellParams= new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT);

                // A row of four cells: the place, the type, the description from txtDamageInfo,
                // and a delete control.
                final TableRow row1 =new TableRow(CarHisEvent.this);
                TextView tvCell1 = new TextView(CarHisEvent.this);
                TextView tvCell2 = new TextView(CarHisEvent.this);
                TextView tvCell3 = new TextView(CarHisEvent.this);
                TextView tvCell4 = new TextView(CarHisEvent.this);


                // setBackground exists from JELLY_BEAN on; older versions use
                // setBackgroundDrawable for the same cell background.
                if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
                    tvCell1.setBackgroundDrawable(ContextCompat.getDrawable(CarHisEvent.this,R.drawable.cellcontent));
                    tvCell2.setBackgroundDrawable(ContextCompat.getDrawable(CarHisEvent.this,R.drawable.cellcontent));
                    tvCell3.setBackgroundDrawable(ContextCompat.getDrawable(CarHisEvent.this,R.drawable.cellcontent));
                    tvCell4.setBackgroundDrawable(ContextCompat.getDrawable(CarHisEvent.this,R.drawable.cellcontent));
                } else {
                    tvCell1.setBackground(ContextCompat.getDrawable(CarHisEvent.this,R.drawable.cellcontent));
                    tvCell2.setBackground(ContextCompat.getDrawable(CarHisEvent.this,R.drawable.cellcontent));
                    tvCell3.setBackground(ContextCompat.getDrawable(CarHisEvent.this,R.drawable.cellcontent));
                    tvCell4.setBackground(ContextCompat.getDrawable(CarHisEvent.this,R.drawable.cellcontent));
                }
                {
                    // Looks up the platform's ic_menu_delete by name. The fourth cell shows that
                    // resource as its left drawable, which makes the cell the row's delete
                    // control.
                    String mDrawableName = "android:drawable/ic_menu_delete";
                    int resID = getResources().getIdentifier(mDrawableName, null, getPackageName());
                    Drawable dra = null;
                        // The context's getDrawable(int) needs LOLLIPOP; earlier versions go
                        // through ContextCompat.
                        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP)
                            dra = getDrawable(resID);
                    else if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)
                        dra =  ContextCompat.getDrawable(getApplicationContext(), resID);
                    Drawable wrappedDrawable = DrawableCompat.wrap(dra);
                    DrawableCompat.setTint(wrappedDrawable, ContextCompat.getColor(getBaseContext(), R.color.colorAlarm));
                    tvCell4.setCompoundDrawablesWithIntrinsicBounds(resID,0,0,0);
                }

                tvCell1.setText(damagePlace);
                tvCell2.setText(damageType);
                tvCell3.setText(txtDamageInfo.getText().toString());
                tvCell1.setGravity(Gravity.CENTER);
                tvCell2.setGravity(Gravity.CENTER);
                tvCell3.setGravity(Gravity.CENTER);
                tvCell4.setGravity(Gravity.CENTER);
                tvCell1.setTextSize(15);
                tvCell2.setTextSize(15);
                tvCell3.setTextSize(15);
                tvCell4.setTextSize(15);
                tvCell1.setLayoutParams(cellParams);
                tvCell2.setLayoutParams(cellParams);
                tvCell3.setLayoutParams(cellParams);
                tvCell4.setLayoutParams(cellParams);
                tvCell1.setPadding(10, 10, 10, 10);
                tvCell2.setPadding(10, 10, 10, 10);
                tvCell3.setPadding(10, 10, 10, 10);
                tvCell4.setPadding(30, 10, 10, 10);
                row1.addView(tvCell1);
                row1.addView(tvCell2);
                row1.addView(tvCell3);
                row1.addView(tvCell4);

                // The entry sent to the server: the place id, the SzkodaItem value and the
                // description text as it was at save time.
                CarInspectionView civ = new CarInspectionView(cin_lcin_1_id,
                        radioValue,
                        txtDamageInfo.getText().toString());

                carDamage.add(civ);

                // keep a reference to the current main button for the delete listener below
                final Button imageMainTabFinal = actualBtnMain;
                // Delete undoes this one save. It removes the row, sets the main button captured
                // above back to the Brak_0 colour, and removes the first carDamage element equal
                // to civ. checkTable then hides the table if no damage row is left.
                tvCell4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        damageTab.removeView(row1);
                        imageMainTabFinal.setBackgroundResource(VCControl.SzkodaItem.Brak_0.color);
                        carDamage.remove(civ);
                        checkTable();
                    }
                });

                // The row is added before checkTable runs, so the table becomes visible after the
                // first save. The popup is then replaced by a fresh one, reset to the default type
                // and place, ready for the next damage.
                damageTab.addView(row1);
                checkTable();
                dialog.dismiss();
                createNewDialog();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the popup; damages already saved stay recorded.
                dialog.dismiss();
            }
        });
    }


    /**
     * The first child is the header row, so the table hides when it holds no damage row.
     */
    public void checkTable() {
        // With the header and two damage rows, getChildCount is 3, so a is 2 and the table shows.
        // After both rows are deleted, a is 0 and the table is hidden.
        int a = damageTab.getChildCount()-1;
        if (a == 0) {
            damageTab.setVisibility(View.GONE);
        } else {
            damageTab.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Creates an empty file for the camera to write to. The name is JPEG_, a 15-character
     * yyyyMMdd_HHmmss stamp and an underscore, then the unique part createTempFile adds, then
     * .jpg. The public DCIM directory is tried first, and Pictures only if that call throws. The
     * file is kept in mFile, and its path with a file: prefix in mCurrentPhotoPath.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir;
        try {
            storageDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DCIM);
        }
        catch (Exception exGen)
        {
            storageDir = Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_PICTURES);
        }
        mFile = File.createTempFile(
                imageFileName,  /* prefix */
                ".jpg",         /* suffix */
                storageDir      /* directory */
        );
        mCurrentPhotoPath = "file:" + mFile.getAbsolutePath();
        return mFile;
    }

    /**
     * Loads the chosen car from the RetrieveCar endpoint in the background and stores it in the
     * static carInfo. onPostExecute hands the result text to GetCarInfoCompleted on the UI thread.
     */
    public class Async extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            String message = "";
            try {
                // With no car chosen, it returns before touching carInfo, so a car loaded earlier
                // stays in place.
                if (CarChosenID == 0) return "ERROR - brak pojazdu";
                carInfo = null;
                DefaultHttpClient httpClient = new DefaultHttpClient();
                // The URL repeats the action name, so RetrieveCar posts to Global.WebAPIURL
                // followed by RetrieveCar/RetrieveCar. The body holds only the id, for example
                // {"ci_id":42}.
                HttpPost httpPost = new HttpPost(Global.WebAPIURL + strings[0] + "/" + strings[0]);
                String json = "{\"ci_id\":"+ CarChosenID + "}";
                StringEntity input = new StringEntity(json);
                input.setContentType("application/json");
                httpPost.setEntity(input);
                HttpResponse response = httpClient.execute(httpPost);
                InputStream inStream = response.getEntity().getContent();
                message = Global.ConvertStreamToString(inStream);
                // The reply is a JSON string that holds JSON. Removing every backslash and then
                // the first and last character unwraps it: "{\"ci_id\":5}" becomes "{"ci_id":5}"
                // and then {"ci_id":5}. substring needs at least two characters; a shorter reply
                // throws, and the exception text becomes the message.
                message = message.replace("\\","");
                message = message.substring(1,message.length()-1);
                httpClient.getConnectionManager().shutdown();

                Gson gson = new Gson();
                // On any failure carInfo stays null, and message holds the partial reply or the
                // error.
                carInfo = gson.fromJson(message, CarInfo.class);

            } catch (Exception ex) {
                // On any exception carInfo stays null, so GetCarInfoCompleted shows this text and
                // hides the details.
                message = "ERROR: " + ex.getMessage();
            }
            return message;
        }

        @Override
        protected void onPostExecute(String result) {
                // Skipped when no car is chosen, so the form keeps its current state.
                if (CarChosenID == 0) return;
                CarHisEvent.this.GetCarInfoCompleted(result);
        }
    }

    /**
     * Sends the handover or inspection together with the damages collected in carDamage. It otherwise
     * matches AsyncInsert. Inside doInBackground, the views are read from a background thread.
     */
    public class AsyncInsertWithInspection extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A non-cancelable progress dialog blocks the form while the request runs;
            // onPostExecute dismisses it.
            progDailog = new ProgressDialog(CarHisEvent.this);
            progDailog.setMessage("Proszę czekać...");
            progDailog.setIndeterminate(false);
            progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDailog.setCancelable(false);
            progDailog.show();
        }

        @Override
        protected void onPostExecute(String s) {
            progDailog.dismiss();

            // GetInsertCompleted decides by the static insertResultMessage that doInBackground
            // set, not by s.
            CarHisEvent.this.GetInsertCompleted(s);
        }

        @Override
        protected String doInBackground(String... strings) {
            String message = "";
            try {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                // Posts to the action name twice over: as btnOK starts it, the path is
                // InsertCarHisSignature/InsertCarHisSignature.
                HttpPost httpPost = new HttpPost(Global.WebAPIURL + strings[0] + "/" + strings[0]);
                EditText licznik = (EditText) findViewById(R.id.txtLicznik);
                EditText stanBaku = (EditText) findViewById(R.id.txtStanBaku);
                EditText iloscKluczy = (EditText) findViewById(R.id.txtIloscKluczy);
                EditText uwagi = (EditText) findViewById(R.id.txtUwagi);
                EditText us = (EditText) findViewById(R.id.txtUs);
                // The event type and user follow the car's status. Wolny gives Wydanie, with the
                // user from the tag, which btnOK has required. Wydany gives Zdanie and leaves usID
                // at -1. DoOgledzin gives Ogledziny, with the tag's user only if one was picked.
                // Any other status leaves both values at -1.
                int eventCid = -1;
                int usID = -1;
                if (carInfo.ci_status_event_cid == CarInfo.CarStatusEvent.Wolny.value) {
                    eventCid = CarHis.CarHisEvent.Wydanie.value;
                    usID = (int) us.getTag();
                }
                if (carInfo.ci_status_event_cid == CarInfo.CarStatusEvent.Wydany.value)
                    eventCid = CarHis.CarHisEvent.Zdanie.value;
                if (carInfo.ci_status_event_cid == CarInfo.CarStatusEvent.DoOgledzin.value) {
                    eventCid = CarHis.CarHisEvent.Ogledziny.value;
                    if (us.getTag() != null) usID = (int) us.getTag();
                }
                // Keys and fuel are parsed only outside inspections; inspections send 0 for both.
                // The counter is always parsed, and a parse failure lands in the catch below.
                int iloscKluczyValue = 0;
                int stanBakuValue = 0;
                if (carInfo.ci_status_event_cid != CarInfo.CarStatusEvent.DoOgledzin.value) {
                    iloscKluczyValue = Integer.parseInt(iloscKluczy.getText().toString());
                    stanBakuValue = Integer.parseInt(stanBaku.getText().toString());
                }
                // Argument order: car id, counter, keys, fuel, event type, user id, login, config
                // version, event date, remarks, four photos, user signature, admin signature and
                // the damage list.
                CarHisSignatureWithInspection item = new CarHisSignatureWithInspection(
                        CarChosenID,
                        Integer.parseInt(licznik.getText().toString()),
                        iloscKluczyValue,
                        stanBakuValue,
                        eventCid,
                        usID,
                        Global.login,
                        ConfigVersion.getVersion().value,
                        calendar.getTime(),
                        uwagi.getText().toString(),
                        G.GetJSONImage((ImageView) findViewById(R.id.mImageView)),
                        G.GetJSONImage((ImageView) findViewById(R.id.mImageView2)),
                        G.GetJSONImage((ImageView) findViewById(R.id.mImageView3)),
                        G.GetJSONImage((ImageView) findViewById(R.id.mImageView4)),
                        G.GetJSONImage((ImageView) findViewById(R.id.imgSignature)),
                        G.GetJSONBitmap(adminSignatureBitmap),
                        carDamage

                );
                String json;
                // Serialised with Gson and sent as UTF-8, with a matching charset in the content
                // type, so non-ASCII text in remarks and damage descriptions is encoded as UTF-8.
                json = new Gson().toJson(item);
                StringEntity input = new StringEntity(json, HTTP.UTF_8);
                input.setContentType("application/json; charset=utf-8");
                httpPost.setEntity(input);
                HttpResponse response = httpClient.execute(httpPost);
                InputStream inStream = response.getEntity().getContent();
                message = Global.ConvertStreamToString(inStream);
                // Same unwrapping as in Async. An empty reply leaves insertResultMessage empty,
                // which GetInsertCompleted treats as success; any other text is shown as the
                // error.
                message = message.replace("\\", "");
                message = message.substring(1, message.length() - 1);
                httpClient.getConnectionManager().shutdown();
                insertResultMessage = message;

            } catch (Exception ex) {
                // Some exceptions carry no message, so toString is used instead. It keeps the text
                // non-empty, so the result never counts as success.
                insertResultMessage = ex.getMessage() != null ? ex.getMessage() : ex.toString();
            }
            // The returned text does not decide the outcome; after an exception it may still be
            // empty.
            return message;
        }

    }

    /**
     * Same request as AsyncInsertWithInspection, but with an empty damage list.
     */
    public class AsyncInsert extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progDailog = new ProgressDialog(CarHisEvent.this);
            progDailog.setMessage("Proszę czekać...");
            progDailog.setIndeterminate(false);
            progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDailog.setCancelable(false);
            progDailog.show();
        }

        @Override
        protected void onPostExecute(String s) {
            progDailog.dismiss();

            CarHisEvent.this.GetInsertCompleted(s);
        }

        @Override
        protected String doInBackground(String... strings) {

            String message = "";
            try {
                // Reads the form and the car status before the HTTP client is created; the rest of
                // the request matches AsyncInsertWithInspection step for step.
                EditText licznik = (EditText) findViewById(R.id.txtLicznik);
                EditText stanBaku = (EditText) findViewById(R.id.txtStanBaku);
                EditText iloscKluczy = (EditText) findViewById(R.id.txtIloscKluczy);
                EditText uwagi = (EditText) findViewById(R.id.txtUwagi);
                EditText us = (EditText) findViewById(R.id.txtUs);
                int eventCid = -1;
                int usID = -1;
                if (carInfo.ci_status_event_cid == CarInfo.CarStatusEvent.Wolny.value) {
                    eventCid = CarHis.CarHisEvent.Wydanie.value;
                    usID = (int) us.getTag();
                }
                if (carInfo.ci_status_event_cid == CarInfo.CarStatusEvent.Wydany.value)
                    eventCid = CarHis.CarHisEvent.Zdanie.value;
                if (carInfo.ci_status_event_cid == CarInfo.CarStatusEvent.DoOgledzin.value) {
                    eventCid = CarHis.CarHisEvent.Ogledziny.value;
                    if (us.getTag() != null) usID = (int) us.getTag();
                }
                int iloscKluczyValue = 0;
                int stanBakuValue = 0;
                if (carInfo.ci_status_event_cid != CarInfo.CarStatusEvent.DoOgledzin.value) {
                    iloscKluczyValue = Integer.parseInt(iloscKluczy.getText().toString());
                    stanBakuValue = Integer.parseInt(stanBaku.getText().toString());
                }
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(Global.WebAPIURL + strings[0] + "/" + strings[0]);
                ArrayList<CarInspectionView> empty = new ArrayList<>();
                CarHisSignatureWithInspection item = new CarHisSignatureWithInspection(
                        CarChosenID,
                        Integer.parseInt(licznik.getText().toString()),
                        iloscKluczyValue,
                        stanBakuValue,
                        eventCid,
                        usID,
                        Global.login,
                        ConfigVersion.getVersion().value,
                        calendar.getTime(),
                        uwagi.getText().toString(),
                        G.GetJSONImage((ImageView) findViewById(R.id.mImageView)),
                        G.GetJSONImage((ImageView) findViewById(R.id.mImageView2)),
                        G.GetJSONImage((ImageView) findViewById(R.id.mImageView3)),
                        G.GetJSONImage((ImageView) findViewById(R.id.mImageView4)),
                        G.GetJSONImage((ImageView) findViewById(R.id.imgSignature)),
                        G.GetJSONBitmap(adminSignatureBitmap),
                        empty

                );
                String json;
                json = new Gson().toJson(item);
                StringEntity input = new StringEntity(json, HTTP.UTF_8);
                input.setContentType("application/json; charset=utf-8");
                httpPost.setEntity(input);
                HttpResponse response = httpClient.execute(httpPost);
                InputStream inStream = response.getEntity().getContent();
                message = Global.ConvertStreamToString(inStream);
                message = message.replace("\\", "");
                message = message.substring(1, message.length() - 1);
                httpClient.getConnectionManager().shutdown();
                insertResultMessage = message;

            } catch (Exception ex) {
                insertResultMessage = ex.getMessage() != null ? ex.getMessage() : ex.toString();
            }
            return message;
        }
    }

    /**
     * Starts a new Async for each call. A failure to start it shows its message as a toast and
     * leaves the form unchanged.
     */
    private void GetCarInfo() {
        try {
            new Async().execute("RetrieveCar");
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Opens at the date held in calendar; the chosen date comes back through onDateSet.
     */
    public void showDatePickerDialog(){
        new DatePickerDialog(CarHisEvent.this, CarHisEvent.this,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
        EditText et = (EditText) findViewById(R.id.etData);
        // DatePicker months are 0-based like Calendar's, so the month goes in unchanged. The hour
        // and minute already set stay as they are.
        calendar.set(year, month, dayOfMonth);

        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy");
        et.setText(dateFormat.format(calendar.getTime()));
    }

    public void showTimePickerDialog(){
        // The last argument gives a 24-hour picker, matching the HH:mm field.
        new TimePickerDialog(CarHisEvent.this, CarHisEvent.this,
                calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),true).show();
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        EditText et2 = (EditText) findViewById(R.id.etTime);
        // Only the hour and minute change, so picking 18:30 shows 18:30. The date and the seconds
        // taken in onCreate stay.
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        DateFormat timeFormat = new SimpleDateFormat("HH:mm");
        et2.setText(timeFormat.format(calendar.getTime()));
    }

    /**
     * Fills the form from carInfo and shows or hides the details according to the car's status. A
     * null carInfo means the chosen car did not load: the reply or error text is shown instead and
     * the details are hidden.
     */
    public void GetCarInfoCompleted(String result) {
        if (carInfo == null) {
            Toast.makeText(this, result, Toast.LENGTH_LONG).show();
            ShowHideDetails(View.GONE);
            return;
        }
        // The car field and the four detail labels are refilled every time a car loads.
        e = (EditText) findViewById(R.id.editTxtCar);
        e.setText(carInfo.ci_num_rej);
        t = (TextView) findViewById(R.id.lblCK);
        t.setText(carInfo.ci_ck);
        t = (TextView) findViewById(R.id.lblKK);
        t.setText(carInfo.ci_kk);
        t = (TextView) findViewById(R.id.lblRegion);
        t.setText(carInfo.ci_region);
        t = (TextView) findViewById(R.id.lblFirma);
        t.setText(carInfo.ci_com_name);
        if (!IsCarHisEvent()) {
            EditText ett = (EditText) findViewById(R.id.txtLicznik);
            // In inspection mode the counter is prefilled with the car's current mileage when a
            // car has just been chosen or a save has cleared the form; a typed value is kept.
            if (ett.getText().length() == 0)
                ett.setText(carInfo.ci_przebieg);
        }
        t = (TextView) findViewById(R.id.lblZdanieWydanie);

        // Wolny: the car can be handed out, so the user chooser is shown; in handover mode the
        // label names that event.
        if (carInfo.ci_status_event_cid == CarInfo.CarStatusEvent.Wolny.value) {
            if (IsCarHisEvent())
                t.setText(getString(R.string.FORM_11_CARHIS_WYDANIE_LABEL));
            ShowHideDetails(View.VISIBLE);
            Button b = (Button) findViewById(R.id.btnUsChoose);
            b.setVisibility(View.VISIBLE);
        }
        else if (carInfo.ci_status_event_cid == CarInfo.CarStatusEvent.Wydany.value) {
            if (IsCarHisEvent())
                t.setText(getString(R.string.FORM_11_CARHIS_ZDANIE_LABEL));
            ShowHideDetails(View.VISIBLE);
            Button b = (Button) findViewById(R.id.btnUsChoose);
            // Handover mode takes the user from the car and hides the chooser. Only the text is
            // set; the tag keeps whatever it held.
            if (IsCarHisEvent()) {
                b.setVisibility(View.GONE);
                e = (EditText)findViewById(R.id.txtUs);
                e.setText(carInfo.ci_us_surname_name);
            }
            else {
                // Inspection mode lets the user change. The car's user replaces the text on a
                // plain reload, with neither flag set, or right after a new car. Right after a
                // user pick, only changeUs is set, and the picked name stays.
                b.setVisibility(View.VISIBLE);
                if (!changeUsCar  && !changeUs)
                {
                    e = (EditText)findViewById(R.id.txtUs);
                    e.setText(carInfo.ci_us_surname_name);
                }
                if (changeUsCar) {
                    e = (EditText)findViewById(R.id.txtUs);
                    e.setText(carInfo.ci_us_surname_name);
                    changeUsCar = false;
                }
                changeUs = false;
            }
        }
        else {
            // Any other status hides the details, and with them btnOK; handover mode names the
            // status in the label. A status that matches none of the five listed leaves the part
            // in parentheses empty.
            ShowHideDetails(View.GONE);
            if (IsCarHisEvent()) {
                String s = "";

                if (carInfo.ci_status_event_cid == CarInfo.CarStatusEvent.Magazyn.value) s = "(Magazyn)";
                if (carInfo.ci_status_event_cid == CarInfo.CarStatusEvent.NieDotyczy.value) s = "(Nie Dotyczy)";
                if (carInfo.ci_status_event_cid == CarInfo.CarStatusEvent.WydanyDyspozycyjny.value) s = "(Wydany Dyspozycyjny)";
                if (carInfo.ci_status_event_cid == CarInfo.CarStatusEvent.WydanyFirmaZewnetrzna.value) s = "(Wydany Firma Zewnetrzna)";
                if (carInfo.ci_status_event_cid == CarInfo.CarStatusEvent.WydanyTesowanieWynajem.value) s = "(Wydany Testowanie Wynajem)";
                t.setText("Nieprawidłowy status pojazdu " + s);
            }
        }
        // Inspection mode always ends with status DoOgledzin on the local carInfo, whatever the
        // server sent, so btnOK skips keys and fuel and the insert sends an Ogledziny event. It
        // runs after the branches above, so they still see the real status.
        if (!IsCarHisEvent()) {
            carInfo.ci_status_event_cid = CarInfo.CarStatusEvent.DoOgledzin.value;
            t.setText(getString(R.string.FORM_13_OGL_CAR_OGL_LABEL));
        }
    }

    /**
     * Shows or hides, as one unit, the parts of the form that need a loaded car of a suitable
     * status: the car table, the status label, the user row, date and time, the photos and btnOK.
     * onCreate hides them, GetCarInfoCompleted shows or hides them by status, and
     * GetInsertCompleted hides them again until the reload finishes.
     */
    private void ShowHideDetails(int showHide) {
        table = (TableLayout)findViewById(R.id.tableCar);
        table.setVisibility(showHide);
        t = (TextView)findViewById(R.id.lblZdanieWydanie);
        t.setVisibility(showHide);

        t = (TextView)findViewById(R.id.lblUs);
        t.setVisibility(showHide);
        e = (EditText)findViewById(R.id.txtUs);
        e.setVisibility(showHide);
        Button b = (Button)findViewById(R.id.btnUsChoose);
        b.setVisibility(showHide);

        LinearLayout ll = (LinearLayout)findViewById(R.id.linearLayout1);
        ll.setVisibility(showHide);

        ll = (LinearLayout)findViewById(R.id.linearLayout5);
        ll.setVisibility(showHide);

        findViewById(R.id.viewLine).setVisibility(showHide);

        e = (EditText)findViewById(R.id.etData);
        e.setVisibility(showHide);

        t = (TextView)findViewById(R.id.tvData);
        t.setVisibility(showHide);

        b = (Button)findViewById(R.id.btnData);
        b.setVisibility(showHide);

        e = (EditText)findViewById(R.id.etTime);
        e.setVisibility(showHide);

        t = (TextView)findViewById(R.id.tvTime);
        t.setVisibility(showHide);

        b = (Button)findViewById(R.id.btnTime);
        b.setVisibility(showHide);

        // linearLayout2 and linearLayout4 follow showHide only in handover mode; in inspection
        // mode they are always hidden.
        if (IsCarHisEvent()) {
            ll = (LinearLayout)findViewById(R.id.linearLayout2);
            ll.setVisibility(showHide);

            ll = (LinearLayout)findViewById(R.id.linearLayout4);
            ll.setVisibility(showHide);
        }
        else {
            ll = (LinearLayout)findViewById(R.id.linearLayout2);
            ll.setVisibility(View.GONE);

            ll = (LinearLayout)findViewById(R.id.linearLayout4);
            ll.setVisibility(View.GONE);
        }

        // Inspection mode always hides both signature buttons and images. Handover mode leaves
        // them as the layout and earlier calls set them.
        if (!IsCarHisEvent()) {
            b = (Button) findViewById(R.id.btnOpenSignature);
            b.setVisibility(View.GONE);
            ImageView img = (ImageView)findViewById(R.id.imgSignature);
            img.setVisibility(View.GONE);
            b = (Button) findViewById(R.id.btnAdminSignature);
            b.setVisibility(View.GONE);
            img = (ImageView)findViewById(R.id.imgAdminSignature);
            img.setVisibility(View.GONE);
        }

        b = (Button)findViewById(R.id.btnOK);
        b.setVisibility(showHide);

        Image = (ImageView) findViewById(R.id.mImageView);
        Image.setVisibility(showHide);
        Image2 = (ImageView) findViewById(R.id.mImageView2);
        Image2.setVisibility(showHide);
        Image3 = (ImageView) findViewById(R.id.mImageView3);
        Image3.setVisibility(showHide);
        Image4 = (ImageView) findViewById(R.id.mImageView4);
        Image4.setVisibility(showHide);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful camera result is handled; a cancelled one leaves the photo slots as
        // they are.
        if (requestCode == REQUEST_IMAGE_CAPTURE && resultCode == RESULT_OK) {
            // The photo goes into the first empty slot. After G.setPic, the bitmap is read back
            // from the ImageView's drawable, which must be a BitmapDrawable, so onResume can show
            // it again. With all four slots full, the new photo is not loaded and a toast says so.
            if (Bitmap1 == null) {
                Image = (ImageView) findViewById(R.id.mImageView);
                G.setPic(Image, mFile.getAbsolutePath());
                Bitmap1 = ((BitmapDrawable) Image.getDrawable()).getBitmap();
            }
            else if (Bitmap2 == null) {
                Image = (ImageView) findViewById(R.id.mImageView2);
                G.setPic(Image, mFile.getAbsolutePath());
                Bitmap2 = ((BitmapDrawable) Image.getDrawable()).getBitmap();
            }
            else if (Bitmap3 == null) {
                Image = (ImageView) findViewById(R.id.mImageView3);
                G.setPic(Image, mFile.getAbsolutePath());
                Bitmap3 = ((BitmapDrawable) Image.getDrawable()).getBitmap();
            }
            else if (Bitmap4 == null) {
                Image = (ImageView) findViewById(R.id.mImageView4);
                G.setPic(Image, mFile.getAbsolutePath());
                Bitmap4 = ((BitmapDrawable) Image.getDrawable()).getBitmap();
            }
            else {
                Toast.makeText(this, "Maksymalnie mogą być 4 zdjęcia", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * An empty insertResultMessage means the server accepted the event; anything else is the
     * reason it failed.
     */
    public void GetInsertCompleted(String result) {
        if (insertResultMessage.equalsIgnoreCase("")) {
            // The dialog only informs the user; its OK button does nothing else.
            android.app.AlertDialog.Builder dlgAlert  = new android.app.AlertDialog.Builder(this);
            dlgAlert.setMessage("Operacja została wykonana poprawnie");
            dlgAlert.setTitle("Informacja");
            dlgAlert.setPositiveButton("OK", null);
            dlgAlert.setCancelable(true);
            dlgAlert.setPositiveButton("Ok",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    });
            dlgAlert.create().show();

            // After success the same car is reloaded. CarChosenID is set to the car just sent; the
            // form, photos, signatures, damages and all 14 main location buttons are reset; and
            // GetCarInfo fetches the car again, so the form reappears for its new status.
            CarChosenID = carInfo.ci_id;
            ClearAll();
            ShowHideDetails(View.GONE);
            carDamage.clear();
            // Keeps child 0, the header row, and removes the rest: with a header and three rows
            // this is removeViews(1, 3).
            damageTab.removeViews(1, damageTab.getChildCount() - 1);
            checkTable();
            btnImageTopLeft.setBackgroundResource(VCControl.SzkodaItem.Brak_0.color);
            btnImageTopRight.setBackgroundResource(VCControl.SzkodaItem.Brak_0.color);
            btnImageTopTop.setBackgroundResource(VCControl.SzkodaItem.Brak_0.color);
            btnImageTopBottom.setBackgroundResource(VCControl.SzkodaItem.Brak_0.color);
            btnImageMiddleLeftTop.setBackgroundResource(VCControl.SzkodaItem.Brak_0.color);
            btnImageMiddleCenter.setBackgroundResource(VCControl.SzkodaItem.Brak_0.color);
            btnImageMiddleRightTop.setBackgroundResource(VCControl.SzkodaItem.Brak_0.color);
            btnImageMiddleLeftBottom.setBackgroundResource(VCControl.SzkodaItem.Brak_0.color);
            btnImageMiddleRightBottom.setBackgroundResource(VCControl.SzkodaItem.Brak_0.color);
            btnImageBottomLeft.setBackgroundResource(VCControl.SzkodaItem.Brak_0.color);
            btnImageBottomTop.setBackgroundResource(VCControl.SzkodaItem.Brak_0.color);
            btnImageBottomRight.setBackgroundResource(VCControl.SzkodaItem.Brak_0.color);
            btnImageBottomBottom.setBackgroundResource(VCControl.SzkodaItem.Brak_0.color);
            btnImageMiddleTop.setBackgroundResource(VCControl.SzkodaItem.Brak_0.color);
            GetCarInfo();
        } else {
            // On failure nothing is cleared, and btnOK is clickable again so the user can retry
            // with the same data.
            btnOK.setClickable(true);
            Toast.makeText(this, insertResultMessage, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Clears the photos, the signatures, the text fields and the user tag, so the next submission
     * starts empty.
     * The tag must be cleared because btnOK checks it for null.
     */
    private void ClearAll() {
        // Nulling the static bitmaps stops onResume from showing them again and frees all four
        // photo slots for onActivityResult.
        Bitmap1 = null;
        Bitmap2 = null;
        Bitmap3 = null;
        Bitmap4 = null;
        signatureBitmap = null;
        adminSignatureBitmap = null;
        t = (TextView)findViewById(R.id.txtCar);
        t.setText("");
        t = (TextView)findViewById(R.id.txtUwagi);
        t.setText("");
        t = (TextView)findViewById(R.id.txtLicznik);
        t.setText("");
        t = (TextView)findViewById(R.id.txtStanBaku);
        t.setText("");
        t = (TextView)findViewById(R.id.txtIloscKluczy);
        t.setText("");
        t = (TextView)findViewById(R.id.txtUs);
        t.setText("");
        t.setTag(null);

        Image = (ImageView) findViewById(R.id.mImageView);
        Image.setImageDrawable(null);
        Image2 = (ImageView) findViewById(R.id.mImageView2);
        Image2.setImageDrawable(null);
        Image3 = (ImageView) findViewById(R.id.mImageView3);
        Image3.setImageDrawable(null);
        Image4 = (ImageView) findViewById(R.id.mImageView4);
        Image4.setImageDrawable(null);
        ((ImageView) findViewById(R.id.imgSignature)).setImageDrawable(null);
        ((ImageView) findViewById(R.id.imgAdminSignature)).setImageDrawable(null);
        // Re-enables btnOK, which was made unclickable when the insert started.
        btnOK.setClickable(true);


    }

    /**
     * Fetches the damage-place list in the background and appends one label per place to elementy.
     * It has no onPostExecute, so the UI thread is not told when it finishes, and a popup opened
     * earlier builds its adapter from the list as it stands.
     */
    public class AsyncDamagePlace extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            String message = "";
            try {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(Global.WebAPIURL + strings[0] + "/" + strings[0]);
                // The body carries the config version and the login, for example
                // {"version":3,"login":"user"}.
                String json = "{";
        /*version*/ json += "\"version\":" + ConfigVersion.getVersion().value + ",";
        /*login*/   json += "\"login\":\"" + Global.login + "\"";
                json += "}";
                StringEntity input = new StringEntity(json);
                input.setContentType("application/json");
                httpPost.setEntity(input);
                HttpResponse response = httpClient.execute(httpPost);
                InputStream inStream = response.getEntity().getContent();
                message = Global.ConvertStreamToString(inStream);
                message = message.replace("\\","");

                // Same unwrapping as in Async: backslashes removed first, then the outer quotes.
                message = message.substring(1,message.length()-1);
                httpClient.getConnectionManager().shutdown();

                Gson gson = new Gson();
                viewDamagePlace = gson.fromJson(message, ViewDamagePlace[].class);

                // Each label is the place name followed by its code in parentheses, so lcin_name
                // Door with lcin_code D1 gives Door (D1). The order of the server's array becomes
                // the spinner order that the save handler indexes by position. A failure anywhere
                // is caught and ignored, so elementy keeps whatever was appended before it.
                for (int i = 0; i < viewDamagePlace.length; i++) {
                    elementy.add(viewDamagePlace[i].lcin_name + " (" + viewDamagePlace[i].lcin_code + ")");
                }
            } catch (Exception ex) {

            }
            return message;
        }
    }
}
