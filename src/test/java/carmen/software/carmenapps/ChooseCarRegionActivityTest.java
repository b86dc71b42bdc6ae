/*
 * Opens the region car chooser and clicks its second car. The pick must finish the chooser and
 * write the car's id and registration into the static fields read by CarHisEvent and
 * CarHisEventView, set both chose-car flags and reset the view's record index to 0. The fields
 * start at other values, so every one checked afterwards was set by the click.
 */
package carmen.software.carmenapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import org.junit.Test;

public class ChooseCarRegionActivityTest extends AppTestBase {

    @Test
    public void listsTheRegionsCarsAndAPickBecomesTheChosenCar() {
        CarHisEvent.choseCarInvoked = CarHisEventView.choseCarInvoked = false;
        CarHisEvent.CarChosenID = 0;
        // Index 3 is set so the reset to 0 after the pick can be seen.
        CarHisEventView.CarHisChosenIndex = 3;

        ChooseCarRegionActivity chooser = open(ChooseCarRegionActivity.class).get();
        ListView cars = chooser.findViewById(R.id.lvCarsRegion);
        shadowOf(cars).populateItems();
        // Three cars; the item at index 1, NO54321, is the one whose id 2 is asserted below.
        assertEquals(3, cars.getCount());
        assertEquals("NO54321", cars.getItemAtPosition(1).toString());

        cars.performItemClick(cars.getChildAt(1), 1, cars.getItemIdAtPosition(1));
        assertTrue(chooser.isFinishing());
        assertEquals(2, CarHisEvent.CarChosenID);
        assertTrue(CarHisEvent.choseCarInvoked);
        assertEquals(2, CarHisEventView.CarChosenID);
        assertEquals("NO54321", CarHisEventView.CarChosenNumRej);
        assertEquals(0, CarHisEventView.CarHisChosenIndex);
        assertTrue(CarHisEventView.choseCarInvoked);
    }
}
