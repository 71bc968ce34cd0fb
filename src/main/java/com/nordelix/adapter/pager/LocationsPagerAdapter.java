package com.nordelix.adapter.pager;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.nordelix.R;
import com.nordelix.fragment.location.VenuesListFragment;
import com.nordelix.fragment.location.VenuesMapFragment;

/**
 * The main screen's two tabs: the venue map on page 0 and the venue list on page 1.
 * instantiateItem hands back the page already created for a position, as MainActivity relies on
 * when it forwards location changes to both pages.
 */
public class LocationsPagerAdapter extends FragmentStatePagerAdapter {

    private final Context mContext;

    public LocationsPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        mContext = context;
    }

    @Override
    public Fragment getItem(int position) {
        return position == 0 ? VenuesMapFragment.create() : VenuesListFragment.create();
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mContext.getString(position == 0 ? R.string.tab_title_map : R.string.tab_title_list);
    }
}
