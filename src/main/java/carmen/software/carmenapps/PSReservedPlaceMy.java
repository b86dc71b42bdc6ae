package carmen.software.carmenapps;

import android.support.v4.app.FragmentStatePagerAdapter;

/**
 * The places the user has reserved, one TabFragmentReservedPlace page each, where a place can be
 * released or complained about.
 */
public class PSReservedPlaceMy extends PSParkingPlaceMy {

    /**
     * These fields are set before onCreate runs, because the superclass onCreate reads them to
     * choose the layout, the pager and the request mode.
     */
    public PSReservedPlaceMy() {
        layout = R.layout.activity_psreserved_place_my;
        pager = R.id.viewPagerReservedPlace;
        mode = VCControl.ParkingSharingMode.Rezerwujacy.value;
        noPlaces = "Brak rezerwacji";
    }

    /**
     * TabFragmentReservedPlace casts the pager's adapter to TabAdapterReservedPlace.
     */
    @Override
    FragmentStatePagerAdapter newAdapter(ViewFasPash[] places) {
        // One page per place, in the order of the array.
        TabAdapterReservedPlace adapter = new TabAdapterReservedPlace(getSupportFragmentManager());
        for (int i = 0; i < places.length; i++) {
            adapter.addFragment(places[i]);
        }
        return adapter;
    }
}
