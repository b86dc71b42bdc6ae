package carmen.software.carmenapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import fleetapi.FleetApi;

/** J16 equipment and J17 phone-number handover, each given out and taken back. */
public class PrzekazanieMobileViewTest extends AppTestBase {

    /**
     * Kept so that sign and back can act on the same handover screen after chooser activities have
     * run on top of it.
     */
    private ActivityController<PrzekazanieMobileView> controller;
    private PrzekazanieMobileView screen;

    @Before
    public void clearStatics() {
        // The screen keeps its choices, flags and signatures in static fields, which outlive the
        // activity, so each test starts from nothing chosen.
        PrzekazanieMobileView.choseMobileInvoked = false;
        PrzekazanieMobileView.choseMobileUsInvoked = false;
        PrzekazanieMobileView.choseTelMobileInvoked = false;
        PrzekazanieMobileView.changeUs = false;
        PrzekazanieMobileView.changeUsMobile = false;
        PrzekazanieMobileView.changeUsTelMobile = false;
        PrzekazanieMobileView.mobileInfo = null;
        PrzekazanieMobileView.telMobileInfo = null;
        PrzekazanieMobileView.mobileAdminSignatureBitmap = null;
    }

    private void openScreen(boolean equipment) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PrzekazanieMobileView.class);
        // The IsMobileEvent extra picks the mode: true shows the equipment chooser, and false
        // hides btnMobileChoose and uses the phone-number chooser.
        controller = open(PrzekazanieMobileView.class, intent.putExtra("IsMobileEvent", equipment));
        screen = controller.get();
    }

    private String text(int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private void tap(int id) {
        screen.findViewById(id).performClick();
        // Every tap goes through settle(), so callers read the screen only after the click's work
        // has been let run.
        settle();
    }

    /** Checks the chooser's row labels, waiting for its filter, which runs on its own thread. */
    private void assertRows(ListView list, String... labels) throws InterruptedException {
        // got starts empty, so the loop runs at least once unless no labels are expected. It polls
        // up to 100 times at 20 ms, about two seconds, idling the main looper each time so the
        // filter's result is applied. The final assert reports the last list seen: for example,
        // want "A,B" against got "A".
        String want = String.join(",", labels), got = "";
        for (int i = 0; i < 100 && !want.equals(got); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            StringBuilder b = new StringBuilder();
            for (int r = 0; r < list.getAdapter().getCount(); r++) b.append(r > 0 ? "," : "").append(list.getAdapter().getItem(r));
            got = b.toString();
        }
        assertEquals(want, got);
    }

    /** Taps the row with this label in a chooser screen and comes back to the handover screen. */
    private void pick(Activity chooser, int listId, String label) {
        ListView list = chooser.findViewById(listId);
        // The ListView has no child views until populateItems lays them out; getChildAt(i) below
        // would give null without it.
        shadowOf(list).populateItems();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (label.equals(list.getAdapter().getItem(i).toString())) {
                // Rows are matched on the adapter item's toString, the same text assertRows
                // compares.
                list.performItemClick(list.getChildAt(i), i, i);
                // A row click must close the chooser, which confirms that the choice was handed
                // back to the handover screen.
                assertTrue(chooser.isFinishing());
                back(controller);
                return;
            }
        }
        fail("no row " + label);
    }

    /** Starts the stand-in again after api.stop(), where the app then looks for it. */
    private void restartApi() throws IOException {
        // start() binds a free port and reloads the seed data, so the app's URL has to be pointed
        // at the new port. The data edited before the stop is gone.
        api = FleetApi.start();
        Global.WebAPIURL = api.baseUrl();
    }

    @Test
    public void equipmentIsChosenByFilterIssuedToAUserWithSignaturesAndTakenBack() throws Exception {
        openScreen(true);
        assertEquals(View.GONE, screen.findViewById(R.id.editTxtMobileStatus).getVisibility());

        tap(R.id.btnMobileChoose);
        ChooseMobileActivity chooser = openStarted(screen, ChooseMobileActivity.class).get();
        ListView list = chooser.findViewById(R.id.lvMobile);
        // Seed order of the equipment the test login sees, with the filter empty.
        assertRows(list, "70090880015", "R58M12ABCDE", "356789104455");
        EditText filter = chooser.findViewById(R.id.filterMobileTxt);
        // "wiś" and "sprzeda" appear in no shown label yet keep rows, so the test expects the
        // filter to match fields beyond the serial number.
        filter.setText("wiś");
        assertRows(list, "R58M12ABCDE");
        filter.setText("R58M");
        assertRows(list, "R58M12ABCDE");
        filter.setText("sprzeda");
        assertRows(list, "R58M12ABCDE", "356789104455");
        filter.setText("7009");
        assertRows(list, "70090880015");
        pick(chooser, R.id.lvMobile, "70090880015");

        assertEquals("70090880015", text(R.id.editTxtMobile));
        assertEquals("Wolny", text(R.id.editTxtMobileStatus));
        assertEquals("WYDANIE", text(R.id.lblMobileStatus));
        tap(R.id.mobileAdd);
        // Submitting before a user is chosen must be refused with this toast and nothing issued.
        assertEquals("Proszę wybrać użytkownika", ShadowToast.getTextOfLatestToast());

        tap(R.id.btnMobileUser);
        pick(openStarted(screen, ChooseMobileUsActivity.class).get(), R.id.lvUs, "Zielińska Anna");
        assertEquals("Zielińska Anna", text(R.id.editTxtMobileUserCurr));

        tap(R.id.btnMobileDate);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument is zero-based, so 4 shows as month 05 in the dd-MM-yyyy text checked
        // below.
        date.updateDate(2024, 4, 6);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        tap(R.id.btnMobileTime);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(9, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("06-05-2024", text(R.id.editTxtMobileDate));
        assertEquals("09:30", text(R.id.editTxtMobileTime));
        ((EditText) screen.findViewById(R.id.editTxtMobileInfo)).setText("Skaner do magazynu");

        sign(controller, R.id.btnMobileSignature);
        sign(controller, R.id.btnMobileSignatureAdmin);
        assertNotNull(PrzekazanieMobileView.mobileSignatureBitmap);
        assertNotNull(PrzekazanieMobileView.mobileAdminSignatureBitmap);
        assertNotNull(((ImageView) screen.findViewById(R.id.mobileSignature)).getDrawable());

        // The first submit issues the item, since its status was Wolny. The screen then switches
        // to return mode, hides the user chooser and clears the user signature.
        tap(R.id.mobileAdd);
        assertEquals("Przekazanie zakończyło się pomyślnie", ShadowToast.getTextOfLatestToast());
        assertEquals("Wydany", text(R.id.editTxtMobileStatus));
        assertEquals("Zielińska Anna", text(R.id.editTxtMobileUserCurr));
        assertEquals("ZDANIE", text(R.id.lblMobileStatus));
        assertEquals(View.GONE, screen.findViewById(R.id.btnMobileUser).getVisibility());
        assertNull(PrzekazanieMobileView.mobileSignatureBitmap);

        // The return needs a new user signature because the issue cleared it. The admin signature
        // is not signed again.
        sign(controller, R.id.btnMobileSignature);
        tap(R.id.mobileAdd);
        assertEquals("Przekazanie zakończyło się pomyślnie", ShadowToast.getTextOfLatestToast());
        assertEquals("Wolny", text(R.id.editTxtMobileStatus));
        // After the return the holder field is empty, and the item is free to issue again.
        assertEquals("", text(R.id.editTxtMobileUserCurr));
        assertEquals("WYDANIE", text(R.id.lblMobileStatus));
    }

    @Test
    public void phoneNumberIsIssuedToAUserAndTakenBack() {
        openScreen(false);
        assertEquals(View.GONE, screen.findViewById(R.id.btnMobileChoose).getVisibility());

        tap(R.id.btnTelChoose);
        pick(openStarted(screen, ChooseTelMobileActivity.class).get(), R.id.lvTelMobile, "510300400");
        assertEquals("510300400", text(R.id.editTxtTelNumber));
        assertEquals("Transmisja danych", text(R.id.editTxtTelTyp));
        assertEquals("Wolny", text(R.id.editTxtTelStatus));
        assertEquals("WYDANIE", text(R.id.lblMobileStatus));

        tap(R.id.btnMobileUser);
        pick(openStarted(screen, ChooseMobileUsActivity.class).get(), R.id.lvUs, "Wiśniewski Piotr");
        sign(controller, R.id.btnMobileSignature);
        tap(R.id.mobileAdd);
        assertEquals("Przekazanie zakończyło się pomyślnie", ShadowToast.getTextOfLatestToast());
        assertEquals("Wydany", text(R.id.editTxtTelStatus));
        assertEquals("Wiśniewski Piotr", text(R.id.editTxtMobileUserCurr));
        assertEquals("ZDANIE", text(R.id.lblMobileStatus));

        // The return goes through with no new signature, and the holder is cleared.
        tap(R.id.mobileAdd);
        assertEquals("Wolny", text(R.id.editTxtTelStatus));
        assertEquals("", text(R.id.editTxtMobileUserCurr));
        assertEquals("WYDANIE", text(R.id.lblMobileStatus));
    }

    @Test
    public void equipmentHandoverFailuresAreReported() throws Exception {
        openScreen(true);
        tap(R.id.btnMobileChoose);
        pick(openStarted(screen, ChooseMobileActivity.class).get(), R.id.lvMobile, "R58M12ABCDE");
        tap(R.id.btnMobileChoose);
        ChooseMobileActivity chooser = openStarted(screen, ChooseMobileActivity.class).get();
        // Stopped after the chooser has loaded its list, so only the fetch of the picked item's
        // details fails.
        api.stop();
        pick(chooser, R.id.lvMobile, "70090880015");
        assertNotNull(ShadowToast.getTextOfLatestToast());
        // A failed detail fetch must leave submitting impossible.
        assertEquals(View.GONE, screen.findViewById(R.id.mobileAdd).getVisibility());

        restartApi();
        tap(R.id.btnMobileChoose);
        pick(openStarted(screen, ChooseMobileActivity.class).get(), R.id.lvMobile, "70090880015");
        tap(R.id.btnMobileUser);
        pick(openStarted(screen, ChooseMobileUsActivity.class).get(), R.id.lvUs, "Zielińska Anna");
        ((EditText) screen.findViewById(R.id.editTxtMobileInfo)).setText("Skaner do magazynu");
        sign(controller, R.id.btnMobileSignature);
        api.stop();
        tap(R.id.mobileAdd);
        // A failed submit must leave the typed info and the signature in place, so the user can
        // retry without starting over.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("ERROR: "));
        assertEquals("Skaner do magazynu", text(R.id.editTxtMobileInfo));
        assertNotNull(PrzekazanieMobileView.mobileSignatureBitmap);
    }

    @Test
    public void phoneNumberHandoverFailuresAreReported() throws Exception {
        openScreen(false);
        tap(R.id.btnTelChoose);
        pick(openStarted(screen, ChooseTelMobileActivity.class).get(), R.id.lvTelMobile, "510300400");
        tap(R.id.btnMobileUser);
        pick(openStarted(screen, ChooseMobileUsActivity.class).get(), R.id.lvUs, "Wiśniewski Piotr");
        ((EditText) screen.findViewById(R.id.editTxtMobileInfo)).setText("Karta SIM do tabletu");
        sign(controller, R.id.btnMobileSignature);
        api.stop();
        tap(R.id.mobileAdd);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("ERROR: "));
        assertEquals("Karta SIM do tabletu", text(R.id.editTxtMobileInfo));
        assertNotNull(PrzekazanieMobileView.mobileSignatureBitmap);

        ShadowToast.reset();
        tap(R.id.btnMobileUser);
        ChooseMobileUsActivity users = openStarted(screen, ChooseMobileUsActivity.class).get();
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) users.findViewById(R.id.lvUs)).getCount());

        // Restarted before going back, so the phone chooser opened next can load its list.
        restartApi();
        back(controller);
        tap(R.id.btnTelChoose);
        ChooseTelMobileActivity chooser = openStarted(screen, ChooseTelMobileActivity.class).get();
        // Stopped only after the chooser opened, so the fetch triggered by the pick is the one
        // that fails.
        api.stop();
        ShadowToast.reset();
        pick(chooser, R.id.lvTelMobile, "600100200");
        assertNotNull(ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, screen.findViewById(R.id.mobileAdd).getVisibility());
    }
}
