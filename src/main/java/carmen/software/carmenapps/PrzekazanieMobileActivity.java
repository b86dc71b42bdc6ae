/*
 * Shows a fixed two-tile grid. Both tiles open PrzekazanieMobileView and differ only in the
 * IsMobileEvent extra: true for the first tile, false for the second. No permission check or
 * network call is made, and the labels are literal strings, not resources.
 */
package carmen.software.carmenapps;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.GridView;

import java.util.ArrayList;

public class PrzekazanieMobileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_przekazanie_mobile);

        ArrayList<MenuItem> menu = new ArrayList<MenuItem>();

        Intent intent1 = new Intent(this, PrzekazanieMobileView.class);
        intent1.putExtra("IsMobileEvent", true);
        MenuItem menu1 = new MenuItem("przekazanie aparatu telefonicznego", intent1);
        menu.add(menu1);

        Intent intent2 = new Intent(this, PrzekazanieMobileView.class);
        intent2.putExtra("IsMobileEvent", false);
        MenuItem menu2 = new MenuItem("przekazanie numeru telefonu", intent2);
        menu.add(menu2);

        // The adapter gets the list after both items are added, so the tiles appear in insertion
        // order.
        GridView gridView = (GridView) findViewById(R.id.menuPrzekazanieMobile);
        MenuAdapter menuAdapter = new MenuAdapter(this, menu);
        gridView.setAdapter(menuAdapter);

    }

}
