/*
 * Tests the certificates screen. A car spinner chooses the car and a type spinner the certificate
 * type. The table lists done certificates with type, expiry date and counter in columns 0, 1 and
 * 2, read through CarCardsTest.column. Before each test the static car, type and message fields
 * are reset and a new screen opened; each add types only a counter and presses the add button. The
 * cases cover a counter equal to the current one, a type with no expiry date, and loads and
 * inserts after the API is stopped.
 */
package carmen.software.carmenapps;

import static carmen.software.carmenapps.CarCardsTest.column;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

/** J11: a car's certificate types and done certificates; one added and then listed. */
public class CertificationsViewTest extends AppTestBase {

    /**
     * Both are set anew for each test by openScreen.
     */
    private CertificationsView screen;
    private TableLayout table;

    @Before
    public void openScreen() {
        // These statics outlive the activity; resetting them starts each test on the first car and
        // type with no message left from an earlier insert.
        CertificationsView.certChosenCarIndex = 0;
        CertificationsView.certChosenCertIndex = 0;
        CertificationsView.insertResultMessage = "";
        screen = open(CertificationsView.class).get();
        table = screen.findViewById(R.id.certTableLay);
    }

    /**
     * Only the counter is typed; the car, type and date stay as the screen set them.
     */
    private void add(String counter) {
        ((EditText) screen.findViewById(R.id.etCertLicznik)).setText(counter);
        screen.findViewById(R.id.certBtnAdd).performClick();
        settle();
    }

    @Test
    public void addsACertificateWithDateAndCounterAboveTheCurrentOne() {
        Spinner types = screen.findViewById(R.id.certSpinnerCert);
        // The first car starts selected with two types; its table already holds two certificates
        // and its current counter is 70000.
        assertEquals("NO12345", ((Spinner) screen.findViewById(R.id.certSpinnerCars)).getSelectedItem().toString());
        assertEquals(2, types.getCount());
        assertEquals("Przegląd techniczny", types.getSelectedItem().toString());
        assertEquals(Arrays.asList("Ubezpieczenie OC", "Przegląd techniczny"), column(table, 0));
        assertEquals("70000", ((EditText) screen.findViewById(R.id.etCertLicznikAktualny)).getText().toString());

        // A counter equal to the current 70000 is refused and the table keeps its 2 rows, so a new
        // counter must be strictly greater.
        add("70000");
        assertEquals("Podany licznik nie może być mniejszy od aktualnego", ShadowToast.getTextOfLatestToast());
        assertEquals(2, table.getChildCount() - 1);

        // 80000 is accepted and the new certificate becomes the first row.
        add("80000");
        assertEquals("Certyfikat został dodany", ShadowToast.getTextOfLatestToast());
        // No date is typed, so the expiry listed must be today plus one year in yyyy-MM-dd form.
        Calendar nextYear = Calendar.getInstance();
        nextYear.add(Calendar.YEAR, 1);
        String expiry = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(nextYear.getTime());
        assertEquals(Arrays.asList("Przegląd techniczny", "Ubezpieczenie OC", "Przegląd techniczny"), column(table, 0));
        assertEquals(expiry, column(table, 1).get(0));
        assertEquals("80000", column(table, 2).get(0));
    }

    @Test
    public void certificateTypeWithoutExpiryDateIsSentAndListed() {
        ((Spinner) screen.findViewById(R.id.certSpinnerCars)).setSelection(2); // WA7788K
        settle();
        Spinner types = screen.findViewById(R.id.certSpinnerCert);
        // The second type of this car has no expiry date, so its date field is GONE.
        types.setSelection(1);
        settle();
        assertEquals("Wymiana oleju", types.getSelectedItem().toString());
        assertEquals(View.GONE, screen.findViewById(R.id.etCertData).getVisibility());

        add("16000");
        assertEquals("Certyfikat został dodany", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Wymiana oleju"), column(table, 0));
        // With no date sent, the date column holds an empty string.
        assertEquals(Arrays.asList(""), column(table, 1));
        assertEquals(Arrays.asList("16000"), column(table, 2));
    }

    @Test
    public void failedInsertIsNotReportedAsAddedNorFailedLoadsShownAsThePreviousCars() {
        // With the API stopped, the insert shows the connection error instead of the added
        // message.
        api.stop();
        add("80000");
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Connection refused"));

        ((Spinner) screen.findViewById(R.id.certSpinnerCars)).setSelection(2);
        settle();
        // A failed type load leaves the type spinner without an adapter and the table empty,
        // instead of keeping the first car's data.
        assertNull(((Spinner) screen.findViewById(R.id.certSpinnerCert)).getAdapter());
        assertEquals(0, table.getChildCount() - 1);
    }
}
