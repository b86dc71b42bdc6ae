/*
 * Pager adapter that turns each ViewFasPash in a public list into a TabFragment page titled by its
 * fas_fal_man_name. TabFragment replaces the list contents directly and then calls
 * notifyDataSetChanged.
 */
package carmen.software.carmenapps;

import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class TabAdapter extends FragmentStatePagerAdapter {

    public List<ViewFasPash> mFragmentViewFasPash = new ArrayList<>();

    public TabAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        return TabFragment.newInstance(mFragmentViewFasPash.get(position));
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
     * Returning POSITION_NONE makes the pager drop and recreate every page on
     * notifyDataSetChanged, so the pages follow a replaced list.
     */
    @Override public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
