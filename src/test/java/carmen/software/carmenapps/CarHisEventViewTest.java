/*
 * Drives the car history browser, CarHisEventView, against the test API with Robolectric. Records
 * are first posted as Gson JSON to the InsertCarHisSignature endpoint. The screen is then opened
 * with IsCarHisEvent set to true for handovers or false for inspections. A car is picked on the
 * chooser that the car button starts, and the previous and next buttons step through that car's
 * records. The screen's static chosen-car fields are zeroed before each test, and stopping the API
 * shows what each screen keeps when a load fails.
 */
package carmen.software.carmenapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;

public class CarHisEventViewTest extends AppTestBase {

    /**
     * CarHisEventView holds its chosen car, record index and flags in static fields that outlive
     * any one activity, so a car chosen in one test could carry into the next unless they are
     * zeroed here.
     */
    @Before
    public void resetScreenState() {
        CarHisEventView.CarChosenID = 0;
        CarHisEventView.CarChosenNumRej = "";
        CarHisEventView.CarHisChosenIndex = 0;
        CarHisEventView.choseCarInvoked = false;
        CarHisEventView.fullScreenReturn = false;
    }

    /** Posts a record built as CarHisEvent builds it (the app's payload class through Gson). */
    private void insertCarHis(int carId, int eventCid, int licznik, ArrayList<CarInspectionView> damages)
            throws Exception {
        // A small 8 by 6 bitmap is enough for the record; its size is never asserted.
        Bitmap b = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        // Only the car, the counter, the event kind and the damages differ between calls; every
        // other argument is fixed.
        CarHisSignatureWithInspection item = new CarHisSignatureWithInspection(carId, licznik, 2, 50, eventCid, -1,
                "jan", ConfigVersion.getVersion().value, new Date(), "test", null, null, null, null,
                G.GetJSONBitmap(b), null, damages);
        // The base URL is the same Global.WebAPIURL the app uses, so the screen later reads what
        // this request stored.
        HttpURLConnection c = (HttpURLConnection) new URL(
                Global.WebAPIURL + "InsertCarHisSignature/InsertCarHisSignature").openConnection();
        // A body must be allowed before getOutputStream, and HttpURLConnection then sends the
        // request as a POST.
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        // Try-with-resources closes the stream, which completes the body before the response is
        // read.
        try (OutputStream os = c.getOutputStream()) {
            os.write(new Gson().toJson(item).getBytes(StandardCharsets.UTF_8));
        }
        // The endpoint must answer with exactly the JSON empty string; any other body, or an error
        // status that makes getInputStream throw, stops the test before it browses records that
        // were never stored.
        assertEquals("\"\"", new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    /**
     * IsCarHisEvent picks handovers when true and inspections when false; the controller is
     * returned so the test can go back or choose another car later.
     */
    private ActivityController<CarHisEventView> openAndChooseCar(boolean events, String numRej) {
        Intent intent = new Intent().putExtra("IsCarHisEvent", events);
        ActivityController<CarHisEventView> view = open(CarHisEventView.class, intent);
        chooseCar(view, numRej);
        return view;
    }

    /**
     * Kept apart from pickCar so a test can stop the API between the pick and the return to the
     * screen, as the failed-load checks do.
     */
    private void chooseCar(ActivityController<CarHisEventView> view, String numRej) {
        pickCar(view, numRej);
        back(view);
    }

    /** Picks the car on the chooser the car button opens; the view has not come back yet. */
    private void pickCar(ActivityController<CarHisEventView> view, String numRej) {
        view.get().findViewById(R.id.btnCarChoose).performClick();
        ChooseCarActivity chooser = openStarted(view.get(), ChooseCarActivity.class).get();
        ListView list = chooser.findViewById(R.id.lvCars);
        // The list's rows must be built before getChildAt can return a view to click.
        shadowOf(list).populateItems();
        // Every row whose text matches is clicked; if none matches, nothing is clicked and the
        // finishing check below fails.
        for (int i = 0; i < list.getCount(); i++) {
            if (numRej.equals(list.getItemAtPosition(i).toString()))
                list.performItemClick(list.getChildAt(i), i, i);
        }
        assertTrue(chooser.isFinishing());
    }

    /**
     * Only VISIBLE counts as shown; INVISIBLE and GONE both read as hidden.
     */
    private boolean shown(CarHisEventView v, int id) {
        return v.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** Taps a photo and opens the full-screen view it starts; returns the bitmap it shows. */
    private Bitmap tapPhoto(CarHisEventView v, int id) {
        v.findViewById(id).performClick();
        FullscreenImage full = openStarted(v, FullscreenImage.class).get();
        ImageView img = full.findViewById(R.id.fullscreenImage);
        // A photo without a bitmap drawable fails here instead of with a ClassCastException on the
        // next line.
        assertTrue(img.getDrawable() instanceof BitmapDrawable);
        return ((BitmapDrawable) img.getDrawable()).getBitmap();
    }

    /**
     * Car 2 gets one Zdanie and one Ogledziny record. The handover screen still counts 2, so one
     * handover was already in the API's data and the added inspection is not counted among
     * handovers.
     */
    @Test
    public void handoversOfACarNewestFirstWithTheirPhotos() throws Exception {
        insertCarHis(2, CarHis.CarHisEvent.Zdanie.value, 125000, new ArrayList<>());
        insertCarHis(2, CarHis.CarHisEvent.Ogledziny.value, 125000, new ArrayList<>());

        // The screen opens on the newest record, so "2 z 2" has no next button, and that record
        // shows no photo.
        CarHisEventView v = openAndChooseCar(true, "NO54321").get();
        assertEquals("NO54321", text(v, R.id.editTxtCar));
        assertEquals("2 z 2", text(v, R.id.lblCount));
        assertEquals("ZDANIE", text(v, R.id.lblZdanieWydanie));
        assertEquals("125000", text(v, R.id.txtLicznik));
        assertTrue(!shown(v, R.id.mImageView) && !shown(v, R.id.nextBtn));

        // The oldest record is the one already in the API's data: counter 124000, one photo, no
        // previous button.
        v.findViewById(R.id.previousBtn).performClick();
        settle();
        assertEquals("1 z 2", text(v, R.id.lblCount));
        assertEquals("WYDANIE", text(v, R.id.lblZdanieWydanie));
        assertEquals("124000", text(v, R.id.txtLicznik));
        assertEquals("Wydanie do trasy", text(v, R.id.txtUwagi));
        assertTrue(shown(v, R.id.mImageView) && !shown(v, R.id.mImageView2));
        assertTrue(shown(v, R.id.nextBtn) && !shown(v, R.id.previousBtn));

        assertNotNull(tapPhoto(v, R.id.mImageView));

        // Stepping forward returns to the newest record, the one added by this test.
        v.findViewById(R.id.nextBtn).performClick();
        settle();
        assertEquals("2 z 2", text(v, R.id.lblCount));
        assertEquals("ZDANIE", text(v, R.id.lblZdanieWydanie));

        // The car's one inspection opens at the newest record, not at the handover browsed.
        v.findViewById(R.id.previousBtn).performClick();
        settle();
        // No car is chosen on this second screen; car 2 is still held in the static fields, and "1
        // z 1" is the single Ogledziny record added above.
        ActivityController<CarHisEventView> inspections = open(CarHisEventView.class,
                new Intent().putExtra("IsCarHisEvent", false));
        assertEquals("1 z 1", text(inspections.get(), R.id.lblCount));

        // A car whose records fail to load shows none of the previous car's.
        pickCar(inspections, "WA1122M");
        // The API stops after the pick but before the return, so only the load for WA1122M fails.
        api.stop();
        back(inspections);
        // The car label still changes even though its records never arrived.
        assertEquals("WA1122M", text(inspections.get(), R.id.editTxtCar));
        assertEquals("Brak danych zdarzeń dla tego pojazdu", ShadowToast.getTextOfLatestToast());
        assertTrue(!shown(inspections.get(), R.id.tableCar));
    }

    /**
     * A background that is not a plain colour reads as 0, which the tests treat as an unmarked
     * diagram button.
     */
    private int colour(CarHisEventView v, int id) {
        View b = v.findViewById(id);
        return b.getBackground() instanceof ColorDrawable ? ((ColorDrawable) b.getBackground()).getColor() : 0;
    }

    private int damageRows(CarHisEventView v) {
        TableLayout table = v.findViewById(R.id.tableInspection);
        // Child 0 is the header row, so an empty table gives 0.
        return table.getChildCount() - 1;
    }

    @Test
    public void inspectionsShowTheirDamagesOnTheDiagramAndInTheTable() throws Exception {
        ArrayList<CarInspectionView> damages = new ArrayList<>();
        // The colour check below ties this damage's place to btnM05 and its kind to the
        // Uszkodzenie colour.
        damages.add(new CarInspectionView(1005, VCControl.SzkodaItem.Uszkodzenie_3.value, "Pęknięte lusterko"));
        insertCarHis(1, CarHis.CarHisEvent.Ogledziny.value, 70100, damages);

        ActivityController<CarHisEventView> screen = openAndChooseCar(false, "NO12345");
        CarHisEventView v = screen.get();
        assertEquals("2 z 2", text(v, R.id.lblCount));
        assertEquals("Oględziny", text(v, R.id.lblZdanieWydanie));
        assertEquals(1, damageRows(v));
        assertEquals(v.getColor(R.color.Uszkodzenie), colour(v, R.id.btnM05));

        // On the older record, btnM05 goes back to 0 while btnM02 and btnM13 are coloured, so the
        // diagram is redrawn for each record rather than added to.
        v.findViewById(R.id.previousBtn).performClick();
        settle();
        assertEquals("1 z 2", text(v, R.id.lblCount));
        assertEquals(2, damageRows(v));
        // Row 1 is the first damage under the header, and cell 2 holds "place - type".
        TableRow row = (TableRow) ((TableLayout) v.findViewById(R.id.tableInspection)).getChildAt(1);
        assertEquals("Przód – maska - Porysowanie", ((TextView) row.getChildAt(2)).getText().toString());
        assertEquals(v.getColor(R.color.Porysowanie), colour(v, R.id.btnM02));
        assertEquals(v.getColor(R.color.Wgniecenie), colour(v, R.id.btnM13));
        assertEquals(0, colour(v, R.id.btnM05));
        assertTrue(shown(v, R.id.mImageView) && shown(v, R.id.mImageView2) && !shown(v, R.id.mImageView3));

        // Going back from the full-screen photo leaves the same record, its table and its count
        // unchanged.
        assertTrue(tapPhoto(v, R.id.mImageView2).getWidth() > 0);
        back(screen);
        assertEquals("1 z 2", text(v, R.id.lblCount));
        assertEquals(2, damageRows(v));

        // A car with no inspections leaves none of the previous car's photos, nor the progress.
        chooseCar(screen, "NO9900X");
        assertTrue(!shown(v, R.id.mImageView) && !shown(v, R.id.mImageView2) && !shown(v, R.id.progressImage));

        // An older inspection whose damages fail to load shows an empty table.
        chooseCar(screen, "NO12345");
        // The car is chosen and its newest record loaded before the stop, so only the older
        // record's damage load fails, while the counter still moves to "1 z 2".
        api.stop();
        v.findViewById(R.id.previousBtn).performClick();
        settle();
        assertEquals("1 z 2", text(v, R.id.lblCount));
        assertEquals(0, damageRows(v));
    }
}
