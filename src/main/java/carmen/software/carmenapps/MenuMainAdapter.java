/*
 * Shows the main menu as a grid of tiles, each with an icon and a label. ArrayAdapter inflates
 * each tile and writes the item's text into it, and getView then adds the icon and a tap that
 * vibrates and starts the item's intent.
 */
package carmen.software.carmenapps;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Grid of main menu tiles, each with its icon and label; a tap on a tile starts the item's intent.
 */
public class MenuMainAdapter extends ArrayAdapter<MenuMainItem> {

    private final Activity mContext;

    public MenuMainAdapter(Activity context, ArrayList<MenuMainItem> items) {
        // R.id.menuMainText tells ArrayAdapter which TextView in the menu_main_item layout gets
        // each item's toString(). The list is copied, so later changes to the caller's list do not
        // reach the grid.
        super(context, R.layout.menu_main_item, R.id.menuMainText, new ArrayList<>(items));
        this.mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView may still hold another item's icon and listener, so both are set
        // again on every call.
        View tile = super.getView(position, convertView, parent);
        final MenuMainItem item = getItem(position);
        ((ImageView) tile.findViewById(R.id.menuMainIcon)).setImageDrawable(item.res);
        tile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Global.Vibrate(mContext);
                mContext.startActivity(item.intent);
            }
        });
        return tile;
    }
}
