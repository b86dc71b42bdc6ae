/*
 * Pager over ViewFalPash items: each becomes a TabFragmentFindPlace page titled by fal_name.
 * ClearFragment and addFragment let a caller rebuild the list before notifying the pager.
 */
package carmen.software.carmenapps;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabAdapterFindPlace extends FragmentStatePagerAdapter {

    public List<ViewFalPash> mFragmentViewFalPash = new ArrayList<>();

    public TabAdapterFindPlace(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return TabFragmentFindPlace.newInstance(mFragmentViewFalPash.get(position));
    }

    public void addFragment(ViewFalPash item) {
        mFragmentViewFalPash.add(item);
    }

    /**
     * Only empties the list. The pager sees the change after notifyDataSetChanged, when getCount
     * then returns 0.
     */
    public void ClearFragment() {
        mFragmentViewFalPash.clear();
    }

    @Override
    public int getCount() {
        return mFragmentViewFalPash.size();
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return mFragmentViewFalPash.get(position).fal_name;
    }

    /**
     * POSITION_NONE makes every existing page be recreated when the data set changes.
     */
    @Override public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
