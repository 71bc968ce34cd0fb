/*
 * Intro page asking the user to turn on notifications. It shows the allow button and a "later"
 * label on the next button only while notifications are off, and re-checks this after activity
 * creation and each time the page becomes visible. Accepting enables notifications, tracks the
 * choice, refreshes the main menu when opened from the menu and moves to the next step. The
 * from-menu flag also picks the tracked screen name.
 */
package com.nordelix.fragment.intro;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.OnClick;

import com.nordelix.R;
import com.nordelix.activity.MainActivity;
import com.nordelix.utils.NotificationsHelper;
import com.nordelix.utils.TrackingManager;

public class IntroNotificationsFragment extends IntroBaseFragment {

    @Bind(R.id.tutorial_allow_notifications) View mAllowNotifications;

    public static IntroNotificationsFragment create(boolean fromMenu) {
        IntroNotificationsFragment fragment = new IntroNotificationsFragment();
        fragment.setArguments(createBundle(fromMenu));
        return fragment;
    }
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflateAndBind(inflater, container, R.layout.fragment_tutorial_notifications);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        viewSetUp();
    }

    /**
     * Runs only when the optional next button was bound, which also skips calls that arrive before
     * the views exist.
     */
    private void viewSetUp() {
        if (mNext != null) {
            // When notifications are already on, the allow button is hidden and the next button
            // reads as a plain next step.
            if (NotificationsHelper.areNotificationsEnabled()) {
                mAllowNotifications.setVisibility(View.GONE);
                mNext.setText(R.string.tutorial_1_button_next);
            } else {
                mAllowNotifications.setVisibility(View.VISIBLE);
                mNext.setText(R.string.tutorial_2_button_notification_later);
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Re-checking on visibility lets the page reflect a notification state changed while it
        // was off screen.
        if (isVisibleToUser) {
            viewSetUp();
        }
    }

    @OnClick(R.id.tutorial_allow_notifications) public void allowNotifications() {
        NotificationsHelper.toggleNotifications(true);
        TrackingManager.sendEvent(getContext(), "permissions", "notification", "accept");
        Toast.makeText(getContext(), R.string.notification_label_enabled, Toast.LENGTH_SHORT).show();
        // The menu is refreshed only for the menu entry path and only inside MainActivity.
        if (isFromMenu() && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).refreshMenu();
        }
        // Advances the intro just as the next button would.
        nextStep();
    }

    @Override
    public void logView() {
        // The flag set at creation decides which screen name is tracked.
        if (isFromMenu()) {
            TrackingManager.sendView(getContext(), "tutorial2_menu");
        } else {
            TrackingManager.sendView(getContext(), "tutorial2");
        }
    }
}
