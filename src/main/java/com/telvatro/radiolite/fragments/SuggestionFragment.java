/*
 * Shows a dialog where the user suggests a station by name, website and stream URL, and sends it
 * as a feedback email. Text watchers re-check the name and website fields on every edit. The
 * submit button hides the keyboard, checks both fields, and stops if either fails. When both pass,
 * it builds a plain-text body, hands it to AppIntents.sendFeedbackEmail, and then shows a done
 * button; both the done button and the close view dismiss the dialog.
 */
package com.telvatro.radiolite.fragments;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.telvatro.radiolite.R;
import app.helpers.AppIntents;
import com.google.android.material.textfield.TextInputLayout;

public class SuggestionFragment extends DialogFragment {

    private EditText mName;
    private EditText mWebsite;
    private EditText mStreamUrl;
    private TextInputLayout mNameLayout;
    private TextInputLayout mWebsiteLayout;
    private Button mDoneButton;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses a title-less style with the app's alert dialog theme, so all the chrome comes from
        // dialog_suggestion.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppThemeAlertDialog);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_suggestion, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setUpView();
    }

    private void setUpView() {
        mName = getView().findViewById(R.id.suggestion_et_name);
        // Re-checks the field on each edit, so an error shown after a failed submit clears as soon
        // as the text meets the length rule.
        mName.addTextChangedListener(new ValidatingTextWatcher(mName));

        mWebsite = getView().findViewById(R.id.suggestion_et_website);
        mWebsite.addTextChangedListener(new ValidatingTextWatcher(mWebsite));

        // The stream URL has no watcher and no check, so it may be sent empty.
        mStreamUrl = getView().findViewById(R.id.suggestion_et_stream_url);

        mNameLayout = getView().findViewById(R.id.suggestion_til_name);
        mWebsiteLayout = getView().findViewById(R.id.suggestion_til_website);

        mDoneButton = getView().findViewById(R.id.suggestion_button_done);
        // The done button is made visible only after a submit that passes the checks.
        mDoneButton.setOnClickListener(view -> dismiss());

        getView().findViewById(R.id.suggestion_close).setOnClickListener(view -> dismiss());

        getView().findViewById(R.id.suggestion_button_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyBoard();
                // validate both fields so that every error is shown
                boolean nameInvalid = !validateName();
                // The name result is stored in a local first because || short-circuits; this way
                // validateWebsite still runs and shows its error even when the name is invalid.
                if (!validateWebsite() || nameInvalid) {
                    return;
                }

                String name = mName.getText().toString();
                String website = mWebsite.getText().toString();
                String streamUrl = mStreamUrl.getText().toString();
                // For example, name "Jazz" and website "jazz.fm" with no stream URL give three
                // lines, the last being "STREAM URL: " with nothing after it.
                String details = "NAME: " + name + "\nWEBSITE: " + website + "\nSTREAM URL: " + streamUrl;
                // The subject is the app_name string followed by " - New Suggestion".
                String title = String.format("%s - New Suggestion", getString(R.string.app_name));

                AppIntents.sendFeedbackEmail(requireContext(), title, details);

                // The dialog stays open after the email intent, so the user can close it with the
                // newly shown done button.
                mDoneButton.setVisibility(View.VISIBLE);
            }
        });
    }

    private void hideKeyBoard() {
        // Needs both the activity and the fragment's view, so it only works while the fragment is
        // attached and its view exists.
        InputMethodManager inputMethod = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethod.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    /**
     * A name is valid when its trimmed length is at least 2; "  A " trims to "A" and fails. On
     * success, setErrorEnabled(false) removes the error text and its reserved space.
     */
    private boolean validateName() {
        if (mName.getText().toString().trim().length() < 2) {
            mNameLayout.setError(getString(R.string.name_is_required));
            return false;
        }

        mNameLayout.setErrorEnabled(false);

        return true;
    }

    /**
     * A website is valid when its trimmed length is at least 5; "a.io" fails and "ab.io" passes.
     * The format is not checked beyond that.
     */
    private boolean validateWebsite() {
        if (mWebsite.getText().toString().trim().length() < 5) {
            mWebsiteLayout.setError(getString(R.string.website_is_required));
            return false;
        }

        mWebsiteLayout.setErrorEnabled(false);

        return true;
    }

    /**
     * Each instance is bound to one field and sends afterTextChanged to the matching validator by
     * view id; the other two callbacks are intentionally empty.
     */
    private class ValidatingTextWatcher implements TextWatcher {

        private final View mView;

        ValidatingTextWatcher(View view) {
            mView = view;
        }

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void afterTextChanged(Editable editable) {
            // Ids other than the name and website fields fall through without any check.
            int id = mView.getId();
            if (id == R.id.suggestion_et_name) {
                validateName();
            } else if (id == R.id.suggestion_et_website) {
                validateWebsite();
            }
        }
    }
}
