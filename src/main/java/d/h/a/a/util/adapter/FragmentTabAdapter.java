/*
 * Pager adapter that serves fragments from the given list by index, with the page count equal to
 * the list size.
 */
package d.h.a.a.util.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public final class FragmentTabAdapter extends FragmentPagerAdapter {

    public ArrayList<? extends Fragment> fragments;
    public String[] titles;

    public FragmentTabAdapter(FragmentManager fm, ArrayList<? extends Fragment> fragments, String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Positions past the end of the titles array fall back to the base class, which returns
        // null, so the titles array may be shorter than the fragment list.
        return position >= this.titles.length ? super.getPageTitle(position) : this.titles[position];
    }

}
