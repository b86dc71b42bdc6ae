/*
 * Drives the CarHisEvent form end to end against the test web API. The tests pick a car and a user
 * through their chooser screens, set the date and time in dialogs, take a photo through the file
 * provider, and sign on SignatureForm. They also enter damages from the car diagram popup, submit,
 * and check the form's field checks and its handling of lists that fail to load. CarHisEvent and
 * CarInfoInspection keep the chosen car, flags and bitmaps in static fields that outlive each
 * activity, so freshForm clears them before every test. The private helpers type into views and
 * click them directly, then call settle() where a server call follows.
 */
package carmen.software.carmenapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class CarHisEventTest extends AppTestBase {

    /**
     * The static fields would otherwise carry a car, a user, signatures or an inspection mode from
     * one test into the next.
     */
    @Before
    public void freshForm() {
        CarHisEvent.CarChosenID = 0;
        CarHisEvent.carInfo = null;
        CarHisEvent.choseCarInvoked = CarHisEvent.choseUsInvoked = false;
        CarHisEvent.changeUs = CarHisEvent.changeUsCar = false;
        CarHisEvent.signatureBitmap = CarHisEvent.adminSignatureBitmap = null;
        CarHisEvent.Bitmap1 = CarHisEvent.Bitmap2 = CarHisEvent.Bitmap3 = CarHisEvent.Bitmap4 = null;
        CarInfoInspection.mode = -1;
        CarInfoInspection.certChosenCarIndex = 0;
        // The phone has a camera app and its DCIM folder.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        // Without a resolvable handler for ACTION_IMAGE_CAPTURE, the photo button would find no
        // camera to start.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        // Points public storage at the external storage root so the DCIM folder exists as a real
        // directory for the photo file.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).mkdirs();
    }

    @Test
    public void handsAFreeCarOverWithPhotoAndSignaturesThenTakesItBack() throws Exception {
        ActivityController<CarHisEvent> c = open(CarHisEvent.class);
        CarHisEvent form = c.get();

        form.findViewById(R.id.btnCarChoose).performClick();
        ChooseCarActivity chooser = openStarted(form, ChooseCarActivity.class).get();
        ListView cars = chooser.findViewById(R.id.lvCars);
        // All five cars are listed before filtering.
        assertEquals(5, cars.getCount());
        type(chooser, R.id.filterTxt, "NO1");
        // The adapter filters on its own thread and posts the result to the main looper.
        for (int i = 0; i < 500 && cars.getCount() != 1; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("NO12345", cars.getItemAtPosition(0).toString());
        assertEquals(1, cars.getCount());
        // Position 0 is the one row left after the filter.
        pick(cars, 0);
        assertTrue(chooser.isFinishing());
        // Resuming the form makes it reload with the car the chooser picked.
        back(c);
        assertEquals("NO12345", text(form, R.id.editTxtCar));
        // A car that is not issued opens the form for issuing.
        assertEquals("WYDANIE", text(form, R.id.lblZdanieWydanie));

        form.findViewById(R.id.btnUsChoose).performClick();
        ChooseUsActivity users = openStarted(form, ChooseUsActivity.class).get();
        pick(users.findViewById(R.id.lvUs), 3);
        back(c);
        assertEquals("Zielińska Anna", text(form, R.id.txtUs));

        form.findViewById(R.id.btnData).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month is zero-based, so 2 is March, which the form shows as 14-03-2026.
        date.updateDate(2026, 2, 14);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        form.findViewById(R.id.btnTime).performClick();
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 7:45 is shown as 07:45, with the hour padded to two digits.
        time.updateTime(7, 45);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("14-03-2026", text(form, R.id.etData));
        assertEquals("07:45", text(form, R.id.etTime));
        fill(form, "70500", "2", "80");
        type(form, R.id.txtUwagi, "Czysty");

        takePhoto(c);
        assertNotNull(((ImageView) form.findViewById(R.id.mImageView)).getDrawable());
        sign(c, R.id.btnOpenSignature);
        sign(c, R.id.btnAdminSignature);
        assertNotNull(((ImageView) form.findViewById(R.id.imgSignature)).getDrawable());
        assertNotNull(((ImageView) form.findViewById(R.id.imgAdminSignature)).getDrawable());

        // After a hand-over the form clears the counter, photo and signatures and switches to
        // taking the car back. It keeps the same user and hides the user chooser.
        submit(form);
        back(c);
        assertEquals("", text(form, R.id.txtLicznik));
        assertNull(((ImageView) form.findViewById(R.id.mImageView)).getDrawable());
        assertNull(((ImageView) form.findViewById(R.id.imgSignature)).getDrawable());
        assertNull(((ImageView) form.findViewById(R.id.imgAdminSignature)).getDrawable());
        assertEquals("ZDANIE", text(form, R.id.lblZdanieWydanie));
        assertEquals("Zielińska Anna", text(form, R.id.txtUs));
        assertEquals(View.GONE, form.findViewById(R.id.btnUsChoose).getVisibility());

        fill(form, "70800", "2", "60");
        submit(form);
        // The return completes without resuming the form, which goes back to issuing with no user.
        assertEquals("WYDANIE", text(form, R.id.lblZdanieWydanie));
        assertEquals("", text(form, R.id.txtUs));
    }

    @Test
    public void recordsAnInspectionWithDamagesFromTheDiagramAndTheList() {
        // Setting these statics stands for a car already picked in ChooseCarActivity.
        CarHisEvent.CarChosenID = 1;
        CarHisEvent.choseCarInvoked = true;
        // IsCarHisEvent false opens the form as an inspection.
        ActivityController<CarHisEvent> c = open(CarHisEvent.class, new Intent().putExtra("IsCarHisEvent", false));
        CarHisEvent form = c.get();
        assertEquals("OGLĘDZINY", text(form, R.id.lblZdanieWydanie));
        assertEquals("70000", text(form, R.id.txtLicznik));
        // A typed counter stays over a reload (as after a photo); a newly chosen car's replaces it.
        type(form, R.id.txtLicznik, "70420");
        // A resume reloads the form, yet the typed counter stays because no new car was chosen.
        back(c);
        assertEquals("70420", text(form, R.id.txtLicznik));

        form.findViewById(R.id.btnAddDamage).performClick();
        settle();
        Dialog popup = ShadowDialog.getLatestDialog();
        // The details button of a diagram area opens damage entry for that area.
        popup.findViewById(R.id.btnImageMiddleCenterDetails).performClick();
        settle();
        saveDamage(popup, R.id.usz, "Wgniot na dachu");
        popup = ShadowDialog.getLatestDialog();
        Spinner places = popup.findViewById(R.id.spinnerDamagePlace);
        // The list of places has 14 entries, and the entry at 12 yields the rear bumper row
        // checked below.
        assertEquals(14, places.getCount());
        places.setSelection(12);
        settle();
        saveDamage(popup, R.id.por, "Rysa na zderzaku");
        ShadowDialog.getLatestDialog().findViewById(R.id.button9).performClick();

        ViewGroup table = form.findViewById(R.id.damageTab);
        // Three rows: the header and the two damages.
        assertEquals(3, table.getChildCount());
        assertEquals(List.of("Dach (F)", "Uszkodzony", "Wgniot na dachu", ""), texts(table.getChildAt(1)));
        assertEquals(List.of("Tył – zderzak (M)", "Porysowany", "Rysa na zderzaku", ""), texts(table.getChildAt(2)));
        // Each diagram area takes the colour of the damage type saved for it.
        assertColour(form, R.id.btnImageMiddleCenter, R.color.Uszkodzenie);
        assertColour(form, R.id.btnImageBottomBottom, R.color.Porysowanie);

        submit(form);
        assertEquals("OGLĘDZINY", text(form, R.id.lblZdanieWydanie));
        // After a submit the form stays in inspection mode and keeps the typed counter.
        assertEquals("70420", text(form, R.id.txtLicznik));
        // The next inspection on the form shows its one damage.
        form.findViewById(R.id.btnAddDamage).performClick();
        settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnImageMiddleCenterDetails).performClick();
        saveDamage(ShadowDialog.getLatestDialog(), R.id.usz, "Wgniot na masce");
        assertEquals(View.VISIBLE, table.getVisibility());
        // A newly chosen car replaces the typed counter with that car's own reading.
        CarHisEvent.CarChosenID = 2;
        CarHisEvent.choseCarInvoked = true;
        back(c);
        assertEquals("125400", text(form, R.id.txtLicznik));
        // The submitted damages are then found among the texts of the CarInfoInspection table.
        List<String> shown = texts(open(CarInfoInspection.class).get().findViewById(R.id.carInfoInspectionTable));
        assertTrue(shown.toString(), shown.contains("Wgniot na dachu"));
        assertTrue(shown.toString(), shown.contains("Rysa na zderzaku"));
    }

    @Test
    public void submitAsksForUserCounterKeysAndFuelButAnInspectionOnlyForTheCounter() {
        CarHisEvent.CarChosenID = 1;
        CarHisEvent.choseCarInvoked = true;
        ActivityController<CarHisEvent> c = open(CarHisEvent.class);
        CarHisEvent form = c.get();
        fill(form, "70500", "2", "80");
        // A form for issuing a car refuses to submit without a user.
        assertToast(form, "Proszę wybrać użytkownika");

        CarHisEvent.CarChosenID = 2;
        CarHisEvent.choseCarInvoked = true;
        back(c);
        // The car at index 2 is issued, so its user is filled in without a chooser.
        assertEquals("Wiśniewski Piotr", text(form, R.id.txtUs));
        // With all three fields empty, the checks below show that the counter is asked for first,
        // then the keys, then the fuel.
        fill(form, "", "", "");
        assertToast(form, "Proszę uzupełnić licznik");
        type(form, R.id.txtLicznik, "125500");
        assertToast(form, "Proszę uzupełnić ilość kluczy");
        type(form, R.id.txtIloscKluczy, "2");
        assertToast(form, "Proszę uzupełnić stan baku");

        // An inspection of the issued car needs neither keys, fuel nor a user.
        CarHisEvent inspection = open(CarHisEvent.class, new Intent().putExtra("IsCarHisEvent", false)).get();
        assertEquals("Wiśniewski Piotr", text(inspection, R.id.txtUs));
        assertEquals("125400", text(inspection, R.id.txtLicznik));
        // An inspection passes with only the counter the form loaded.
        submit(inspection);
    }

    @Test
    public void aCarOrUserListThatFailsToLoadIsReportedAndNothingStaleIsSent() {
        CarHisEvent.CarChosenID = 1;
        CarHisEvent.choseCarInvoked = true;
        ActivityController<CarHisEvent> c = open(CarHisEvent.class);
        CarHisEvent form = c.get();
        assertEquals(View.VISIBLE, form.findViewById(R.id.tableCar).getVisibility());

        // With the server stopped, choosing car 2 fails to load: an ERROR toast is shown and the
        // car table is hidden.
        api.stop();
        CarHisEvent.CarChosenID = 2;
        CarHisEvent.choseCarInvoked = true;
        back(c);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("ERROR: "));
        assertEquals(View.GONE, form.findViewById(R.id.tableCar).getVisibility());
        // The submit then asks for a car, so the data of car 1, loaded earlier, is not sent.
        assertToast(form, "Proszę wybrać pojazd");

        ChooseUsActivity users = open(ChooseUsActivity.class).get();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("refused"));
        // The user chooser shows an empty list after its load fails.
        assertEquals(0, ((ListView) users.findViewById(R.id.lvUs)).getCount());
    }

    /**
     * Plays the camera: it writes a 64x48 JPEG where the capture intent's EXTRA_OUTPUT uri points,
     * then returns RESULT_OK to the form.
     */
    private void takePhoto(ActivityController<CarHisEvent> c) throws Exception {
        CarHisEvent form = c.get();
        form.findViewById(R.id.btnMakePhoto).performClick();
        Intent camera = shadowOf(form).getNextStartedActivity();
        Uri uri = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("carmen.software.carmenapps.fileprovider", uri.getAuthority());
        // The camera writes the file the provider's uri names (DCIM); the provider's own stream
        // cannot be closed under JDK 17 without opening java.io.
        File photo = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), uri.getLastPathSegment());
        try (OutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The data is null because the photo is written to the EXTRA_OUTPUT file and nothing is
        // returned in the result.
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
    }

    /**
     * Picks the damage type by its button, types the description and saves. settle() then runs any
     * server call that the save starts.
     */
    private void saveDamage(Dialog popup, int type, String description) {
        popup.findViewById(type).performClick();
        ((TextView) popup.findViewById(R.id.textView48)).setText(description);
        popup.findViewById(R.id.button8).performClick();
        settle();
    }

    /**
     * Waits for the server reply, then expects the success message in the latest alert dialog.
     */
    private void submit(CarHisEvent form) {
        form.findViewById(R.id.btnOK).performClick();
        settle();
        assertEquals("Operacja została wykonana poprawnie",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /**
     * Taps OK and expects this toast from the form's field check.
     */
    private void assertToast(CarHisEvent form, String toast) {
        form.findViewById(R.id.btnOK).performClick();
        settle();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Diagram buttons are coloured with a ColorDrawable background, which this cast relies on.
     */
    private void assertColour(Activity screen, int button, int colour) {
        assertEquals(screen.getColor(colour),
                ((ColorDrawable) screen.findViewById(button).getBackground()).getColor());
    }

    private static void fill(Activity screen, String counter, String keys, String fuel) {
        type(screen, R.id.txtLicznik, counter);
        type(screen, R.id.txtIloscKluczy, keys);
        type(screen, R.id.txtStanBaku, fuel);
    }

    private static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    private static void pick(ListView list, int position) {
        // populateItems lays out the list's child views so getChildAt can return the tapped row.
        shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
    }

    /**
     * Collects TextView texts depth-first in child order, including those of Buttons, since they
     * are TextViews.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        return out;
    }
}
