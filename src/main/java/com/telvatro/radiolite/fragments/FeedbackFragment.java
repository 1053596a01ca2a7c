/*
 * Submitting trims the input and rejects empty text with a toast. Otherwise it builds an email
 * subject from the app name plus a suffix chosen by the mode, and then turns the no-thanks button
 * into a done button. The dialog stays open after sending and closes only through the close button
 * or that button. A tap outside the dialog does not cancel it.
 */
package com.telvatro.radiolite.fragments;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.telvatro.radiolite.R;
import app.helpers.AppIntents;

/**
 * Dialog that collects text and hands it to AppIntents.sendFeedbackEmail. It has two wordings: a
 * rate-us prompt and a problem report. Create it through newInstance, because setUpViews reads its
 * arguments without a null check.
 */
public class FeedbackFragment extends DialogFragment {

    /**
     * Argument key written by newInstance and read in setUpViews; when the key is absent the
     * default false selects the problem-report wording.
     */
    private static final String FRAGMENT_ARG = "fragment_arg";
    private EditText mEditText;
    private boolean mIsFromRateUs;
    private Button mNoThanks;


    public FeedbackFragment() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the dialog's title bar and applies the platform's light Material alert theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Material_Light_Dialog_Alert);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.dialog_feedback, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This call only affects taps outside the dialog; the dialog itself is obtained here
        // because it exists once the view has been created.
        getDialog().setCanceledOnTouchOutside(false);
        setUpViews();
    }

    private void setUpViews() {
        mEditText = getView().findViewById(R.id.feedback_edit_text);
        mNoThanks = getView().findViewById(R.id.feedback_no_thanks);
        getView().findViewById(R.id.feedback_close).setOnClickListener(view -> dismiss());
        mIsFromRateUs = getArguments().getBoolean(FRAGMENT_ARG, false);

        // Rate-us mode replaces the body text and hides the title, while the other mode keeps the
        // layout's own texts.
        if (mIsFromRateUs) {
            ((TextView) getView().findViewById(R.id.feedback_text_view)).setText(R.string.please_take_a_movement_rating);
            getView().findViewById(R.id.feedback_text_view_title).setVisibility(View.GONE);
        }

        getView().findViewById(R.id.feedback_submit).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The keyboard is hidden on every tap, including when the input turns out
                        // to be empty.
                        hideKeyBoard();
                        // Because of the trim, input made only of spaces counts as empty and shows
                        // the please-enter toast instead of sending.
                        String inputText = mEditText.getText().toString().trim();
                        if (TextUtils.isEmpty(inputText)) {
                            Toast.makeText(getContext(),
                                    getString(R.string.please_enter),
                                    Toast.LENGTH_LONG).show();
                        } else {
                            if (mIsFromRateUs) {
                                // For an app name X, this mode sends the subject "X - Ratings
                                // Feedback", and the other branch sends "X - Experiencing
                                // Problem"; the body is the trimmed input.
                                AppIntents.sendFeedbackEmail(requireContext(),
                                        String.format("%s - Ratings Feedback",
                                                getString(R.string.app_name)),
                                        inputText
                                );
                            } else {
                                AppIntents.sendFeedbackEmail(requireContext(),
                                        String.format("%s - Experiencing Problem",
                                                getString(R.string.app_name)),
                                        inputText
                                );
                            }
                            // After a send, the button reads done and shows white text on
                            // colorPrimaryLight. Its click handler, set below, still only
                            // dismisses.
                            mNoThanks.setText(R.string.done);
                            mNoThanks.setTextColor(ContextCompat.getColor(requireContext(), android.R.color.white));
                            mNoThanks.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.colorPrimaryLight));

                        }
                    }
                }
        );

        mNoThanks.setOnClickListener(view -> dismiss());
    }

    /**
     * Uses the root view's window token, so it needs both getActivity and getView to be non-null
     * and may only run while the view is attached.
     */
    private void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    /**
     * Stores the mode in the arguments bundle so that setUpViews can read it back, including after
     * the fragment is recreated.
     */
    public static FeedbackFragment newInstance(boolean isFromRateUs) {

        FeedbackFragment fragment = new FeedbackFragment();
        Bundle args = new Bundle();
        args.putBoolean(FRAGMENT_ARG, isFromRateUs);
        fragment.setArguments(args);
        return fragment;
    }
}
