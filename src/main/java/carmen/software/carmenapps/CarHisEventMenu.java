/*
 * Builds the grid menu of car event screens, with entries filtered by configuration and
 * permission. Four intents are prepared: CarHisEvent and CarHisEventView each appear twice, once
 * with IsCarHisEvent true and once false, so the same screens serve both modes. The true pair is
 * added only when the WydanieZdanie option is on and Global.permPrzekazanie is set; the false pair
 * only when the Ogledziny option is on. MenuAdapter renders the list in the GridView.
 */
package carmen.software.carmenapps;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.GridView;

import java.util.ArrayList;

public class CarHisEventMenu extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_his_event_menu);
         ArrayList<MenuItem> menu = new ArrayList<>();

        Intent intent1 = new Intent(this, CarHisEvent.class);
        intent1.putExtra("IsCarHisEvent", true);
        MenuItem menu1 = new MenuItem(getString(R.string.FORM_11_CARHIS_TAB), intent1);

        Intent intent2 = new Intent(this, CarHisEventView.class);
        intent2.putExtra("IsCarHisEvent", true);
        MenuItem menu2 = new MenuItem(getString(R.string.FORM_12_CARHIS_VIEW_TAB), intent2);

        Intent intent31 = new Intent(this, CarHisEvent.class);
        intent31.putExtra("IsCarHisEvent", false);
        MenuItem menu3 = new MenuItem(getString(R.string.FORM_13_OGL_TAB), intent31);

        Intent intent41 = new Intent(this, CarHisEventView.class);
        intent41.putExtra("IsCarHisEvent", false);
        MenuItem menu4 = new MenuItem(getString(R.string.FORM_14_OGL_VIEW_TAB), intent41);

        // If neither condition holds, the list stays empty and the grid shows no entries.
        if(ConfigVersion.config(ConfigVersion.Options.WydanieZdanie) && Global.permPrzekazanie) {
            menu.add(menu1);
            menu.add(menu2);
        }

        if(ConfigVersion.config(ConfigVersion.Options.Ogledziny)) {
            menu.add(menu3);
            menu.add(menu4);
        }

        GridView gridView = (GridView) findViewById(R.id.menuCarHisEvent);

        MenuAdapter menuAdapter = new MenuAdapter(this, menu);
        gridView.setAdapter(menuAdapter);
    }
}
