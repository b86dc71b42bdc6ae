/*
 * Exercises the parking-sharing screens with the version set to Virtual_X001, which MenuTest shows
 * is what adds the parking tile. Screens are reached through the main menu and the parking menu,
 * or opened directly. Pager screens are read by laying out the ViewPager and taking the fragment
 * whose user-visible hint is set. Within a test the screens share the test API's parking data, so
 * a favourite toggled or a place reserved or released on one screen appears on another opened
 * later. Toasts confirm the outcome of each action.
 */
package carmen.software.carmenapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** J18–J21: favourite car parks, finding and reserving a place, my places, my reservations. */
public class ParkingSharingTest extends AppTestBase {

    @Before
    public void parkingVersion() {
        // PSFindPlaceMy.mode is static, so it is reset to keep a mode chosen in one test from
        // reaching the next.
        ConfigVersion.setVersion(VCControl.Version.Virtual_X001);
        PSFindPlaceMy.mode = -1;
    }

    /** Opens a parking screen as the user does: the main menu's parking tile, then the screen's tile. */
    private <T extends AppCompatActivity> T fromMenu(int tile, Class<T> screen) {
        // Tile 6 of the main grid is ParkingSharingMenu under this version; the tile argument
        // indexes the parking grid: 0 my places, 1 reservations, 2 find, 3 favourites.
        ParkingSharingMenu menu = openTile(open(Menu.class).get(), R.id.menuMain, 6, ParkingSharingMenu.class).get();
        return openTile(menu, R.id.menuParkingSharing, tile, screen).get();
    }

    /** The pager's current page, after the pending calls and a layout of the pager. */
    private View page(AppCompatActivity screen, int pagerId) {
        settle();
        ViewPager pager = screen.findViewById(pagerId);
        // The pager is measured and laid out by hand at a fixed 480 by 800, and the fragments'
        // views are searched only after that.
        pager.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        pager.layout(0, 0, 480, 800);
        settle();
        // The support pager adapters give only the current item a true user-visible hint, so the
        // first such fragment with a view is the page on screen.
        for (Fragment f : screen.getSupportFragmentManager().getFragments())
            if (f.getUserVisibleHint() && f.getView() != null) return f.getView();
        throw new AssertionError("no current page");
    }

    private String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    private void tap(View page, int id) {
        page.findViewById(id).performClick();
        settle();
    }

    private int tabs(AppCompatActivity screen, int pagerId) {
        ViewPager pager = screen.findViewById(pagerId);
        // A pager with no adapter counts as having no pages.
        return pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
    }

    private View row(ListView list, int i) {
        // Rows are rebuilt before each lookup so they reflect the adapter's current data after a
        // toggle.
        shadowOf(list).populateItems();
        return list.getChildAt(i);
    }

    @Test
    public void favouritesAreMarkedAndToggledByRowOrBox() {
        ParkingSharingFavourite screen = fromMenu(3, ParkingSharingFavourite.class);
        ListView list = screen.findViewById(R.id.PSFavouriteLV);
        assertEquals("DOSTĘPNE PARKINGI", ((TextView) screen.findViewById(R.id.PSFavouriteWaitTxt)).getText().toString());
        // Three car parks are listed, and only the first starts as a favourite.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Parking Olsztyn Centrum", text(row(list, 0), R.id.rowTextView));
        assertTrue(((CheckBox) row(list, 0).findViewById(R.id.rowCheckBox)).isChecked());
        assertTrue(!((CheckBox) row(list, 1).findViewById(R.id.rowCheckBox)).isChecked());
        // A scroll reuses the favourite's row for the other car park, which has no colour.
        assertEquals(null, list.getAdapter().getView(1, row(list, 0), list).getBackground());

        // Tapping the row's text marks the second car park and gives it the favourite colour;
        // tapping the first one's checkbox unmarks it.
        tap(row(list, 1), R.id.rowTextView);
        assertTrue(((CheckBox) row(list, 1).findViewById(R.id.rowCheckBox)).isChecked());
        assertEquals(screen.getResources().getColor(R.color.colorRowFavourite),
                ((ColorDrawable) row(list, 1).getBackground()).getColor());
        tap(row(list, 0), R.id.rowCheckBox);
        assertTrue(!((CheckBox) row(list, 0).findViewById(R.id.rowCheckBox)).isChecked());

        // The find screen's favourites now hold only the Mokotów car park.
        PSFindPlaceMy find = open(PSFindPlaceMy.class).get();
        assertEquals(1, tabs(find, R.id.viewPagerFindPlace));
        assertEquals("Parking Warszawa Mokotów", text(page(find, R.id.viewPagerFindPlace), R.id.tab_find_parking_txt));
    }

