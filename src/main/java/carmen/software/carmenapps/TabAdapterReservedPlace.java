/*
 * Pager over ViewFasPash items, each shown as a TabFragmentReservedPlace page titled by
 * fas_fal_man_name. The public list has no clear method, so callers edit it directly before
 * notifying.
 */
package carmen.software.carmenapps;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabAdapterReservedPlace extends FragmentStatePagerAdapter {

    public List<ViewFasPash> mFragmentViewFasPash = new ArrayList<>();

    public TabAdapterReservedPlace(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return TabFragmentReservedPlace.newInstance(mFragmentViewFasPash.get(position));
    }

    public void addFragment(ViewFasPash item) {
        mFragmentViewFasPash.add(item);
    }

    @Override
    public int getCount() {
        return mFragmentViewFasPash.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return mFragmentViewFasPash.get(position).fas_fal_man_name;
    }

    /**
     * Every page counts as changed, so all pages are rebuilt on notifyDataSetChanged.
     */
    @Override public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
