/*
 * Base for the intro pages: it carries a from-menu flag in the fragment arguments and forwards
 * next-button clicks to an enclosing IntroFragment. Pages build their arguments with createBundle
 * and read the flag through isFromMenu.
 */
package com.nordelix.fragment.intro;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.nordelix.R;
import com.nordelix.fragment.BaseFragment;

public abstract class IntroBaseFragment extends BaseFragment {

    static final String ARG_FROM_MENU = "arg_from_menu";

    @Nullable
    @Bind(R.id.tutorial_next) TextView mNext;

    /**
     * Each page factory sets these arguments, which isFromMenu reads later.
     */
    static Bundle createBundle(boolean fromMenu) {
        Bundle args = new Bundle();
        args.putBoolean(ARG_FROM_MENU, fromMenu);
        return args;
    }

    boolean isFromMenu() {
        // With no arguments this returns false; with arguments that lack the key it returns true,
        // the default given here.
        return getArguments() != null && getArguments().getBoolean(ARG_FROM_MENU, true);
    }

    @Nullable
    @OnClick(R.id.tutorial_next) void nextStep() {
        // Advancing only happens when the page is nested inside an IntroFragment; under any other
        // parent the click does nothing.
        if (getParentFragment() instanceof IntroFragment) {
            ((IntroFragment) getParentFragment()).proceed();
        }
    }
}
