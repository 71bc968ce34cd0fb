/*
 * Intro page that only inflates its layout and tracks "tutorial3_menu" as its screen view; it is
 * always created with the from-menu flag on and inherits the next-button handling from the base
 * page.
 */
package com.nordelix.fragment.intro;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.nordelix.R;
import com.nordelix.utils.TrackingManager;

public class IntroOnlineFragment extends IntroBaseFragment {

    public static IntroOnlineFragment create() {
        IntroOnlineFragment fragment = new IntroOnlineFragment();
        // This page is always built with the from-menu flag on.
        fragment.setArguments(createBundle(true));
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateAndBind(inflater, container, R.layout.fragment_tutorial_online);
    }

    @Override
    public void logView() {
        TrackingManager.sendView(getContext(), "tutorial3_menu");
    }
}