    @Test
    public void findAndReserveAFreePlace() {
        // By default only favourites are searched, so there is a single tab, the Olsztyn Centrum
        // favourite.
        PSFindPlaceMy find = fromMenu(2, PSFindPlaceMy.class);
        assertEquals(1, tabs(find, R.id.viewPagerFindPlace));
        View sheet = page(find, R.id.viewPagerFindPlace);
        assertEquals("Parking Olsztyn Centrum", text(sheet, R.id.tab_find_parking_txt));

        // Find opens the second section with a free place and a car; the car text is replaced
        // before accepting so the reservation is made for NO12345.
        tap(sheet, R.id.btnFragmentFindFind);
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.PSFindL2).getVisibility());
        assertEquals("A-03", text(sheet, R.id.tab_find_place_txt));
        assertEquals("WA1122M", text(sheet, R.id.tab_find_car_txt));
        ((TextView) sheet.findViewById(R.id.tab_find_car_txt)).setText("NO12345");
        tap(sheet, R.id.btnFragmentFindAccept);
        assertEquals("Miejsce zostało zarezerwowane", ShadowToast.getTextOfLatestToast());

        PSReservedPlaceMy mine = open(PSReservedPlaceMy.class).get();
        // The reservation just made is the second tab on the reservations screen.
        assertEquals(2, tabs(mine, R.id.viewPagerReservedPlace));

        // "All" lists every car park; Mokotów has no free place left; Dworzec's is offered with
        // the car number the reservation was made with.
        find.findViewById(R.id.allRB).performClick();
        settle();
        assertEquals(3, tabs(find, R.id.viewPagerFindPlace));
        TabLayout titles = find.findViewById(R.id.tabLayoutFindPlace);
        assertEquals("Parking Olsztyn Dworzec", titles.getTabAt(2).getText().toString());
        ViewPager pager = find.findViewById(R.id.viewPagerFindPlace);
        // Each page change is followed by a new page lookup, because the sheet shown changes with
        // it.
        pager.setCurrentItem(1);
        sheet = page(find, R.id.viewPagerFindPlace);
        assertEquals("Parking Warszawa Mokotów", text(sheet, R.id.tab_find_parking_txt));
        tap(sheet, R.id.btnFragmentFindFind);
        assertEquals("Brak wolnych miejsc", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, sheet.findViewById(R.id.PSFindL2).getVisibility());
        pager.setCurrentItem(2);
        sheet = page(find, R.id.viewPagerFindPlace);
        tap(sheet, R.id.btnFragmentFindFind);
        // Dworzec offers C-01 and fills in NO12345, the car the earlier reservation used.
        assertEquals("C-01", text(sheet, R.id.tab_find_place_txt));
        assertEquals("NO12345", text(sheet, R.id.tab_find_car_txt));
    }

    @Test
    public void acceptFailsWhenTheFoundPlaceIsGone() {
        // The first sheet finds A-03 but does not accept it yet.
        View sheet = page(fromMenu(2, PSFindPlaceMy.class), R.id.viewPagerFindPlace);
        tap(sheet, R.id.btnFragmentFindFind);
        assertEquals("A-03", text(sheet, R.id.tab_find_place_txt));

        // A-03 is reserved from another screen meanwhile, so finding again finds none.
        View other = page(open(PSFindPlaceMy.class).get(), R.id.viewPagerFindPlace);
        tap(other, R.id.btnFragmentFindFind);
        tap(other, R.id.btnFragmentFindAccept);
        // Finding again on the first sheet reports no place, and accepting afterwards fails
        // instead of reserving the A-03 found earlier.
        tap(sheet, R.id.btnFragmentFindFind);
        assertEquals("Brak wolnych miejsc", ShadowToast.getTextOfLatestToast());
        tap(sheet, R.id.btnFragmentFindAccept);
        assertEquals("Rezerwacja miejsca nie powiodła się", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void ownPlaceIsSharedAndBlocked() {
        PSParkingPlaceMy screen = fromMenu(0, PSParkingPlaceMy.class);
        // Two own places; the first, A-01, starts with Block hidden and Share visible.
        assertEquals(2, tabs(screen, R.id.viewPager));
        View sheet = page(screen, R.id.viewPager);
        assertEquals("A-01", text(sheet, R.id.tab_place_txt));
        assertEquals(View.INVISIBLE, sheet.findViewById(R.id.btnFragmentBlock).getVisibility());
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.btnFragmentShare).getVisibility());

        // Sharing swaps the buttons; the page is looked up again to read the new status.
        tap(sheet, R.id.btnFragmentShare);
        assertEquals("Miejsce zostało udostępnione", ShadowToast.getTextOfLatestToast());
        sheet = page(screen, R.id.viewPager);
        assertEquals("Miejsce udostępnione przez właściciela", text(sheet, R.id.tab_status_txt));
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.btnFragmentBlock).getVisibility());
        assertEquals(View.INVISIBLE, sheet.findViewById(R.id.btnFragmentShare).getVisibility());

        tap(sheet, R.id.btnFragmentBlock);
        assertEquals("Miejsce zostało zablokowane", ShadowToast.getTextOfLatestToast());
        // The blocked state is read from a newly opened screen, so it comes from the API and not
        // from the old page.
        sheet = page(open(PSParkingPlaceMy.class).get(), R.id.viewPager);
        assertEquals("Miejsce zablokowane przez właściciela", text(sheet, R.id.tab_status_txt));
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.btnFragmentShare).getVisibility());
    }

    @Test
    public void reservationIsComplainedAboutAndReleased() {
        PSReservedPlaceMy screen = fromMenu(1, PSReservedPlaceMy.class);
        // One reservation, B-01.
        assertEquals(1, tabs(screen, R.id.viewPagerReservedPlace));
        View sheet = page(screen, R.id.viewPagerReservedPlace);
        assertEquals("B-01", text(sheet, R.id.tab_reserved_place_txt));

        // Skarga opens the complaint section, Add files the complaint, and the Skarga button is
        // then hidden.
        tap(sheet, R.id.btnFragmentReservedSkarga);
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.PS_reserved_2).getVisibility());
        tap(sheet, R.id.btnFragmentReservedAdd);
        assertEquals("Skarga została złożona", ShadowToast.getTextOfLatestToast());
        sheet = page(screen, R.id.viewPagerReservedPlace);
        assertEquals("Zgłoszono skargę: miejsce zajęte", text(sheet, R.id.tab_reserved_status_txt));
        assertEquals(View.INVISIBLE, sheet.findViewById(R.id.btnFragmentReservedSkarga).getVisibility());

        // Releasing the only reservation leaves the pager with no pages, and a newly opened screen
        // reports that there are no reservations.
        tap(sheet, R.id.btnFragmentReservedZwolnij);
        assertEquals("Miejsce zostało zwolnione", ShadowToast.getTextOfLatestToast());
        assertEquals(0, tabs(screen, R.id.viewPagerReservedPlace));

        open(PSReservedPlaceMy.class);
        assertEquals("Brak rezerwacji", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void releaseEndsAfterTheScreenTurned() {
        ActivityController<PSReservedPlaceMy> screen = open(PSReservedPlaceMy.class);
        // No settle follows the click, so the release is still pending when the screen is
        // recreated.
        page(screen.get(), R.id.viewPagerReservedPlace).findViewById(R.id.btnFragmentReservedZwolnij).performClick();
        // The phone turns while the release runs; the new screen shows the place released.
        screen.recreate();
        settle();
        assertEquals("Brak rezerwacji", ShadowToast.getTextOfLatestToast());
    }
}
