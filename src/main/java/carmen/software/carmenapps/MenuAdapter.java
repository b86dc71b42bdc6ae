package carmen.software.carmenapps;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * Grid of menu tiles showing each item's label. The callers set no item-click listener, so a tap
 * on a tile starts the item's intent itself.
 */
public class MenuAdapter extends ArrayAdapter<MenuItem> {

    private final Activity mContext;

    public MenuAdapter(Activity context, ArrayList<MenuItem> items) {
        // A copy, so the tiles are those of the list as it stands now.
        super(context, R.layout.menu_item, new ArrayList<>(items));
        this.mContext = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // With only a layout resource, the base adapter needs the layout to be a TextView and
        // fills it from the item's toString.
        View tile = super.getView(position, convertView, parent);
        final MenuItem item = getItem(position);
        // The listener is set on every call, because a recycled tile still holds the listener of
        // the item it showed before.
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
