/*
 * Checks the car damage screen reached through tile 2 of the inspection menu. A spinner of cars
 * chooses whose damages fill a table and colour the car diagram. Two buttons switch between new
 * damages only and all damages, including repaired ones. The screen's static mode and car index
 * are reset first, and a stopped API shows what a failed load leaves.
 */
package carmen.software.carmenapps;

import static org.junit.Assert.assertEquals;

import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class CarInfoInspectionTest extends AppTestBase {

    /** The damage rows the user sees: "place - type (status)" of each row that has cells. */
    private List<String> damages(CarInfoInspection screen) {
        TableLayout table = screen.findViewById(R.id.carInfoInspectionTable);
        List<String> out = new ArrayList<>();
        // Row 0 is the header; rows without cells are skipped, cell 2 holds "place - type" and
        // cell 1 the status.
        for (int i = 1; i < table.getChildCount(); i++) {
            TableRow row = (TableRow) table.getChildAt(i);
            if (row.getChildCount() == 0) continue;
            out.add(((TextView) row.getChildAt(2)).getText() + " (" + ((TextView) row.getChildAt(1)).getText() + ")");
        }
        return out;
    }

    private int colour(CarInfoInspection screen, int id) {
        View b = screen.findViewById(id);
        // A background that is not a plain colour reads as 0, meaning the part is unmarked.
        return b.getBackground() instanceof ColorDrawable ? ((ColorDrawable) b.getBackground()).getColor() : 0;
    }

    private void choose(CarInfoInspection screen, String numRej) {
        Spinner spinner = screen.findViewById(R.id.carInfoInspectionSpinner);
        for (int i = 0; i < spinner.getCount(); i++) {
            // Every spinner item with the same text is selected, so the last match wins; with no
            // match the selection stays as it was.
            if (numRej.equals(spinner.getItemAtPosition(i).toString())) spinner.setSelection(i);
        }
        settle();
    }

    @Test
    public void damagesOfTheChosenCarListedAndMarkedNewOrAll() {
        // Both fields are static and survive between screens, so they are reset to keep an earlier
        // choice from preselecting a car or mode.
        CarInfoInspection.mode = -1;
        CarInfoInspection.certChosenCarIndex = 0;
        CarInfoInspection screen = openTile(open(menuOgledzinyPojazdu.class).get(), R.id.menuOgledzinyPojazdu, 2,
                CarInfoInspection.class).get();
        Spinner spinner = screen.findViewById(R.id.carInfoInspectionSpinner);
        assertEquals(5, spinner.getCount());

        // By default only the new damage is listed, so btnM13's repaired damage leaves infoM13
        // uncoloured.
        choose(screen, "NO12345");
        assertEquals(List.of("Przód – maska - Porysowanie (Nowa)"), damages(screen));
        assertEquals(screen.getColor(R.color.Porysowanie), colour(screen, R.id.infoM02));
        assertEquals(0, colour(screen, R.id.infoM13));

        // "All" adds the repaired damage as the second row and colours its part.
        screen.findViewById(R.id.inspectionAll).performClick();
        settle();
        assertEquals(2, damages(screen).size());
        assertEquals("Tył – zderzak - Wgniecenie (Naprawiona)", damages(screen).get(1));
        assertEquals(screen.getColor(R.color.Wgniecenie), colour(screen, R.id.infoM13));

        // A car with no damages clears both the table and the diagram.
        choose(screen, "NO54321");
        assertEquals(List.of(), damages(screen));
        assertEquals(0, colour(screen, R.id.infoM02));

        choose(screen, "NO12345");
        // NO12345 comes back while "all" is still on; pressing New brings the list back to its one
        // new damage.
        screen.findViewById(R.id.inspectionNew).performClick();
        settle();
        assertEquals(1, damages(screen).size());

        // A car whose damages fail to load shows none of the previous car's.
        api.stop();
        choose(screen, "WA7788K");
        assertEquals(List.of(), damages(screen));
    }
}
