/*
 * Builds a tile menu of three entries, each a localized label paired with an Intent. The list is
 * handed to a MenuAdapter on the grid view.
 */
package carmen.software.carmenapps;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.GridView;

import java.util.ArrayList;

public class menuOgledzinyPojazdu extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_ogledziny_pojazdu);


        ArrayList<MenuItem> menu = new ArrayList<MenuItem>();

        Intent intent3 = new Intent(this, CarHisEvent.class);
        // IsCarHisEvent=false opens CarHisEvent in this menu's mode; the handover menu launches
        // the same two screens with true.
        intent3.putExtra("IsCarHisEvent", false);

        MenuItem menu3 = new MenuItem(getString(R.string.TILE_20_01_CAR_OGL_ADD), intent3);
        menu.add(menu3);

        Intent intent4 = new Intent(this, CarHisEventView.class);
        intent4.putExtra("IsCarHisEvent", false);

        MenuItem menu4 = new MenuItem(getString(R.string.TILE_20_02_CAR_OGL_PRE_VIEW), intent4);
        menu.add(menu4);

        Intent intent5 = new Intent(this, CarInfoInspection.class);
        MenuItem menu5 = new MenuItem(getString(R.string.TILE_20_01_CAR_OGL_INSPECTION_VIEW), intent5);
        menu.add(menu5);


        // findViewById returns null if the layout lacks this id, and setAdapter would then throw.
        // setContentView must run first for the lookup to find anything.
        GridView gridView = (GridView)findViewById(R.id.menuOgledzinyPojazdu);

        MenuAdapter menuAdapter = new MenuAdapter(this, menu);

        gridView.setAdapter(menuAdapter);

    }
}
