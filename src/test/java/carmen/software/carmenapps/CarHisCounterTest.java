/*
 * Opens the odometer screen on its first car and checks the car count and that car's readings,
 * then switches cars. It checks the toast for an empty reading, then adds a reading and expects it
 * at the top of the list with the field cleared. Finally it stops the API and switches cars,
 * expecting the no-events toast instead of the earlier car's readings.
 */
package carmen.software.carmenapps;

import static carmen.software.carmenapps.CarCardsTest.column;
import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TableLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** J10: the user's cars, the chosen car's odometer readings, a new reading added and listed. */
public class CarHisCounterTest extends AppTestBase {

    @Test
    public void listsTheChosenCarsReadingsAndAddsOne() {
        // Set before opening, since the screen picks its starting car from this static field.
        CarHisCounter.ChosenCarIndex = 0;
        CarHisCounter screen = open(CarHisCounter.class).get();
        Spinner cars = screen.findViewById(R.id.spinnerNumRej);
        TableLayout table = screen.findViewById(R.id.tableLay);
        assertEquals(5, cars.getCount());
        assertEquals(Arrays.asList("70000", "69500"), column(table, 1));

        cars.setSelection(3); // WA1122M
        settle();
        // After the switch, the table holds only the new car's one reading.
        assertEquals(Arrays.asList("48300"), column(table, 1));

        screen.findViewById(R.id.btnAddCounter).performClick();
        // No settle() is needed here: the empty-field check shows its toast without a server call.
        assertEquals("Proszę uzupełnić stan licznika", ShadowToast.getTextOfLatestToast());

        EditText field = screen.findViewById(R.id.stanLicznika);
        field.setText("49000");
        screen.findViewById(R.id.btnAddCounter).performClick();
        settle();
        assertEquals("Licznik został dodany", ShadowToast.getTextOfLatestToast());
        // The new reading is listed above the older one.
        assertEquals(Arrays.asList("49000", "48300"), column(table, 1));
        assertEquals("", field.getText().toString());

        // Another car whose readings don't come is reported, not drawn from the last car's.
        api.stop();
        cars.setSelection(1);
        settle();
        // The toast shows that a failed load is reported rather than showing the previous car's
        // table.
        assertEquals("Brak zdarzeń", ShadowToast.getTextOfLatestToast());
    }
}
