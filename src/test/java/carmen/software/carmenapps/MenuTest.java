package carmen.software.carmenapps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;

import org.junit.Test;

public class MenuTest extends AppTestBase {

    private GridView tiles(Menu menu) {
        GridView grid = menu.findViewById(R.id.menuMain);
        shadowOf(grid).populateItems();
        return grid;
    }

    @Test
    public void tilesFollowTheUsersPermissionsAndOpenTheirScreens() {
        Menu menu = open(Menu.class).get();
        GridView grid = tiles(menu);
        assertEquals(6, grid.getAdapter().getCount());
        assertEquals("Przekazanie pojazdu", grid.getAdapter().getItem(0).toString());

        grid.getChildAt(2).performClick();
        assertEquals(CarHisCounter.class.getName(),
                shadowOf(menu).getNextStartedActivity().getComponent().getClassName());

        Global.login = "ewa";
        GridView ewas = tiles(open(Menu.class).get());
        assertEquals(3, ewas.getAdapter().getCount());
        assertEquals("Certyfikaty", ewas.getAdapter().getItem(0).toString());
    }
}
