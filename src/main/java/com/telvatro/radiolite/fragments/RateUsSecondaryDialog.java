/*
 * Shows the follow-up rate-us prompt with rate, decline and later buttons, each of which dismisses
 * the dialog, logs the answer with a last analytics argument of false and stores a status through
 * PlaybackController. Rate and decline store the same DONE and NO values as RateUsPrimaryDialog,
 * while later stores RESET_LATER instead of LATER.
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

public class RateUsSecondaryDialog extends DialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, R.style.AppThemeAlertDialog);
        // Paired with setCanceledOnTouchOutside in onViewCreated so that closing the dialog has to
        // go through one of its buttons, each of which saves a status.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_rate_us_secondary, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getDialog().setCanceledOnTouchOutside(false);
        setUpViews();
    }

    private void setUpViews() {
        getView().findViewById(R.id.rate_us_secondary_rate_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The arguments true, false mean rated now, from the secondary dialog; the later
                // button logs false, false.
                AnalyticsEvents.logRateUsChoice(getActivity(), true, false);

                // Opens the store listing for this app's own package name before the DONE status
                // is saved.
                AppIntents.openStoreListing(getActivity(), getActivity().getPackageName());
                PlaybackController.getInstance().saveRateUsStatus(getActivity(), "DONE");
            }
        });

        getView().findViewById(R.id.rate_us_secondary_rate_no).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                AnalyticsEvents.logRateUsLikeYourApp(getActivity(), false);
                PlaybackController.getInstance().saveRateUsStatus(getActivity(), "NO");

                // As in the primary dialog, declining opens the feedback form under the tag
                // FeedbackFragment.
                FeedbackFragment feedbackFragment = FeedbackFragment.newInstance(true);
                feedbackFragment.show(getFragmentManager(), "FeedbackFragment");
            }
        });

        getView().findViewById(R.id.rate_us_secondary_rate_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                AnalyticsEvents.logRateUsChoice(getActivity(), false, false);
                // RESET_LATER tells a postponement from this dialog apart from the LATER stored by
                // the primary one.
                PlaybackController.getInstance().saveRateUsStatus(getActivity(), "RESET_LATER");
            }
        });
    }
}
