/*
 * Shows a form dialog where the user enters a station name, website and stream URL and, once the
 * name and website pass length checks, sends them by feedback email. onViewCreated calls
 * setupViews, which binds the fields, attaches watchers that re-run validation on each edit, and
 * wires the close, done and submit buttons. The two validators set or clear errors on the
 * TextInputLayouts, and both the watchers and the submit handler call them.
 */
package app.ui2;

import app.helpers.AppIntents;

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

import androidx.fragment.app.DialogFragment;

import com.google.android.material.textfield.TextInputLayout;
import com.radioindonesia.radiojakarta.radioonlineindonesia.R;

public class SuggestionDialog extends DialogFragment {
    private EditText nameEditText;
    private EditText websiteEditText;
    private EditText streamUrlEditText;
    private Button submitButton;
    private TextInputLayout nameLayout, websiteLayout;

    public SuggestionDialog() {
    }

    /**
     * Hides the soft keyboard for this dialog's window. It needs the fragment attached and its
     * view created, since it reads both the activity and getView().
     */
    private void hideKeyboard() {
        InputMethodManager inputMethodManager = (InputMethodManager) this.getActivity().getSystemService("input_method");
        inputMethodManager.hideSoftInputFromWindow(this.getView().getWindowToken(), 0);
    }

    private void onDoneClick(View view) {
        this.dismiss();
    }

    private void onCloseClick(View view) {
        this.dismiss();
    }

    /**
     * Must run after the view exists, since every lookup goes through getView(). Only the name and
     * website fields get watchers; the stream URL field is never validated.
     */
    private void setupViews() {
        EditText et = (EditText) getView().findViewById(R.id.suggestion_et_name);
        this.nameEditText = et;
        et.addTextChangedListener(new SuggestionTextWatcher(et));
        et = (EditText) getView().findViewById(R.id.suggestion_et_website);
        this.websiteEditText = et;
        et.addTextChangedListener(new SuggestionTextWatcher(et));
        this.streamUrlEditText = (EditText) getView().findViewById(R.id.suggestion_et_stream_url);
        this.nameLayout = (TextInputLayout) getView().findViewById(R.id.suggestion_til_name);
        this.websiteLayout = (TextInputLayout) getView().findViewById(R.id.suggestion_til_website);
        this.submitButton = (Button) getView().findViewById(R.id.suggestion_button_done);

        // The done button only dismisses; the submit handler makes it visible after a successful
        // send.
        this.submitButton.setOnClickListener(view -> this.onDoneClick(view));
        View closeView = getView().findViewById(R.id.suggestion_close);
        closeView.setOnClickListener(v -> this.onCloseClick(v));

        getView().findViewById(R.id.suggestion_button_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideKeyboard();
                // Both validators are called with no short-circuit, so an invalid name and an
                // invalid website each show their error in one tap.
                int hasErrors = !validateName() ? 1 : 0;
                if (!validateWebsite()) {
                    hasErrors = 1;
                }

                if (hasErrors == 0) {
                    String name = nameEditText.getText().toString();
                    String website = websiteEditText.getText().toString();
                    String streamUrl = streamUrlEditText.getText().toString();
                    Context context = requireContext();
                    String subject = SuggestionDialog.this.getString(R.string.app_name);
                    subject = subject + " - New Suggestion";
                    // The email body has one labelled line per field, and the stream URL is sent
                    // as typed even when it is empty.
                    String message = "NAME: " + name + "\nWEBSITE: " + website + "\nSTREAM URL: " + streamUrl;
                    AppIntents.sendFeedbackEmail(context, subject, message);
                    submitButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * The trimmed name must have at least 2 characters. "A " trims to "A", length 1, so the error
     * is shown and false returned. A valid name turns the error display off.
     */
    private boolean validateName() {
        String name = nameEditText.getText().toString().trim();
        if (name.length() < 2) {
            nameLayout.setError(getString(R.string.name_is_required));
            return false;
        }
        nameLayout.setErrorEnabled(false);
        return true;
    }

    private boolean validateWebsite() {
        String website = websiteEditText.getText().toString().trim();
        // The website needs at least 5 characters after trimming, so "a.co" (4) fails while
        // "a.com" passes.
        if (website.length() < 5) {
            websiteLayout.setError(getString(R.string.website_is_required));
            return false;
        }
        websiteLayout.setErrorEnabled(false);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setStyle(1, R.style.AppThemeAlertDialog);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_suggestion, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.setupViews();
    }

    private class SuggestionTextWatcher implements TextWatcher {
        private final View view;
        public SuggestionTextWatcher(final View view) {
            super();
            this.view = view;
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Picks the validator by the watched view's id, so one watcher class serves both
            // fields and clears the error as soon as the text becomes valid.
            final int id = view.getId();
            if (id != R.id.suggestion_et_name) {
                if (id == R.id.suggestion_et_website) {
                    validateWebsite();
                }
            }
            else validateName();
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    }
}
