/*
 * Adapts a list of ViewMobileInfo records to rows showing serial number, group type, current user
 * and status, and filters them by text. Two references are kept: originalData, the list passed in,
 * and itemMobile, the list currently shown. Both start as the same list object. Filtering always
 * searches originalData, and publishResults points itemMobile at the result and refreshes the
 * view. getCount, getItem and getView read itemMobile, so every position refers to the filtered
 * list.
 */
package carmen.software.carmenapps;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MobileAdapter extends BaseAdapter implements Filterable {

    /**
     * Full list that every filter pass searches; it is never reassigned after construction.
     */
    List<ViewMobileInfo> originalData = null;
    /**
     * Currently shown list; replaced on each filter result.
     */
    List<ViewMobileInfo> itemMobile = null;

    private final Activity mContext;

    public MobileAdapter(Activity context, List<ViewMobileInfo> itemMobile) {
        this.mContext = context;
        this.itemMobile = itemMobile;
        this.originalData = itemMobile;
    }

    @Override
    public int getCount() {
        return itemMobile.size();
    }

    @Override
    public Object getItem(int position) {
        return itemMobile.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The ID is the position in the current list, so it changes when the filter does.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewMobileInfo mobileItem = itemMobile.get(position);
        String numSer =  mobileItem.eq_num_ser;
        String grupaTyp = mobileItem.eq_group_type_full_name;
        String curUser = mobileItem.eq_curr_us_surname_name;
        String status = mobileItem.eq_status_name ;

        // A recycled row is reused as is and only its four texts are overwritten; a new row is
        // inflated only when none is offered.
        if (convertView == null){
            LayoutInflater inflater = mContext.getLayoutInflater();
            convertView = inflater.inflate(R.layout.row_mobile_layout,null);
        }
        TextView numSerTxt = (TextView) convertView.findViewById(R.id.rowMobileNumSer);
        TextView grupaTypTxt = (TextView) convertView.findViewById(R.id.rowMobileGrupaTyp);
        TextView curUserTxt = (TextView) convertView.findViewById(R.id.rowMobileCurUser);
        TextView statusTxt = (TextView) convertView.findViewById(R.id.rowMobileStatus);

        numSerTxt.setText(numSer);
        grupaTypTxt.setText(grupaTyp);
        curUserTxt.setText(curUser);
        statusTxt.setText(status);
        return convertView;
    }

    @Override
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                // A null or empty query restores the whole original list.
                if (constraint != null && constraint.length() != 0) {
                    List<ViewMobileInfo> resultsModel = new ArrayList<>();
                    // The query, the serial number and the group and user names are lowercased;
                    // a null serial throws, a null name counts as empty.
                    String searchStr = constraint.toString().toLowerCase();
                    // Only serial number, group type and user name are searched; status is not.
                    // For example, query "B1" becomes "b1" and matches serial "AB12".
                    for (ViewMobileInfo itemsModel : originalData) {
                        if( itemsModel.eq_num_ser.toLowerCase().contains(searchStr) ||
                            (itemsModel.eq_group_type_full_name != null ? itemsModel.eq_group_type_full_name.toLowerCase()  : "") .contains(searchStr) ||
                            (itemsModel.eq_curr_us_surname_name != null ? itemsModel.eq_curr_us_surname_name.toLowerCase()  : "") .contains(searchStr)){
                            resultsModel.add(itemsModel);
                        }
                    }
                    filterResults.count = resultsModel.size();
                    filterResults.values = resultsModel;
                } else {
                    filterResults.count = originalData.size();
                    filterResults.values = originalData;
                }
                return filterResults;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Runs on the UI thread after filtering, so getCount and getView see the new list
                // once the view refreshes.
                itemMobile = (List<ViewMobileInfo>) results.values;
                notifyDataSetChanged();
            }
        };
        return filter;
    }

}
