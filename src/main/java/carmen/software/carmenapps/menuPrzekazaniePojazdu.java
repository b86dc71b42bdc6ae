/*
 * Builds a four-tile menu. The first two tiles are the add and preview screens shared with the
 * inspection menu, launched here with IsCarHisEvent=true; the other two are the car history list
 * and the user history list. Each label and Intent goes into a MenuItem, and the list is given to
 * a MenuAdapter on the grid.
 */
package carmen.software.carmenapps;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.GridView;

import java.util.ArrayList;

public class menuPrzekazaniePojazdu extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_przekazanie_pojazdu);

        ArrayList<MenuItem> menu = new ArrayList<MenuItem>();

        Intent intent1 = new Intent(this, CarHisEvent.class);
        // true selects the other mode of CarHisEvent; the inspection menu passes false for the
        // same screen.
        intent1.putExtra("IsCarHisEvent", true);

        MenuItem menu1 = new MenuItem(getString(R.string.TILE_10_01_CAR_HIS_WYDANIE_ADD), intent1);
        menu.add(menu1);

        Intent intent2 = new Intent(this, CarHisEventView.class);
        intent2.putExtra("IsCarHisEvent", true);
        MenuItem menu2 = new MenuItem(getString(R.string.TILE_10_02_CAR_HIS_WYDANIE_PRE_VIEW), intent2);
        menu.add(menu2);

        Intent intent31 = new Intent(this, HistoryCar.class);

        MenuItem menu3 = new MenuItem(getString(R.string.TILE_10_03_CAR_HIS_CAR_LIST), intent31);
        menu.add(menu3);

        // HistoryCar and HistoryUser are started by Intents that carry no extras.
        Intent intent4 = new Intent(this, HistoryUser.class);
        MenuItem menu4 = new MenuItem(getString(R.string.TILE_10_04_CAR_HIS_US_LIST), intent4);
        menu.add(menu4);

        GridView gridView = (GridView)findViewById(R.id.menuPrzekazaniePojazdu);

        MenuAdapter menuAdapter = new MenuAdapter(this, menu);

        gridView.setAdapter(menuAdapter);
    }
}
