/*
 * Shows the first rate-us prompt as a dialog that cannot be cancelled. It mirrors
 * RateUsSecondaryDialog, except that it passes true as the last analytics argument and stores
 * LATER rather than RESET_LATER for the later button. The style and cancelability are set in
 * onCreate, and the buttons are wired in onViewCreated once the dialog and its view exist.
 */
package com.telvatro.radiolite.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.telvatro.radiolite.R;
import com.telvatro.radiolite.managers.PlaybackController;
import app.helpers.AppIntents;
import app.helpers.AnalyticsEvents;

/**
 * Rate-us prompt with three buttons. Each one dismisses the dialog, logs the answer and records
 * the choice with PlaybackController.
 */
public class RateUsPrimaryDialog extends DialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, R.style.AppThemeAlertDialog);
        // Together with setCanceledOnTouchOutside in onViewCreated, this stops back presses and
        // outside taps from closing the dialog, so one of the three buttons must be pressed.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_rate_us_primary, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // getDialog() is available here because the dialog is created before the view.
        getDialog().setCanceledOnTouchOutside(false);
        setUpViews();
    }

    private void setUpViews() {
        getView().findViewById(R.id.rate_us_primary_rate_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss() commits the removal without running it at once, so getActivity() still
                // returns the host for the calls that follow in this handler.
                dismiss();
                // A second argument of true marks the rate-now answer; the later button passes
                // false.
                AnalyticsEvents.logRateUsChoice(getActivity(), true, true);

                AppIntents.openStoreListing(getActivity(), getActivity().getPackageName());
                PlaybackController.getInstance().saveRateUsStatus(getActivity(), "DONE");
            }
        });

        getView().findViewById(R.id.rate_us_primary_rate_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                AnalyticsEvents.logRateUsLikeYourApp(getActivity(), true);
                PlaybackController.getInstance().saveRateUsStatus(getActivity(), "NO");

                // Declining leads straight into the feedback form, shown through the same fragment
                // manager under the tag FeedbackFragment.
                FeedbackFragment feedbackFragment = FeedbackFragment.newInstance(true);
                feedbackFragment.show(getFragmentManager(), "FeedbackFragment");
            }
        });

        getView().findViewById(R.id.rate_us_primary_rate_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                AnalyticsEvents.logRateUsChoice(getActivity(), false, true);
                PlaybackController.getInstance().saveRateUsStatus(getActivity(), "LATER");
            }
        });
    }
}
