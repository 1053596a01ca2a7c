/*
 * Feedback form dialog that collects free text and hands it to AppIntents.sendFeedbackEmail, with
 * a subject chosen by a rating-mode flag. newInstance stores the flag in the fragment arguments.
 * setupViews reads it back once the view exists and wires the close, submit and no-thanks buttons.
 * A successful submit does not close the dialog; it only restyles the no-thanks button into a done
 * button that the user taps to dismiss.
 */
package app.ui2;

import app.helpers.AppIntents;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.radioindonesia.radiojakarta.radioonlineindonesia.R;

public class FeedbackDialog extends DialogFragment {
    private EditText feedbackEdit;
    private boolean ratingMode;
    private Button noThanksButton;

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the fragment's root view token, so the view must already be created.
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    private void onCloseClick(View v) {
        dismiss();
    }

    private void onNoThanksClick(View v) {
        dismiss();
    }

    public static FeedbackDialog newInstance(boolean ratingMode) {
        Bundle args = new Bundle();
        FeedbackDialog fragment = new FeedbackDialog();
        // The key "fragment_arg" must match the one read in setupViews.
        args.putBoolean("fragment_arg", ratingMode);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Style 1 is STYLE_NO_TITLE.
        setStyle(1, android.R.style.Theme_Material_Light_Dialog_Alert);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_feedback, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Tapping outside does not dismiss; only the close and no-thanks buttons do.
        getDialog().setCanceledOnTouchOutside(false);
        setupViews();
    }

    private void setupViews() {
        feedbackEdit = (EditText) getView().findViewById(R.id.feedback_edit_text);
        noThanksButton = (Button) getView().findViewById(R.id.feedback_no_thanks);
        getView().findViewById(R.id.feedback_close).setOnClickListener(view -> onCloseClick(view));
        // Defaults to false when the argument is absent.
        ratingMode = getArguments().getBoolean("fragment_arg", false);
        if (ratingMode) {
            ((TextView) getView().findViewById(R.id.feedback_text_view)).setText(R.string.please_take_a_movement_rating);
            // 8 is View.GONE, so the title takes no space in rating mode.
            getView().findViewById(R.id.feedback_text_view_title).setVisibility(8);
        }
        getView().findViewById(R.id.feedback_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideKeyboard();
                // The text is trimmed, so whitespace-only input such as "   " counts as empty and
                // triggers the toast.
                String feedback = feedbackEdit.getText().toString().trim();
                if (TextUtils.isEmpty(feedback)) {
                    // Duration 1 is Toast.LENGTH_LONG. Returning here keeps the dialog open for
                    // another try.
                    Toast.makeText(FeedbackDialog.this.getContext(), FeedbackDialog.this.getString(R.string.please_enter), 1).show();
                    return;
                }
                if (ratingMode) {
                    // The subject is the app name followed by " - Ratings Feedback"; the other
                    // branch uses " - Experiencing Problem".
                    AppIntents.sendFeedbackEmail(FeedbackDialog.this.requireContext(), String.format("%s - Ratings Feedback", new Object[]{FeedbackDialog.this.getString(R.string.app_name)}), feedback);
                } else {
                    AppIntents.sendFeedbackEmail(FeedbackDialog.this.requireContext(), String.format("%s - Experiencing Problem", new Object[]{FeedbackDialog.this.getString(R.string.app_name)}), feedback);
                }
                // Same button and same dismiss listener as no-thanks; only its look changes to
                // signal completion.
                noThanksButton.setText(R.string.done);
                noThanksButton.setTextColor(ContextCompat.getColor(FeedbackDialog.this.requireContext(), android.R.color.white));
                noThanksButton.setBackgroundColor(ContextCompat.getColor(FeedbackDialog.this.requireContext(), R.color.colorPrimaryLight));
            }
        });
        noThanksButton.setOnClickListener(view -> onNoThanksClick(view));
    }
}
