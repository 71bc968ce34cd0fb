/*
 * Shows a full-screen dialog with a spinner while a connection is made, then plays a completion
 * sequence before closing itself. The spinner starts in onResume. A caller reports success through
 * dismissConnected, which replaces the spinner with ring, tick and status animations and expands a
 * background that starts at the same offset as the spinner. It then dismisses after
 * DIALOG_DISMISS_TIME and returns that delay so the caller can time its next step; the delay is
 * zero when there is no view and the dialog closes at once. Pausing always dismisses the dialog.
 */
package com.nordelix.fragment.dialog;

import android.app.Dialog;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;

import com.nordelix.R;
import com.nordelix.utils.ExpandAnimation;
import com.nordelix.utils.TrackingManager;
import com.nordelix.utils.Utils;

public class ConnectedDialogFragment extends DialogFragment
{
  /**
   * Fraction of screen height used as the top margin of both the spinner and the expanding
   * background, so they line up; a 1920 px tall screen gives int(230.4) = 230 px.
   */
  private static final double TRANSITION_OFFSET = 0.12;
  /**
   * Milliseconds between dismissConnected and the automatic dismiss, and the delay returned to the
   * caller.
   */
  private static final int DIALOG_DISMISS_TIME = 2000;

  public static ConnectedDialogFragment create()
  {
    return new ConnectedDialogFragment();
  }

  @Override
  @NonNull
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    return super.onCreateDialog(savedInstanceState);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // setStyle only takes effect before the dialog is created, which is why it runs in onCreate.
    setStyle(DialogFragment.STYLE_NORMAL, R.style.NordeLix);
  }

  @Override
  public void onStart() {
    super.onStart();

    // Window animations and the full-screen layout are set in onStart, once the dialog window
    // exists.
    if (getDialog() != null)
    {
      getDialog().getWindow().setWindowAnimations(R.style.DialogAnimationStyle);

      // Make our dialog fullscreen.
      Dialog dialog = getDialog();
      if (dialog != null)
      {
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setLayout(width, height);
      }
    }

  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.fragment_connected, container, false);
    View progress = view.findViewById(R.id.progress);

    Point screenSize = Utils.getScreenSize(getActivity());
    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) progress.getLayoutParams();
    layoutParams.topMargin = (int) (screenSize.y * TRANSITION_OFFSET);
    progress.setLayoutParams(layoutParams);

    return view;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
  }

  @Override
  public void onResume()
  {
    super.onResume();
    if (getView() != null)
    {
      // The spinner runs from resume until dismissConnected hides it and clears its animation.
      getView().findViewById(R.id.progress).startAnimation(
          AnimationUtils.loadAnimation(getContext(), R.anim.rotate_spinner));

      TrackingManager.sendView(getContext(), "connecting");
    }
  }

  @Override
  public void onPause()
  {
    super.onPause();
    // Leaving the screen closes the dialog, so it is not kept while the host is paused.
    dismiss();
  }

  /**
   * Dismiss the connected dialog. And perform the animation to change the screen.
   *
   * @return The time to delay the dismiss.
   */
  public int dismissConnected()
  {
    int dismissTime = DIALOG_DISMISS_TIME;
    // With no view there is nothing to animate, so the dialog closes at once and the caller gets a
    // zero delay.
    if (getView() == null)
    {
      dismiss();
      dismissTime = 0;
    } else
    {

      TrackingManager.sendView(getContext(), "connected");
      TrackingManager.sendEvent(getContext(), "connecting", "connection succesful", "");
      // * Complete animation.

      View rootView = getView();
      // Set white background visible.
      rootView.findViewById(R.id.complete_animation).setVisibility(View.VISIBLE);

      // Stop spinner and make invisible.
      View progress = rootView.findViewById(R.id.progress);
      progress.setVisibility(View.GONE);
      progress.clearAnimation();

      final View whiteCircle = rootView.findViewById(R.id.circle_white);
      whiteCircle.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.connection_01_ring_white));

      final View yellowCircle = rootView.findViewById(R.id.circle_yellow);
      yellowCircle.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.connection_02_ring_yellow));

      final View tickImage = rootView.findViewById(R.id.tick);
      tickImage.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.connection_03_tick));

      final View statusOnline = rootView.findViewById(R.id.status_online);
      statusOnline.setAnimation(AnimationUtils.loadAnimation(getContext(),R.anim.connection_04_text));

      final View statusContent = rootView.findViewById(R.id.status_content);
      statusContent.setAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.connection_05_container));

      final View secondaryBackground = rootView.findViewById(R.id.secondary_background);

      // Calculate margin offset.
      Point screenSize = Utils.getScreenSize(getActivity());
      ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) secondaryBackground.getLayoutParams();
      layoutParams.topMargin = (int) (screenSize.y * TRANSITION_OFFSET);
      secondaryBackground.setLayoutParams(layoutParams);

      // Calculate maximum distance height & width for expanding animation.
      int biggerDimension = screenSize.y > screenSize.x ? screenSize.y : screenSize.x;
      int expandAmount = (int)Math.sqrt(2*Math.pow(biggerDimension, 2));
      final ExpandAnimation secondaryBackgroundAnimation = new ExpandAnimation(secondaryBackground, expandAmount, expandAmount);
      secondaryBackgroundAnimation.setDuration(400);
      secondaryBackgroundAnimation.setFillAfter(true);
      // Expansion starts 500 ms after the ring animations are set, lasts 400 ms and holds its
      // final size through setFillAfter.
      secondaryBackground.postDelayed(new Runnable() {
        @Override
        public void run() {
          secondaryBackground.startAnimation(secondaryBackgroundAnimation);
        }
      }, 500);

      whiteCircle.animate();
      yellowCircle.animate();
      tickImage.animate();
      statusOnline.animate();
      statusContent.animate();

      getView().postDelayed(new Runnable() {
        @Override
        public void run() {
          // Dismisses only while still resumed; if the host paused in between, onPause has already
          // dismissed.
          if (isResumed()) {
            dismiss();
          }
        }
      }, DIALOG_DISMISS_TIME);
    }
    return dismissTime;
  }

  @Override
  public void dismiss()
  {
    super.dismiss();
  }
}
