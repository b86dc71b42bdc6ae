/*
 * Builds the main menu as a grid of MenuItem tiles, each pairing a label with an Intent for the
 * screen it opens. All five items are created, but only those whose ConfigVersion option is
 * enabled for the active version are added to the list, in a fixed order. MenuAdapter then renders
 * that list in the GridView.
 */
package carmen.software.carmenapps;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.GridView;

import java.util.ArrayList;

public class MainMenu extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);

        ArrayList<MenuItem> menu = new ArrayList<>();


        Intent carHisEventIntent = new Intent(this, CarHisEventMenu.class);
        MenuItem carHisEventMenu = new MenuItem("WYDANIA/ ZDANIA",
                carHisEventIntent);



        Intent intent5 = new Intent(this, CarHisCounter.class);
        MenuItem menu5 = new
                MenuItem(getResources().getString(R.string.FORM_15_LICZ_TAB),
                intent5);


        Intent intent6 = new Intent(this, CertificationsView.class);
        MenuItem menu6 = new MenuItem(getString(R.string.FORM_16_CERT_TAB),
                intent6);


        Intent intent7 = new Intent(this, CarInfoView.class);
        MenuItem menu7 = new MenuItem(getString(R.string.FORM_17_CAR_INFO_TAB),
                intent7);


        Intent parkingSharingIntent = new Intent(this, ParkingSharingMenu.class);
        MenuItem parkingSharingMenu = new MenuItem("Parking Sharing",
                parkingSharingIntent);


        // The order of these checks is the order of the tiles; with every option off the grid
        // stays empty.
        if(ConfigVersion.config(ConfigVersion.Options.CarHisEvent)) {
            menu.add(carHisEventMenu);
        }
        if(ConfigVersion.config(ConfigVersion.Options.Liczniki))
            menu.add(menu5);
        if(ConfigVersion.config(ConfigVersion.Options.Certyfikaty))
            menu.add(menu6);
        if(ConfigVersion.config(ConfigVersion.Options.InfoCar))
            menu.add(menu7);

        if(ConfigVersion.config(ConfigVersion.Options.ParkingSharing))
            menu.add(parkingSharingMenu);

        GridView gridView = (GridView) findViewById(R.id.menu);
        MenuAdapter menuAdapter = new MenuAdapter(this, menu);
        gridView.setAdapter(menuAdapter);

    }
}
