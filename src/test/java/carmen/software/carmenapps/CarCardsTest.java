/*
 * Opens the car info, car history, user history and employee info screens, and picks an entry in
 * each screen's spinner. The tests check the chosen entry's table column by column, together with
 * the background fill of chosen cells. Each test then stops the API and picks another entry,
 * checking that the table drops the earlier rows or that a toast reports the failure. The helpers
 * treat row 0 of a TableLayout as its header.
 */
package carmen.software.carmenapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J12–J15: a spinner of cars or users, then the chosen one's rows with their colours. */
public class CarCardsTest extends AppTestBase {

    /**
     * ARGB values compared with the fill colour that fill() reads from a cell.
     */
    private static final int WHITE = 0xFFFFFFFF, YELLOW = 0xFFFFF9C4, RED = 0xFFFFCDD2, GREEN = 0xFFC8E6C9;

    /** The texts of one column of a table, below its header row. */
    static List<String> column(TableLayout table, int col) {
        List<String> out = new ArrayList<>();
        // Starts at 1 to skip the header row, so a table holding only its header gives an empty
        // list.
        for (int i = 1; i < table.getChildCount(); i++) out.add(cell(table, i, col).getText().toString());
        return out;
    }

    static TextView cell(TableLayout table, int row, int col) {
        return (TextView) ((TableRow) table.getChildAt(row)).getChildAt(col);
    }

    static int fill(View v) {
        // Cell backgrounds must be GradientDrawables, or the cast fails. getDefaultColor reads the
        // colour used when no state applies.
        return ((GradientDrawable) v.getBackground()).getColor().getDefaultColor();
    }

    private void choose(Spinner spinner, int position) {
        // setSelection only queues the selection callback. settle() runs the looper so the
        // listener fires, then runs the request it started and that request's onPostExecute.
        spinner.setSelection(position);
        settle();
    }

    @Test
    public void carInfoShowsTheChosenCarsRowsWithTheirColours() {
        CarInfoView screen = open(CarInfoView.class).get();
        choose(screen.findViewById(R.id.carInfoSpinner), 1); // NO54321, issued to 4766
        TableLayout table = screen.findViewById(R.id.carInfoTab);
        assertEquals(Arrays.asList("Status", "Użytkownik", "Przebieg", "Ubezpieczenie OC"), column(table, 0));
        assertEquals(Arrays.asList("Wydany", "Wiśniewski Piotr", "125400 km", "wygasło 2026-01-15"), column(table, 1));
        // Row 1 is Status, row 2 the user and row 4 the insurance, so only the status and
        // insurance values carry a colour other than WHITE.
        assertEquals(YELLOW, fill(cell(table, 1, 1)));
        assertEquals(WHITE, fill(cell(table, 2, 1)));
        assertEquals(RED, fill(cell(table, 4, 1)));

        // A car whose info fails to load shows none of the previous car's rows.
        api.stop();
        // With the server stopped, the request for the car at position 2 fails.
        choose(screen.findViewById(R.id.carInfoSpinner), 2);
        // An empty first column means only the header row is left.
        assertEquals(List.of(), column(table, 0));
    }

    @Test
    public void carHistoryShowsTheChosenCarsEvents() {
        HistoryCar screen = open(HistoryCar.class).get();
        choose(screen.findViewById(R.id.carHistorySpinner), 1);
        TableLayout table = screen.findViewById(R.id.carHistoryTab);
        assertEquals(Arrays.asList("2026-01-05 09:00"), column(table, 0));
        assertEquals(Arrays.asList("124000"), column(table, 1));
        assertEquals(Arrays.asList("Wydanie pojazdu"), column(table, 2));
        assertEquals(GREEN, fill(cell(table, 1, 3)));

        // A car whose history fails to load shows none of the previous car's events.
        api.stop();
        choose(screen.findViewById(R.id.carHistorySpinner), 2);
        assertEquals(List.of(), column(table, 0));
    }

    @Test
    public void userHistoryShowsTheChosenUsersEventsWithTheirCarsOrWhyTheyDidNotLoad() {
        HistoryUser screen = open(HistoryUser.class).get();
        Spinner users = screen.findViewById(R.id.userHistorySpinner);
        choose(users, 0);
        // Position 0 is checked by its label, so the expected rows below belong to that user.
        assertEquals("Kowalski Jan", users.getSelectedItem().toString());
        TableLayout table = screen.findViewById(R.id.userHistoryTab);
        assertEquals(Arrays.asList("Wydanie pojazdu", "Oględziny pojazdu"), column(table, 2));
        assertEquals(Arrays.asList("WA1122M", "NO12345"), column(table, 3));
        // Rows are checked by their first column: the issue event is GREEN and the inspection
        // WHITE.
        assertEquals(GREEN, fill(cell(table, 1, 0)));
        assertEquals(WHITE, fill(cell(table, 2, 0)));

        api.stop();
        choose(users, 1);
        // The toast carries the failed connection's message.
        assertTrue(ShadowToast.getTextOfLatestToast().contains("refused"));
        // One child is the header row alone, so the earlier user's rows were removed.
        assertEquals(1, table.getChildCount());
    }

    @Test
    public void employeeInfoShowsWhatTheChosenEmployeeHoldsOrWhyItDidNotLoad() {
        PracownikInfoView screen = open(PracownikInfoView.class).get();
        Spinner users = screen.findViewById(R.id.pracownicyInfoSpinner);
        choose(users, 2);
        assertEquals("Wiśniewski Piotr", users.getSelectedItem().toString());
        TableLayout table = screen.findViewById(R.id.pracownikInfoTab);
        assertEquals(Arrays.asList("Pojazdy", "Wyposażenie", "Telefony", "Stanowisko", "Prawo jazdy kat. C"),
                column(table, 0));
        assertEquals("NO54321", cell(table, 1, 1).getText().toString());
        // Row 5, the licence category row, is RED.
        assertEquals(RED, fill(cell(table, 5, 1)));

        api.stop();
        choose(users, 1);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("refused"));
        assertEquals(1, table.getChildCount());
    }
}
