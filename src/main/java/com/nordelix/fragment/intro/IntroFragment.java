package com.nordelix.fragment.intro;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordelix.R;
import com.nordelix.controller.TutorialController;

/**
 * The intro: its pages sit in a pager as child fragments, first the notifications page, then the
 * login page (or, opened from the menu, the online page). The pages move on through proceed; the
 * last one hands over to the host's finishTutorial.
 */
public class IntroFragment extends Fragment {

    private static final String ARG_FROM_MENU = "arg_from_menu";
    private static final String ARG_FIRST_LAUNCH = "arg_first_launch";

    private ViewPager mPager;

    /**
     * A later launch that is not from the menu (after a logout) opens at the login page.
     */
    public static IntroFragment create(boolean fromMenu, boolean firstLaunch) {
        IntroFragment fragment = new IntroFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_FROM_MENU, fromMenu);
        args.putBoolean(ARG_FIRST_LAUNCH, firstLaunch);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_intro, container, false);
        final boolean fromMenu = getArguments().getBoolean(ARG_FROM_MENU);
        mPager = (ViewPager) view.findViewById(R.id.intro_pager);
        mPager.setAdapter(new IntroPagerAdapter(getChildFragmentManager(), fromMenu));
        // After recreation the pager restores its own page.
        if (savedInstanceState == null && !fromMenu && !getArguments().getBoolean(ARG_FIRST_LAUNCH)) {
            mPager.setCurrentItem(mPager.getAdapter().getCount() - 1, false);
        }
        return view;
    }

    void proceed() {
        int next = mPager.getCurrentItem() + 1;
        if (next < mPager.getAdapter().getCount()) {
            mPager.setCurrentItem(next);
        } else {
            ((TutorialController) getActivity()).finishTutorial();
        }
    }

    private static class IntroPagerAdapter extends FragmentPagerAdapter {

        private final boolean mFromMenu;

        IntroPagerAdapter(FragmentManager fm, boolean fromMenu) {
            super(fm);
            mFromMenu = fromMenu;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {
                return IntroNotificationsFragment.create(mFromMenu);
            }
            return mFromMenu ? IntroOnlineFragment.create() : IntroLogInFragment.create();
        }

        @Override
        public int getCount() {
            return 2;
        }
    }
}
