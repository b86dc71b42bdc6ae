/*
 * Checks which screen every tile or button of the app's menus starts, and with which mode extra.
 * opens taps each view in turn, pops the intent it started and writes the activity's short class
 * name followed by the value of IsCarHisEvent or IsMobileEvent when present. The main menu test
 * changes Global.login, the config version and the API's reachability to show which tiles depend
 * on permissions. The second test walks the other menus, switching Global.permPrzekazanie and the
 * version as it goes.
 */
package carmen.software.carmenapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MenuTest extends AppTestBase {

    /** What each tile (or button) of a menu opens: the screen and the mode extra it passes. */
    private List<String> opens(Activity menu, int... viewIds) {
        // A GridView id expands to every tile it builds, in grid order; any other id is tapped as
        // a single view.
        List<View> taps = new ArrayList<>();
        for (int id : viewIds) {
            View view = menu.findViewById(id);
            if (view instanceof GridView) {
                shadowOf((GridView) view).populateItems();
                for (int i = 0; i < ((GridView) view).getChildCount(); i++)
                    taps.add(((GridView) view).getChildAt(i));
            } else {
                taps.add(view);
            }
        }
        List<String> screens = new ArrayList<>();
        for (View tap : taps) {
            tap.performClick();
            // getNextStartedActivity removes the intent it returns, so each tap reads only its
            // own; a tap that starts nothing gives null and fails on the next line.
            Intent intent = shadowOf(menu).getNextStartedActivity();
            // For a class in the app's package the short class name begins with a dot, so
            // ".CarHisEvent" becomes "CarHisEvent".
            String screen = intent.getComponent().getShortClassName().substring(1);
            // The true default is never used because hasExtra is checked first, so "CarHisEvent
            // false" means the extra was really false.
            for (String extra : new String[]{"IsCarHisEvent", "IsMobileEvent"})
                if (intent.hasExtra(extra))
                    screen += " " + intent.getBooleanExtra(extra, true);
            screens.add(screen);
        }
        return screens;
    }

    private List<String> opens(Class<? extends Activity> menu, int... viewIds) {
        // A new menu is opened on each call so changed globals take effect in the tiles it builds.
        return opens(open(menu).get(), viewIds);
    }

    @Test
    public void tilesFollowTheUsersPermissionsAndOpenTheirScreens() {
        Menu menu = open(Menu.class).get();
        // With the default login there are six tiles, and tile 0 carries both a label and an icon.
        assertEquals(Arrays.asList("menuPrzekazaniePojazdu", "menuOgledzinyPojazdu", "CarHisCounter",
                "CertificationsView", "CarInfoView", "PracownikMenu"), opens(menu, R.id.menuMain));
        View tile = ((GridView) menu.findViewById(R.id.menuMain)).getChildAt(0);
        assertEquals("Przekazanie pojazdu", ((TextView) tile.findViewById(R.id.menuMainText)).getText().toString());
        assertNotNull(((ImageView) tile.findViewById(R.id.menuMainIcon)).getDrawable());

        // The other login loses the first three tiles; Virtual_X001 adds ParkingSharingMenu at the
        // end.
        Global.login = "ewa";
        assertEquals(Arrays.asList("CertificationsView", "CarInfoView", "PracownikMenu"),
                opens(Menu.class, R.id.menuMain));
        ConfigVersion.setVersion(VCControl.Version.Virtual_X001);
        assertEquals(Arrays.asList("CertificationsView", "CarInfoView", "PracownikMenu", "ParkingSharingMenu"),
                opens(Menu.class, R.id.menuMain));

        // Without the permissions' reply the error is shown beside the tiles shown to everyone.
        api.stop();
        // With the API stopped, CertificationsView drops out as well, leaving only the tiles shown
        // to everyone.
        assertEquals(Arrays.asList("CarInfoView", "PracownikMenu", "ParkingSharingMenu"), opens(Menu.class, R.id.menuMain));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("ERROR: "));
    }

    @Test
    public void theOtherMenusOpenTheirScreens() {
        assertEquals(Arrays.asList("CarHisEvent true", "CarHisEventView true", "HistoryCar", "HistoryUser"),
                opens(menuPrzekazaniePojazdu.class, R.id.menuPrzekazaniePojazdu));
        assertEquals(Arrays.asList("CarHisEvent false", "CarHisEventView false", "CarInfoInspection"),
                opens(menuOgledzinyPojazdu.class, R.id.menuOgledzinyPojazdu));
        assertEquals(Arrays.asList("PrzekazanieMobileView true", "PrzekazanieMobileView false", "PracownikInfoView"),
                opens(PracownikMenu.class, R.id.menuPracownik));
        assertEquals(Arrays.asList("PrzekazanieMobileView true", "PrzekazanieMobileView false"),
                opens(PrzekazanieMobileActivity.class, R.id.menuPrzekazanieMobile));
        assertEquals(Arrays.asList("CarHisEvent true", "CarHisEvent false", "CarHisEventView true", "CarHisEventView false"),
                opens(StartMenu.class, R.id.tab1Btn, R.id.tab2Btn, R.id.tab3Btn, R.id.tab4Btn));
        assertEquals(Arrays.asList("menuPrzekazaniePojazdu", "menuOgledzinyPojazdu", "CarHisCounter",
                "CertificationsView", "CarInfoView", "ParkingSharingMenu", "PracownikMenu"),
                opens(testMenuNew.class, R.id.button, R.id.button2, R.id.button3, R.id.button4,
                        R.id.button5, R.id.button6, R.id.button7));

        // Without permPrzekazanie only the false variants appear; the flag is set back to false at
        // the end.
        Global.permPrzekazanie = false;
        assertEquals(Arrays.asList("CarHisEvent false", "CarHisEventView false"),
                opens(CarHisEventMenu.class, R.id.menuCarHisEvent));
        Global.permPrzekazanie = true;
        assertEquals(Arrays.asList("CarHisEvent true", "CarHisEventView true", "CarHisEvent false", "CarHisEventView false"),
                opens(CarHisEventMenu.class, R.id.menuCarHisEvent));
        Global.permPrzekazanie = false;

        // MainMenu has four entries by default, and ParkingSharingMenu offers only favourites
        // until the version is Virtual_X001.
        assertEquals(Arrays.asList("CarHisEventMenu", "CarHisCounter", "CertificationsView", "CarInfoView"),
                opens(MainMenu.class, R.id.menu));
        assertEquals(Arrays.asList("ParkingSharingFavourite"), opens(ParkingSharingMenu.class, R.id.menuParkingSharing));

        ConfigVersion.setVersion(VCControl.Version.Virtual_X001);
        assertEquals(Arrays.asList("CarHisEventMenu", "CarHisCounter", "CertificationsView", "CarInfoView",
                "ParkingSharingMenu"), opens(MainMenu.class, R.id.menu));
        assertEquals(Arrays.asList("PSParkingPlaceMy", "PSReservedPlaceMy", "PSFindPlaceMy", "ParkingSharingFavourite"),
                opens(ParkingSharingMenu.class, R.id.menuParkingSharing));

        // For the other login, PracownikMenu drops its "PrzekazanieMobileView true" entry.
        Global.login = "ewa";
        assertEquals(Arrays.asList("PrzekazanieMobileView false", "PracownikInfoView"),
                opens(PracownikMenu.class, R.id.menuPracownik));
    }
}
