/*
 * Shows a full-screen error dialog when connecting fails, with its variant chosen by the factory
 * arguments. The access-point variant hides retry and shows a no-connection message. The
 * permission variant, on Android 6.0 and later, replaces the message with text whose link opens
 * Wi-Fi settings. Retry notifies a host implementing ConnectionErrorController and closes the
 * dialog, while dismiss only closes it; both buttons are connected through ButterKnife.bind in
 * onCreateView.
 */
package com.nordelix.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.nordelix.R;
import com.nordelix.controller.ConnectionErrorController;
import com.nordelix.utils.TrackingManager;

public class ConnectionFailedDialogFragment extends DialogFragment
{
  private static final String ARG_AP_NOT_AVAILABLE = "arg_ap_not_available";

  // Argument for failure
  private static final String ARG_NO_PERMISSIONS = "fail_no_permissions";

  /**
   * The flag is stored even when false; onViewCreated then keeps the layout's default message.
   */
  public static ConnectionFailedDialogFragment create(boolean failLocationPermission)
  {
    ConnectionFailedDialogFragment dialogFragment = new ConnectionFailedDialogFragment();
    Bundle args = new Bundle();
    args.putBoolean(ARG_NO_PERMISSIONS, failLocationPermission);
    dialogFragment.setArguments(args);
    return dialogFragment;
  }

  /**
   * Only the presence of this key is checked later, not its value.
   */
  public static ConnectionFailedDialogFragment createAPNotAvailable()
  {
    ConnectionFailedDialogFragment dialogFragment = new ConnectionFailedDialogFragment();
    Bundle args = new Bundle();
    args.putBoolean(ARG_AP_NOT_AVAILABLE, true);
    dialogFragment.setArguments(args);
    return dialogFragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(DialogFragment.STYLE_NORMAL, R.style.NordeLix);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.fragment_connection_error, container, false);
    ButterKnife.bind(this, view);
    return view;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    if (getArguments() != null)
    {
      final TextView failText = ((TextView)view.findViewById(R.id.connection_fail_text));
      // Checked independently of the permission flag, though each factory sets only one of the two
      // keys.
      if (getArguments().containsKey(ARG_AP_NOT_AVAILABLE))
      {
        view.findViewById(R.id.connection_error_retry).setVisibility(View.GONE);
        failText.setText(R.string.no_internet_body_no_connection);
      }
      boolean failNoPermission = getArguments().getBoolean(ARG_NO_PERMISSIONS, false);
      if (failNoPermission && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
      {
        SpannableString text = new SpannableString(getString(R.string.error_fail_no_permissions));
        final String link = getString(R.string.error_fail_no_permissions_link);
        // The last occurrence of the link phrase becomes clickable; if the phrase ends the
        // message, only those final characters form the span, and if it is absent the message
        // shows with no link.
        int linkOffset = text.toString().lastIndexOf(link);
        if (linkOffset >= 0)
        {
          text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
              startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
            }
          }, linkOffset, linkOffset + link.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }
        failText.setText(text);
        // Without LinkMovementMethod the TextView would not pass taps to the ClickableSpan.
        failText.setMovementMethod(LinkMovementMethod.getInstance());
      }
    }
  }

  @Override
  public void onStart() {
    super.onStart();

    // Make our dialog fullscreen.
    Dialog dialog = getDialog();
    // Applied in onStart because the dialog window exists only from then on.
    if (dialog != null)
    {
      int width = ViewGroup.LayoutParams.MATCH_PARENT;
      int height = ViewGroup.LayoutParams.MATCH_PARENT;
      dialog.getWindow().setLayout(width, height);
    }
  }

  @Override
  public void onResume()
  {
    super.onResume();
    // A failure view and event are recorded on every resume, not only on the first display.
    TrackingManager.sendView(getContext(), "connection_failed");
    TrackingManager.sendEvent(getContext(),"connecting", "connection failed", "");
  }

  @OnClick(R.id.connection_error_retry)
  public void retryConnection()
  {
    // The host is asked to retry only when it implements ConnectionErrorController; the event is
    // tracked and the dialog closes either way.
    if (getActivity() instanceof ConnectionErrorController)
      ((ConnectionErrorController) getActivity()).onRetryConnection();

    TrackingManager.sendEvent(getContext(), "connecting", "retry connection", "");
    dismiss();
  }

  @OnClick(R.id.connection_error_dismiss)
  public void dismissError()
  {
    dismiss();
  }

  @Override
  public void onDismiss(DialogInterface dialog)
  {
    super.onDismiss(dialog);
  }
}
