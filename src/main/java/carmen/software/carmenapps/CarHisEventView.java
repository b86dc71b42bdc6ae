/*
 * Shows the saved history records of one car, either handover and return events or inspections,
 * chosen by a boolean intent extra. Each onResume starts Async, which posts the car id to the web
 * API and parses the reply into carHises. Its onPostExecute fills the detail fields through
 * GetCarInfoCompleted and then loads the photos and inspection entries of the chosen record. Those
 * come from the record's cached arrays or from AsyncImages and AsyncInspection. The previous and
 * next buttons move CarHisChosenIndex and repeat the same three steps, and static fields carry the
 * chosen car and decoded photos.
 */
package carmen.software.carmenapps;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class CarHisEventView extends AppCompatActivity {

    /**
     * Id of the car whose records are requested; 0 makes Async return before any request and makes
     * its onPostExecute skip the display.
     */
    public static int CarChosenID = 0;
    /**
     * Text copied into the car field each time GetCarInfoCompleted runs.
     */
    public static String CarChosenNumRej = "";
    /**
     * Index into carHises of the record on screen; it is static, so it outlives the screen, and
     * is reset to the newest record when the screen is created or a car is chosen.
     */
    public static int CarHisChosenIndex = 0;
    public static Bitmap signatureBitmap = null;
    /**
     * Filled in onCreate from a private file, only in event mode; a failed read leaves the earlier
     * value in place.
     */
    public static Bitmap adminSignatureBitmap = null;
    /**
     * Set to true just before a photo is opened in FullscreenImage.
     */
    public static boolean fullScreenReturn = false;
    /**
     * Set when the car chooser is launched and consumed once by onResume, so the car field's tag
     * is updated only after a return from that chooser.
     */
    public static boolean choseCarInvoked = false;
    /**
     * Reused for each button whose listener is set in onCreate.
     */
    Button button;
    //VC
    Button btnM01, btnM02, btnM03, btnM04, btnM05, btnM06, btnM07, btnM08, btnM09, btnM10;
    /**
     * Fourteen part buttons in all, with the line above; GetInspectionCompleted paints each one
     * the no-damage colour and then colours the button whose number matches an entry's
     * cin_lcin_1_id, from 1001 to 1014.
     */
    Button btnM11, btnM12, btnM13, btnM14;
    /**
     * Its first child is kept as a header row; GetInspectionCompleted removes and rebuilds every
     * row after it.
     */
    TableLayout tableInspection;

    /**
     * Bitmap1 to Bitmap4 hold the decoded photos for the four image views in order and are set to
     * null when that slot has no photo.
     */
    public static Bitmap Bitmap1;
    public static Bitmap Bitmap2;
    public static Bitmap Bitmap3;
    public static Bitmap Bitmap4;

    public static String mCurrentPhotoPath;
    public static File mFile;
    private static final int REQUEST_IMAGE_CAPTURE = 12;

    /**
     * Records of the chosen car, indexed by CarHisChosenIndex; each record caches its own images
     * and inspection arrays once loaded, so revisiting a record needs no new request.
     */
    ViewCarHis[] carHises;

    /**
     * The extra defaults to true, so a screen started without it runs in event mode; false
     * switches titles, request type codes and which detail rows are shown to inspection mode.
     */
    private boolean IsCarHisEvent() {

        return getIntent().getBooleanExtra("IsCarHisEvent", true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_his_event_view);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Starts a new screen at the first record instead of the position left by an earlier
        // screen.
        CarHisChosenIndex = 0;

        btnM01 = (Button) findViewById(R.id.btnM01);
        btnM02 = (Button) findViewById(R.id.btnM02);
        btnM03 = (Button) findViewById(R.id.btnM03);
        btnM04 = (Button) findViewById(R.id.btnM04);
        btnM05 = (Button) findViewById(R.id.btnM05);
        btnM06 = (Button) findViewById(R.id.btnM06);
        btnM07 = (Button) findViewById(R.id.btnM07);
        btnM08 = (Button) findViewById(R.id.btnM08);
        btnM09 = (Button) findViewById(R.id.btnM09);
        btnM10 = (Button) findViewById(R.id.btnM10);
        btnM11 = (Button) findViewById(R.id.btnM11);
        btnM12 = (Button) findViewById(R.id.btnM12);
        btnM13 = (Button) findViewById(R.id.btnM13);
        btnM14 = (Button) findViewById(R.id.btnM14);
        TextView tt = (TextView) findViewById(R.id.lblTitleView);

        // Inspection mode replaces both the heading label and the title; event mode changes only
        // the title here, and the heading is set per record later.
        if (!IsCarHisEvent()) {
            ((TextView) findViewById(R.id.lblZdanieWydanie)).setText("Oględziny pojazdu");
            tt.setText("Przeglądaj oględziny pojazdu");
        } else
            tt.setText("Przeglądaj wydania/zdania pojazdów");


        //Retrieve admin signature from private memory
        if (IsCarHisEvent()) {
            String FILENAME = "CarmenMobileAdminSignature";
            ContextWrapper cw = new ContextWrapper(getApplicationContext());
            // getDir creates the directory when it is absent, so the exists check passes on a
            // fresh install and the read is then attempted.
            File directory = cw.getDir("AdminSignature", Context.MODE_PRIVATE);
            if (directory.exists()) {
                directory.mkdir();

                File mypath = new File(directory, FILENAME);

                // A missing or unreadable file throws and is ignored; decodeStream returns null
                // for data it cannot decode, which also ends up in adminSignatureBitmap.
                try {
                    FileInputStream fis = new FileInputStream(mypath);
                    adminSignatureBitmap = BitmapFactory.decodeStream(fis);
                    fis.close();
                } catch (Exception ign) {

                }
            }
        }

        this.tableInspection = (TableLayout) findViewById(R.id.tableInspection);

        button = (Button) findViewById(R.id.btnCarChoose);
        // The flag is raised before starting the chooser so that onResume, which runs on the way
        // back, knows to copy CarChosenID into the car field's tag.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Global.Vibrate(CarHisEventView.this);
                Intent intent = new Intent("choosecar");
                intent.setClass(CarHisEventView.this, ChooseCarActivity.class);
                CarHisEventView.choseCarInvoked = true;
                startActivity(intent);
            }
        });

        button = (Button) findViewById(R.id.previousBtn);
        // Moves to the next higher index. This button is shown only when the index is below the
        // last one, so the increment stays in range. Photos are hidden first so the old record's
        // pictures do not stay up while the new ones load, then fields, photos and inspection rows
        // are redrawn for the new index.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Global.Vibrate(CarHisEventView.this);
                hideImage();
                CarHisEventView.CarHisChosenIndex++;
                ProgressBar pb = (ProgressBar) findViewById(R.id.progressImage);
                pb.setVisibility(View.VISIBLE);
                GetCarInfoCompleted("");
                GetCurrentCarHisImages();
                GetCurrentCarHisInspections();
            }
        });
        // Moves to the next lower index; shown only when the index is not 0, so it never goes
        // below zero.
        button = (Button) findViewById(R.id.nextBtn);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Global.Vibrate(CarHisEventView.this);
                hideImage();
                CarHisEventView.CarHisChosenIndex--;
                ProgressBar pb = (ProgressBar) findViewById(R.id.progressImage);
                pb.setVisibility(View.VISIBLE);
                GetCarInfoCompleted("");
                GetCurrentCarHisImages();
                GetCurrentCarHisInspections();
            }
        });

        // Details and both navigation buttons stay hidden until Async delivers records.
        ShowHideDetails(View.GONE);
        button = (Button) findViewById(R.id.previousBtn);
        button.setVisibility(View.GONE);
        button = (Button) findViewById(R.id.nextBtn);
        button.setVisibility(View.GONE);

        ImageView img = (ImageView) findViewById(R.id.mImageView);
        // Copies what the view currently draws from its drawing cache into a Bitmap and passes it
        // as a Parcelable extra to FullscreenImage.
        img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CarHisEventView.fullScreenReturn = true;
                ImageView img = (ImageView) CarHisEventView.this.findViewById(R.id.mImageView);
                // Get the image from ImageView
                img.buildDrawingCache();
                Bitmap bitmap = img.getDrawingCache();
                Intent intent = new Intent(CarHisEventView.this, FullscreenImage.class);
                intent.putExtra("BitmapImage", bitmap);
                startActivity(intent);
            }
        });

        // The other three photo views get the same handler, each reading its own view.
        img = (ImageView) findViewById(R.id.mImageView2);
        img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CarHisEventView.fullScreenReturn = true;
                ImageView img = (ImageView) CarHisEventView.this.findViewById(R.id.mImageView2);
                // Get the image from ImageView
                img.buildDrawingCache();
                Bitmap bitmap = img.getDrawingCache();
                Intent intent = new Intent(CarHisEventView.this, FullscreenImage.class);
                intent.putExtra("BitmapImage", bitmap);
                startActivity(intent);
            }
        });

        img = (ImageView) findViewById(R.id.mImageView3);
        img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CarHisEventView.fullScreenReturn = true;
                ImageView img = (ImageView) CarHisEventView.this.findViewById(R.id.mImageView3);
                // Get the image from ImageView
                img.buildDrawingCache();
                Bitmap bitmap = img.getDrawingCache();
                Intent intent = new Intent(CarHisEventView.this, FullscreenImage.class);
                intent.putExtra("BitmapImage", bitmap);
                startActivity(intent);
            }
        });

        img = (ImageView) findViewById(R.id.mImageView4);
        img.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                CarHisEventView.fullScreenReturn = true;
                ImageView img = (ImageView) CarHisEventView.this.findViewById(R.id.mImageView4);
                // Get the image from ImageView
                img.buildDrawingCache();
                Bitmap bitmap = img.getDrawingCache();
                Intent intent = new Intent(CarHisEventView.this, FullscreenImage.class);
                intent.putExtra("BitmapImage", bitmap);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The tag is updated once per return from the chooser; later resumes skip this because the
        // flag was cleared.
        if (choseCarInvoked == true) {
            choseCarInvoked = false;
            EditText t = (EditText) findViewById(R.id.editTxtCar);
            t.setTag(CarChosenID);
        }

        // Every resume reloads the list, including returns from FullscreenImage. CarHisChosenIndex
        // is not reset here, so the reloaded list is shown at the same position.
        ProgressBar pb = (ProgressBar) findViewById(R.id.progressImage);
        pb.setVisibility(View.VISIBLE);
        GetCarInfo();
    }

    /**
     * The result argument is not read. Navigation buttons are hidden first and then shown only
     * where a move is possible. All fields are then filled from carHises[CarHisChosenIndex], and
     * the detail groups are made visible.
     */
    public void GetCarInfoCompleted(String result) {
        EditText e = (EditText) findViewById(R.id.editTxtCar);
        e.setText(CarHisEventView.CarChosenNumRej);

        Button navButton;
        navButton = (Button) findViewById(R.id.previousBtn);
        navButton.setVisibility(View.GONE);

        navButton = (Button) findViewById(R.id.nextBtn);
        navButton.setVisibility(View.GONE);

        // Both a missing and an empty list show the same message and hide the details, the photos
        // and the progress, so the indexed reads below never run on an empty array.
        if (this.carHises == null) {
            Toast.makeText(this, "Brak danych zdarzeń dla tego pojazdu", Toast.LENGTH_LONG).show();
            ShowHideDetails(View.GONE);
            hideImage();
            findViewById(R.id.progressImage).setVisibility(View.GONE);
            return;
        } else if (this.carHises.length == 0) {
            Toast.makeText(this, "Brak danych zdarzeń dla tego pojazdu", Toast.LENGTH_LONG).show();
            ShowHideDetails(View.GONE);
            hideImage();
            findViewById(R.id.progressImage).setVisibility(View.GONE);
            return;
        } else if (this.carHises.length >= 1) {
            // With 3 records, index 0 shows only previous, index 1 shows both, and index 2 shows
            // only next.
            if (CarHisChosenIndex != this.carHises.length - 1) {
                navButton = (Button) findViewById(R.id.previousBtn);
                navButton.setVisibility(View.VISIBLE);
            }
            if (CarHisChosenIndex != 0) {
                navButton = (Button) findViewById(R.id.nextBtn);
                navButton.setVisibility(View.VISIBLE);
            }
        }

        TextView t = (TextView) findViewById(R.id.lblCount);
        // Counts from the end of the array: with 3 records, index 0 shows "3 z 3" and index 2
        // shows "1 z 3".
        t.setText((this.carHises.length - CarHisChosenIndex) + " z " + this.carHises.length);
        t = (TextView) findViewById(R.id.lblCK);
        t.setText(this.carHises[CarHisChosenIndex].ch_ck_name);
        t = (TextView) findViewById(R.id.lblKK);
        t.setText(this.carHises[CarHisChosenIndex].ch_kk_name);
        t = (TextView) findViewById(R.id.lblRegion);
        t.setText(this.carHises[CarHisChosenIndex].ch_reg_name);
        t = (TextView) findViewById(R.id.lblFirma);
        t.setText(this.carHises[CarHisChosenIndex].ch_ci_own_com_name);

        e = (EditText) findViewById(R.id.txtUs);
        e.setText(this.carHises[CarHisChosenIndex].ch_surname_name);
        e = (EditText) findViewById(R.id.txtData);
        e.setText(this.carHises[CarHisChosenIndex].ch_date_string);
        e = (EditText) findViewById(R.id.txtLicznik);
        e.setText(Integer.toString(this.carHises[CarHisChosenIndex].ch_licznik));
        e = (EditText) findViewById(R.id.txtStanBaku);
        // String.format uses the device's default locale, so the decimal separator follows that
        // locale.
        e.setText(String.format("%.2f", this.carHises[CarHisChosenIndex].ch_bak));
        e = (EditText) findViewById(R.id.txtIloscKluczy);
        e.setText(Integer.toString(this.carHises[CarHisChosenIndex].ch_il_kluczy));

        e = (EditText) findViewById(R.id.txtUwagi);
        e.setText(this.carHises[CarHisChosenIndex].ch_info);

        t = (TextView) findViewById(R.id.lblZdanieWydanie);

        // The event code is matched against the two CarHis.CarHisEvent values; any other code is
        // shown with its number, and each of these labels is set only in event mode.
        if (this.carHises[CarHisChosenIndex].ch_event_cid == CarHis.CarHisEvent.Wydanie.value) {
            if (IsCarHisEvent())
                t.setText("WYDANIE");
        } else if (this.carHises[CarHisChosenIndex].ch_event_cid == CarHis.CarHisEvent.Zdanie.value) {
            if (IsCarHisEvent())
                t.setText("ZDANIE");
        } else {
            if (IsCarHisEvent())
                t.setText("Nieprawidłowy typ zdarzenia " + this.carHises[CarHisChosenIndex].ch_event_cid);
        }

        // Inspection mode always ends with this fixed label, whatever the event code was.
        if (!IsCarHisEvent())
            t.setText("Oględziny");

        ShowHideDetails(View.VISIBLE);
    }

    /**
     * Only hides the four views; their drawables and the static bitmaps are kept until
     * GetImagesCompleted sets or clears them.
     */
    private void hideImage() {
        ImageView img = (ImageView) findViewById(R.id.mImageView);
        img.setVisibility(View.GONE);
        img = (ImageView) findViewById(R.id.mImageView2);
        img.setVisibility(View.GONE);
        img = (ImageView) findViewById(R.id.mImageView3);
        img.setVisibility(View.GONE);
        img = (ImageView) findViewById(R.id.mImageView4);
        img.setVisibility(View.GONE);
    }

    /**
     * Applies one visibility to every detail group. In inspection mode linearLayout2 and
     * linearLayout4 are hidden whatever the argument, so calling it with VISIBLE never reveals
     * them there.
     */
    private void ShowHideDetails(int showHide) {
        TableLayout table = (TableLayout) findViewById(R.id.tableCar);
        table.setVisibility(showHide);

        ConstraintLayout cl = (ConstraintLayout) findViewById(R.id.layBtn);
        cl.setVisibility(showHide);

        TextView tv = (TextView) findViewById(R.id.lblZdanieWydanie);
        tv.setVisibility(showHide);
        LinearLayout l = (LinearLayout) findViewById(R.id.linearLayout7);
        l.setVisibility(showHide);
        EditText e = (EditText) findViewById(R.id.txtUs);
        e.setVisibility(showHide);
        l = (LinearLayout) findViewById(R.id.linearLayout1);
        l.setVisibility(showHide);
        l = (LinearLayout) findViewById(R.id.linearLayout5);
        l.setVisibility(showHide);
        l = (LinearLayout) findViewById(R.id.linearLayout6);
        l.setVisibility(showHide);

        if (IsCarHisEvent()) {
            l = (LinearLayout) findViewById(R.id.linearLayout2);
            l.setVisibility(showHide);

            l = (LinearLayout) findViewById(R.id.linearLayout4);
            l.setVisibility(showHide);
        } else {
            l = (LinearLayout) findViewById(R.id.linearLayout2);
            l.setVisibility(View.GONE);

            l = (LinearLayout) findViewById(R.id.linearLayout4);
            l.setVisibility(View.GONE);
        }

        tv = (TextView) findViewById(R.id.lblZdjecia);
        tv.setVisibility(showHide);

        l = (LinearLayout) findViewById(R.id.layUw);
        l.setVisibility(showHide);

    }

    /**
     * The catch covers only starting the task; errors during the request are caught inside
     * doInBackground and returned as its result.
     */
    private void GetCarInfo() {
        try {
            new Async().execute("RetrieveCarHises");
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The result argument is not read. Every part button is reset and every row after the header
     * removed before entries are added, so records with fewer entries leave nothing behind. Each
     * entry adds one row and may recolour one part button; a later entry for the same part
     * overwrites the earlier colour.
     */
    public void GetInspectionCompleted(String result) {
        btnM01.setBackgroundResource(VCControl.SzkodaItem.Brak_0.color);
        btnM02.setBackgroundResource(VCControl.SzkodaItem.Brak_0.color);
        btnM03.setBackgroundResource(VCControl.SzkodaItem.Brak_0.color);
        btnM04.setBackgroundResource(VCControl.SzkodaItem.Brak_0.color);
        btnM05.setBackgroundResource(VCControl.SzkodaItem.Brak_0.color);
        btnM06.setBackgroundResource(VCControl.SzkodaItem.Brak_0.color);
        btnM07.setBackgroundResource(VCControl.SzkodaItem.Brak_0.color);
        btnM08.setBackgroundResource(VCControl.SzkodaItem.Brak_0.color);
        btnM09.setBackgroundResource(VCControl.SzkodaItem.Brak_0.color);
        btnM10.setBackgroundResource(VCControl.SzkodaItem.Brak_0.color);
        btnM11.setBackgroundResource(VCControl.SzkodaItem.Brak_0.color);
        btnM12.setBackgroundResource(VCControl.SzkodaItem.Brak_0.color);
        btnM13.setBackgroundResource(VCControl.SzkodaItem.Brak_0.color);
        btnM14.setBackgroundResource(VCControl.SzkodaItem.Brak_0.color);

        //Remove all rows
        int childcount = tableInspection.getChildCount();
        // Keeps the header row: with 5 children, removeViews(1, 4) leaves only child 0.
        if (childcount > 1)
            tableInspection.removeViews(1, childcount - 1);//Delete all but first

        // A record with no inspection entries, or whose entries failed to load, keeps every car
        // part button in the no-damage colour set above.
        if (carHises[CarHisChosenIndex].inspection == null || carHises[CarHisChosenIndex].inspection.length == 0)
            return;

        // setBackground exists only from JELLY_BEAN on, so older versions use
        // setBackgroundDrawable for the same cell drawables.
        int sdkVersion = Build.VERSION.SDK_INT;

        for (int i = 0; i < carHises[CarHisChosenIndex].inspection.length; i++) {
            TableRow row1 = new TableRow(this);

            TextView tvCell1 = new TextView(this);
            TextView tvCell2 = new TextView(this);
            TextView tvCell3 = new TextView(this);
            TextView tvCell4 = new TextView(this);

            // One params object, with zero width and parent height, is shared by the four cells of
            // each row.
            TableRow.LayoutParams cellParams = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT);

            // The first cell repeats the record's date on every row, since entries carry no date
            // of their own.
            tvCell1.setText("" + carHises[CarHisChosenIndex].ch_date_string);
            tvCell2.setText("" + carHises[CarHisChosenIndex].inspection[i].cin_status_name);
            tvCell3.setText(carHises[CarHisChosenIndex].inspection[i].cin_lcin_1_name + " - " + carHises[CarHisChosenIndex].inspection[i].cin_lcin_2_name);
            tvCell4.setText("" + carHises[CarHisChosenIndex].inspection[i].cin_info);

            if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN)
                tvCell1.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.cellcontent));
            else
                tvCell1.setBackground(ContextCompat.getDrawable(this, R.drawable.cellcontent));

            if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN) {
                tvCell3.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.cellcontent));
                tvCell4.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.cellcontent));
            } else {
                tvCell3.setBackground(ContextCompat.getDrawable(this, R.drawable.cellcontent));
                tvCell4.setBackground(ContextCompat.getDrawable(this, R.drawable.cellcontent));
            }

            // Status 1 gives the yellow cell background and any other status the green one.
            if (carHises[CarHisChosenIndex].inspection[i].cin_status_cid == 1) {
                if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN)
                    tvCell2.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.cellcontent_inspection_yellow));
                else
                    tvCell2.setBackground(ContextCompat.getDrawable(this, R.drawable.cellcontent_inspection_yellow));
            } else {
                if (sdkVersion < Build.VERSION_CODES.JELLY_BEAN)
                    tvCell2.setBackgroundDrawable(ContextCompat.getDrawable(this, R.drawable.cellcontent_inspection_green));
                else
                    tvCell2.setBackground(ContextCompat.getDrawable(this, R.drawable.cellcontent_inspection_green));
            }

            tvCell1.setGravity(Gravity.CENTER);
            tvCell2.setGravity(Gravity.CENTER);
            tvCell3.setGravity(Gravity.CENTER);
            tvCell4.setGravity(Gravity.CENTER);

            tvCell1.setTextSize(12);
            tvCell2.setTextSize(12);
            tvCell3.setTextSize(12);
            tvCell4.setTextSize(12);

            tvCell1.setLayoutParams(cellParams);
            tvCell2.setLayoutParams(cellParams);
            tvCell3.setLayoutParams(cellParams);
            tvCell4.setLayoutParams(cellParams);

            tvCell1.setPadding(10, 10, 10, 10);
            tvCell2.setPadding(10, 10, 10, 10);
            tvCell3.setPadding(10, 10, 10, 10);
            tvCell4.setPadding(10, 10, 10, 10);

            row1.addView(tvCell1);
            row1.addView(tvCell2);
            row1.addView(tvCell3);
            row1.addView(tvCell4);

            tableInspection.addView(row1);

            // Damage type decides the colour of the marked car part
            int color = 0;

            // A cin_lcin_2_id outside 0 to 4 leaves color at 0, and setBackgroundResource(0)
            // removes the button background. For example, damage type 2 gives the Wgniecenie_2
            // colour.
            switch (carHises[CarHisChosenIndex].inspection[i].cin_lcin_2_id) {
                case 0:
                    color = VCControl.SzkodaItem.Brak_0.color;
                    break;
                case 1:
                    color = VCControl.SzkodaItem.Inne_1.color;
                    break;
                case 2:
                    color = VCControl.SzkodaItem.Wgniecenie_2.color;
                    break;
                case 3:
                    color = VCControl.SzkodaItem.Uszkodzenie_3.color;
                    break;
                case 4:
                    color = VCControl.SzkodaItem.Porysowanie_4.color;
                    break;
            }
            // For example, an entry with cin_lcin_1_id 1003 and damage type 2 paints btnM03 with
            // the Wgniecenie_2 colour. Ids outside 1001 to 1014 recolour nothing, but their row
            // has already been added.
            switch (carHises[CarHisChosenIndex].inspection[i].cin_lcin_1_id) {
                case 1001:
                    btnM01.setBackgroundResource(color);
                    break;
                case 1002:
                    btnM02.setBackgroundResource(color);
                    break;
                case 1003:
                    btnM03.setBackgroundResource(color);
                    break;
                case 1004:
                    btnM04.setBackgroundResource(color);
                    break;
                case 1005:
                    btnM05.setBackgroundResource(color);
                    break;
                case 1006:
                    btnM06.setBackgroundResource(color);
                    break;
                case 1007:
                    btnM07.setBackgroundResource(color);
                    break;
                case 1008:
                    btnM08.setBackgroundResource(color);
                    break;
                case 1009:
                    btnM09.setBackgroundResource(color);
                    break;
                case 1010:
                    btnM10.setBackgroundResource(color);
                    break;
                case 1011:
                    btnM11.setBackgroundResource(color);
                    break;
                case 1012:
                    btnM12.setBackgroundResource(color);
                    break;
                case 1013:
                    btnM13.setBackgroundResource(color);
                    break;
                case 1014:
                    btnM14.setBackgroundResource(color);
                    break;
            }
        }
    }

    /**
     * Expects carHises[CarHisChosenIndex].images to be non-null, which both callers check. The
     * result argument is not read. Slot i is shown when the array has a non-null element at i; it
     * is Base64-decoded into the matching static bitmap and view. Otherwise the slot's bitmap and
     * drawable are cleared and the view hidden. For example, two images show views 1 and 2 and
     * clear views 3 and 4.
     */
    public void GetImagesCompleted(String result) {

        ProgressBar pb = (ProgressBar) findViewById(R.id.progressImage);
        pb.setVisibility(View.VISIBLE);

        byte[] bitmapdata;
        ImageView img;

        for (int i = 0; i < 4; i++) {
            if (i < carHises[CarHisChosenIndex].images.length && carHises[CarHisChosenIndex].images[i] != null) {
                try {
                    // Invalid Base64 throws here and lands in the catch below, which leaves that
                    // view as hideImage left it. decodeByteArray returns null rather than throwing
                    // for bytes it cannot decode.
                    bitmapdata = Base64.decode(carHises[CarHisChosenIndex].images[i].cri_image, Base64.DEFAULT);
                    Bitmap bitmap;
                    if (i == 0) {
                        Bitmap1 = BitmapFactory.decodeByteArray(bitmapdata, 0, bitmapdata.length);
                        bitmap = Bitmap1;
                        img = (ImageView) findViewById(R.id.mImageView);
                    } else if (i == 1) {
                        Bitmap2 = BitmapFactory.decodeByteArray(bitmapdata, 0, bitmapdata.length);
                        bitmap = Bitmap2;
                        img = (ImageView) findViewById(R.id.mImageView2);
                    } else if (i == 2) {
                        Bitmap3 = BitmapFactory.decodeByteArray(bitmapdata, 0, bitmapdata.length);
                        bitmap = Bitmap3;
                        img = (ImageView) findViewById(R.id.mImageView3);
                    } else {
                        Bitmap4 = BitmapFactory.decodeByteArray(bitmapdata, 0, bitmapdata.length);
                        bitmap = Bitmap4;
                        img = (ImageView) findViewById(R.id.mImageView4);
                    }

                    img.setVisibility(View.VISIBLE);
                    G.setPic(img, bitmap);
                } catch (Exception ex) {
                    Toast.makeText(this, "Błąd konwersji bitmapy", Toast.LENGTH_LONG).show();
                }
            } else {// Hide image and clear bitmap
                if (i == 0) {
                    Bitmap1 = null;
                    img = (ImageView) findViewById(R.id.mImageView);
                } else if (i == 1) {
                    Bitmap2 = null;
                    img = (ImageView) findViewById(R.id.mImageView2);
                } else if (i == 2) {
                    Bitmap3 = null;
                    img = (ImageView) findViewById(R.id.mImageView3);
                } else {
                    Bitmap4 = null;
                    img = (ImageView) findViewById(R.id.mImageView4);
                }
                img.setImageDrawable(null);
                img.setVisibility(View.GONE);
            }
        }

        // Hidden only after all four slots are handled, including those that failed.
        pb = (ProgressBar) findViewById(R.id.progressImage);
        pb.setVisibility(View.GONE);
    }

    /**
     * Shows cached images at once; otherwise starts one AsyncImages for the current index. The
     * null and empty checks stop the indexed read from failing before any records exist.
     */
    private void GetCurrentCarHisImages() {
        try {
            if (this.carHises == null)
                return;
            if (this.carHises.length == 0)
                return;
            if (this.carHises[CarHisChosenIndex].images != null)// Images already loaded
            {
                GetImagesCompleted("");
                return;
            }

            new CarHisEventView.AsyncImages().execute("RetrieveImages");
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same cache-or-fetch rule as the images, using the record's inspection array and
     * AsyncInspection.
     */
    private void GetCurrentCarHisInspections() {
        try {
            if (this.carHises == null)
                return;
            if (this.carHises.length == 0)
                return;
            if (this.carHises[CarHisChosenIndex].inspection != null) {
                GetInspectionCompleted("");
                return;
            }

            new CarHisEventView.AsyncInspection().execute("RetrieveInspection");
        } catch (Exception ex) {
            Toast.makeText(this, ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The command name is used twice to build the URL, as the path segment and again after a
     * slash. Entries are posted to the web API and parsed into carHises.
     */
    public class Async extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... strings) {
            String result = "";
            // Cleared before the request, so a failed or skipped request leaves null and the
            // display reports no records rather than the previous car's.
            carHises = null;

            try {

                // With no car chosen, no request is made and onPostExecute skips the display, so
                // the details stay as they were.
                if (CarHisEventView.CarChosenID == 0)
                    return "ERROR - brak pojazdu";

                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(Global.WebAPIURL + strings[0] + "/" + strings[0]);

                // The ch_typ_cid sent is 0 in event mode and 6 in inspection mode.
                String json = "{\"ci_id\":" + CarHisEventView.CarChosenID + ",\"ch_typ_cid\":0}";

                if (!IsCarHisEvent())
                    json = "{\"ci_id\":" + CarHisEventView.CarChosenID + ",\"ch_typ_cid\":6}";

                StringEntity input = new StringEntity(json);
                input.setContentType("application/json");
                httpPost.setEntity(input);

                HttpResponse response = httpClient.execute(httpPost);
                InputStream inStream = response.getEntity().getContent();
                String message = Global.ConvertStreamToString(inStream);
                // The reply arrives as a quoted, escaped string; removing all backslashes and the
                // first and last character leaves plain JSON array text. Backslashes inside field
                // values are removed too.
                message = message.replace("\\", "");
                message = message.substring(1, message.length() - 1);

                httpClient.getConnectionManager().shutdown();
                Gson gson = new Gson();
                // carHises is replaced from the background thread; a failed request leaves it null,
                // so onPostExecute shows no records rather than the previous car's.
                carHises = gson.fromJson(message, ViewCarHis[].class);

                result = message;

            } catch (Exception ex) {
                // The message is returned but GetCarInfoCompleted ignores it; a failure shows up
                // only as the no-records toast.
                result = ex.getMessage();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            // Without a chosen car, nothing is drawn, not even the no-records toast.
            if (CarHisEventView.CarChosenID != 0) {
                GetCarInfoCompleted(result);
                GetCurrentCarHisImages();
                GetCurrentCarHisInspections();

            }
        }
    }

    /**
     * Fetches the photos of one record and stores them on it; the request type code is 10 in event
     * mode and 37 in inspection mode.
     */
    public class AsyncImages extends AsyncTask<String, Void, String> {

        /**
         * Captured when the task object is created on the UI thread, so later navigation does not
         * change which record is requested.
         */
        int index = CarHisChosenIndex;

        @Override
        protected String doInBackground(String... strings) {
            String result = "";

            try {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(Global.WebAPIURL + strings[0] + "/" + strings[0]);

                String json = "{\"cri_type_cid\":10,\"cri_rec_id\":" + carHises[index].ch_id + "}";

                if (!IsCarHisEvent())
                    json = "{\"cri_type_cid\":37,\"cri_rec_id\":" + carHises[index].ch_id + "}";

                StringEntity input = new StringEntity(json);
                input.setContentType("application/json");
                httpPost.setEntity(input);

                HttpResponse response = httpClient.execute(httpPost);
                InputStream inStream = response.getEntity().getContent();
                String message = Global.ConvertStreamToString(inStream);
                message = message.replace("\\", "");
                // Strips the "/Date(" and ")/" wrappers so date values reach Gson as bare numbers.
                message = message.replace("/Date(", "");
                message = message.replace(")/", "");
                message = message.substring(1, message.length() - 1);

                httpClient.getConnectionManager().shutdown();
                Gson gson = new Gson();
                ViewImage[] images = gson.fromJson(message, ViewImage[].class);
                // The images are stored on the record chosen when the task was made, even if
                // CarHisChosenIndex has changed since.
                carHises[index].images = images;
                result = message;

            } catch (Exception ex) {
                result = ex.getMessage();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            // Checks the record chosen now, not the captured one. If the user has moved to a
            // record whose images are still null, nothing is drawn; a failed request also leaves
            // images null and draws nothing.
            if (carHises[CarHisChosenIndex].images != null) {
                GetImagesCompleted(result);
            }
        }
    }

    /**
     * Fetches the inspection entries of one record by posting a Gson-serialised
     * view_car_inspection_procedure built from fixed values and the record's ch_id.
     */
    public class AsyncInspection extends AsyncTask<String, Void, String> {

        int index = CarHisChosenIndex;

        @Override
        protected String doInBackground(String... strings) {
            String result = "";

            try {
                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost = new HttpPost(Global.WebAPIURL + strings[0] + "/" + strings[0]);

                view_car_inspection_procedure item = new view_car_inspection_procedure
                        (12, carHises[index].ch_id, 1, 1);

                Gson gson = new Gson();
                String json = gson.toJson(item);

                StringEntity input = new StringEntity(json);
                input.setContentType("application/json");
                httpPost.setEntity(input);

                HttpResponse response = httpClient.execute(httpPost);
                InputStream inStream = response.getEntity().getContent();
                String message = Global.ConvertStreamToString(inStream);
                message = message.replace("\\", "");
                message = message.substring(1, message.length() - 1);

                httpClient.getConnectionManager().shutdown();
                // The same response unwrapping as Async is applied before parsing; on any failure
                // the catch leaves the record's inspection array unchanged.
                ViewInspection[] inspection = gson.fromJson(message, ViewInspection[].class);
                // As with images, the result is stored on the record chosen when the task was made.
                carHises[index].inspection = inspection;
                result = message;

            } catch (Exception ex) {
                result = ex.getMessage();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            // Always redraws for the record chosen now; if its inspection is still null, only the
            // buttons and rows are reset.
            GetInspectionCompleted(result);
        }
    }
}
