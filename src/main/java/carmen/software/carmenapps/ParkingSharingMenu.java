/*
 * Builds the parking sharing tile grid. Each tile pairs a label with an Intent for its screen, and
 * MenuAdapter shows the tiles in the order they were added.
 */
package carmen.software.carmenapps;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.GridView;

import java.util.ArrayList;

public class ParkingSharingMenu extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parking_sharing_menu);

        ArrayList<MenuItem> menu = new ArrayList<>();

        Intent intent1 = new Intent(this, PSParkingPlaceMy.class);
        MenuItem menu1 = new MenuItem(
                getResources().getString(R.string.TILE_90_01_PARKING_MOJE_MIEJSCA),intent1);

        Intent intent2 = new Intent(this, PSReservedPlaceMy.class);
        MenuItem menu2 = new MenuItem(
                getResources().getString(R.string.TILE_90_02_PARKING_MOJE_MIEJSCA_SHARE),intent2);

        Intent intent3 = new Intent(this, PSFindPlaceMy.class);
        MenuItem menu3 = new MenuItem(
                getResources().getString(R.string.TILE_90_03_PARKING_SEARCH),intent3);

        Intent intent4 = new Intent(this, ParkingSharingFavourite.class);
        MenuItem menu4 = new MenuItem(
                getString(R.string.TILE_90_03_PARKING_CONFIG),intent4);

        // The first three tiles appear only when ConfigVersion enables their option. With only
        // ParkingZnajdzWolne enabled, the grid holds the search tile and then the favourites tile.
        if (ConfigVersion.config(ConfigVersion.Options.ParkingMojeMiejsca))
            menu.add(menu1);

        if (ConfigVersion.config(ConfigVersion.Options.ParkingMojeRezerwacje))
            menu.add(menu2);

        if (ConfigVersion.config(ConfigVersion.Options.ParkingZnajdzWolne ))
            menu.add(menu3);

         // The favourites tile is added unconditionally, so the grid always has at least one tile.
         menu.add(menu4);

        GridView gridView = (GridView) findViewById(R.id.menuParkingSharing);
        MenuAdapter menuAdapter = new MenuAdapter
                (ParkingSharingMenu.this,menu);

        gridView.setAdapter(menuAdapter);
    }
}
