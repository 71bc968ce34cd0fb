package com.nordelix.fragment.dialog;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.mobsandgeeks.saripaar.ValidationError;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Checked;
import com.mobsandgeeks.saripaar.annotation.Email;
import com.nordelix.C;
import com.nordelix.R;
import com.nordelix.data.api.NetworkRequest;
import com.nordelix.data.model.User;
import com.nordelix.utils.TrackingManager;
import com.nordelix.utils.Utils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SignUpDialogFragment extends DialogFragment implements Validator.ValidationListener {

    @Bind(R.id.input_name) EditText mName;
    @Bind(R.id.input_surname) EditText mSurname;
    /**
     * The Validator checks this field as an email address and reports failures with this message
     * resource through onValidationFailed.
     */
    @Email(messageResId = R.string.account_creation_error_label_not_all_fields_correct)
    @Bind(R.id.input_email) EditText mEmail;
    @Bind(R.id.input_gender) RadioGroup mGender;
    @Bind(R.id.input_dob) DatePicker mDoB;
    /**
     * The Validator requires this box to be checked; otherwise its error is placed on the
     * CheckBox.
     */
    @Checked(messageResId = R.string.account_error_messages_label_accept_terms)
    @Bind(R.id.input_terms) CheckBox mTerms;
    @Bind(R.id.input_terms_text) TextView mTermsText;
    @Bind(R.id.input_login) View mLogin;

    /**
     * Created in onActivityCreated, so login must not be reachable before then.
     */
    private Validator mValidator;

    public static SignUpDialogFragment newInstance() {
        return new SignUpDialogFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NORMAL, R.style.NordeLix);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sign_up, container, false);
        // Fills the @Bind fields and attaches the annotated handlers; all later lifecycle methods
        // assume these fields are set.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set date of birth range between January 1, 1920 and the end of the year 12 years ago
        Calendar cal = Calendar.getInstance();
        // The maximum year is taken before cal is reset to 1920, because the set call below
        // overwrites the year field.
        cal.add(Calendar.YEAR, -12);
        int twelveYearsAgo = cal.get(Calendar.YEAR);
        // The time fields are zeroed so both bounds fall at midnight.
        cal.set(1920, Calendar.JANUARY, 1, 0, 0, 0);
        mDoB.setMinDate(cal.getTimeInMillis());
        cal.set(twelveYearsAgo, Calendar.DECEMBER, 31, 0, 0, 0);
        mDoB.setMaxDate(cal.getTimeInMillis());
        // Starting date used when no stored user supplies one; onActivityCreated can replace it.
        mDoB.updateDate(2000, Calendar.JANUARY, 1);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mValidator = new Validator(this);
        mValidator.setValidationListener(this);
        // preset the form
        User user = User.retrieve(getContext());
        // With no stored user the fields keep their empty defaults and the date keeps the value
        // set in onViewCreated.
        if (user != null) {
            mName.setText(user.firstName);
            mSurname.setText(user.lastName);
            mEmail.setText(user.email);
            try {
                // If the stored date cannot be parsed, the stack trace is printed and the picker
                // keeps its earlier date; the name, email and gender presets still apply.
                Date dob = C.Format.DOB_FORMAT.parse(user.dateOfBirth);
                Calendar cal = Calendar.getInstance(Locale.US);
                cal.setTime(dob);
                mDoB.updateDate(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // These codes match the ones saveUser writes, so a saved gender round-trips; an empty
            // or other value leaves no button checked.
            if ("m".equals(user.gender)) {
                mGender.check(R.id.input_gender_male);
            } else if ("f".equals(user.gender)) {
                mGender.check(R.id.input_gender_female);
            }
        }
        Utils.applyTermsLink(getContext(), getString(R.string.account_creation_edit_label_agree_with_terms), mTermsText);
    }

    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // getDialog is null when the fragment is used without a dialog, so the layout is only
            // widened when a window exists.
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        TrackingManager.sendView(getContext(), "create_account");
    }

    private void tryEnableButton() {
        // A RadioGroup reports -1 when no button is checked. The button is enabled only when
        // email, name and surname are non-empty, a gender is chosen and the terms box is checked;
        // for example, filled text and gender with terms unchecked leave it disabled.
        mLogin.setEnabled(mEmail.getText().length() > 0 && mName.getText().length() > 0 && mSurname.getText().length() > 0
                && mGender.getCheckedRadioButtonId() != -1 && mTerms.isChecked());
    }

    @OnTextChanged({R.id.input_email, R.id.input_name, R.id.input_surname})
    public void editTextChnaged() {
        tryEnableButton();
    }

    @SuppressWarnings("unused")
    @OnCheckedChanged(R.id.input_terms)
    public void termsToggled(CheckBox terms) {
        // Clears the error that onValidationFailed put on the box once it is checked; unchecking
        // leaves any current error as it is.
        if (terms.isChecked()) {
            terms.setError(null);
        }
        tryEnableButton();
    }

    @OnClick(R.id.email_create_close)
    public void closeForm() {
        // Saving before dismiss keeps what was typed, which onActivityCreated can preset the next
        // time the form opens if User.retrieve returns the saved copy.
        saveUser();
        dismiss();
    }

    @OnClick(R.id.input_login)
    public void login() {
        // The result arrives asynchronously through onValidationSucceeded or onValidationFailed,
        // since this fragment is the listener.
        mValidator.validate();
    }

    @Override
    public void onValidationSucceeded() {
        // The saved user is reused as the request body, so the stored copy and the sent data come
        // from the same form read.
        User user = saveUser();
        dismiss();
        // The application context is passed so the request does not depend on the dialog being
        // dismissed on the line before.
        NetworkRequest.putUser(getContext().getApplicationContext(), user);
        TrackingManager.sendEvent(getContext(), "authentication", "log in with email", "");
    }

    @NonNull
    private User saveUser() {
        User user = new User();
        user.firstName = mName.getText().toString();
        user.lastName = mSurname.getText().toString();
        user.email = mEmail.getText().toString();
        user.userType = "email";
        Calendar calendar = Calendar.getInstance(Locale.US);
        // Only year, month and day are set; the other fields keep the current time before
        // formatting.
        calendar.set(mDoB.getYear(), mDoB.getMonth(), mDoB.getDayOfMonth());
        user.dateOfBirth = C.Format.DOB_FORMAT.format(calendar.getTime());
        // Gender is stored as "m", "f" or an empty string when no button is checked.
        user.gender = mGender.getCheckedRadioButtonId() == R.id.input_gender_male ? "m" :
                mGender.getCheckedRadioButtonId() == R.id.input_gender_female ? "f" : "";
        // save a copy for later use
        user.save(getContext());
        return user;
    }

    @Override
    public void onValidationFailed(List<ValidationError> errors) {
        // Only EditText and CheckBox views can show an error here; a failure on any other view
        // type is not displayed.
        for(ValidationError error : errors) {
            View view = error.getView();
            String message = error.getCollatedErrorMessage(getContext());
            if(view instanceof EditText) {
                ((EditText) view).setError(message);
            } else if (view instanceof CheckBox) {
                ((CheckBox) view).setError(message);
            }
        }
    }
}
