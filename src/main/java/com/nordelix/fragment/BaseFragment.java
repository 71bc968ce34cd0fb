package com.nordelix.fragment;

import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

/**
 * Base for the app's fragments. It inflates and binds the layout, and calls logView whenever the
 * fragment is resumed and visible to the user (for pages in a pager, only the current one).
 */
public abstract class BaseFragment extends Fragment {

    protected View inflateAndBind(LayoutInflater inflater, ViewGroup container, int layoutRes) {
        View view = inflater.inflate(layoutRes, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && isResumed()) {
            logView();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getUserVisibleHint()) {
            logView();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
    }

    /**
     * Tracks the screen; does nothing unless a subclass overrides it.
     */
    public void logView() {
    }
}
