/*
 * Shows a non-cancelable rate-us prompt with three buttons; each dismisses the dialog, logs an
 * analytics event and passes a status string, DONE, NO or LATER, to
 * PlaybackController.saveRateUsStatus. Rate now also opens the store listing for this app's
 * package, and no goes on to FeedbackDialog. Every analytics call passes true as its last
 * argument, where RateUsSecondaryDialog passes false.
 */
package app.ui2;

import app.helpers.AnalyticsEvents;
import app.helpers.AppIntents;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.telvatro.radiolite.managers.PlaybackController;
import com.radioindonesia.radiojakarta.radioonlineindonesia.R;

public class RateUsPrimaryDialog extends DialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AppThemeAlertDialog);
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_rate_us_primary, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().setCanceledOnTouchOutside(false);
        bindRateButtons();
    }

    /**
     * Runs from onViewCreated, so getView already holds the inflated layout.
     */
    private void bindRateButtons() {

        getView().findViewById(R.id.rate_us_primary_rate_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss commits the removal asynchronously, so getActivity and
                // getFragmentManager are still set for the calls below.
                dismiss();
                // First argument true marks rate now; the later button passes false.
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
                // The feedback dialog is tagged with its simple class name in the same fragment
                // manager.
                FeedbackDialog.newInstance(true).show(getFragmentManager(),FeedbackDialog.class.getSimpleName());
            }
        });

        getView().findViewById(R.id.rate_us_primary_rate_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                AnalyticsEvents.logRateUsChoice(getActivity(), false, true);
                // Stores LATER, while the secondary prompt stores RESET_LATER for this button.
                PlaybackController.getInstance().saveRateUsStatus(getActivity(), "LATER");
            }
        });
    }
}
