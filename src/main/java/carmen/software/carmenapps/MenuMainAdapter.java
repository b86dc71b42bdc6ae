package carmen.software.carmenapps;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Grid of main menu tiles, each with its icon and label; a tap on a tile starts the item's intent.
 */
public class MenuMainAdapter extends BaseAdapter {

    private final Activity mContext;
    private final ArrayList<MenuMainItem> items;

    public MenuMainAdapter(Activity context, ArrayList<MenuMainItem> items) {
        this.mContext = context;
        this.items = new ArrayList<>(items);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MenuMainItem item = items.get(position);
        if (convertView == null) {
            convertView = mContext.getLayoutInflater().inflate(R.layout.menu_main_item, parent, false);
        }
        ((ImageView) convertView.findViewById(R.id.menuMainIcon)).setImageDrawable(item.res);
        ((TextView) convertView.findViewById(R.id.menuMainText)).setText(item.txt);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Global.Vibrate(mContext);
                mContext.startActivity(item.intent);
            }
        });
        return convertView;
    }
}
