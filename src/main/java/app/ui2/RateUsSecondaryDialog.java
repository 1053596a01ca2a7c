/*
 * Shows the follow-up rate-us prompt from dialog_rate_us_secondary, built like
 * RateUsPrimaryDialog: back and outside taps do not cancel it, and each of its three buttons
 * dismisses, logs and stores a status through PlaybackController. The differences are that every
 * analytics call gets false as its last argument and the later button stores RESET_LATER instead
 * of LATER. Rate now still opens the store listing and no still opens FeedbackDialog.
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

public class RateUsSecondaryDialog extends DialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AppThemeAlertDialog);
        // Back presses are ignored too, so only the buttons dismiss it.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_rate_us_secondary, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().setCanceledOnTouchOutside(false);
        bindRateButtons();
    }

    /**
     * Needs the inflated view, which exists by the time onViewCreated calls this.
     */
    private void bindRateButtons() {

        getView().findViewById(R.id.rate_us_secondary_rate_now).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // Last argument false identifies this secondary prompt in the event; the first is
                // true only for rate now.
                AnalyticsEvents.logRateUsChoice(getActivity(), true, false);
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
                // Same flag, true, as the primary prompt passes to newInstance.
                FeedbackDialog.newInstance(true).show(getFragmentManager(),FeedbackDialog.class.getSimpleName());
            }
        });

        getView().findViewById(R.id.rate_us_secondary_rate_later).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                AnalyticsEvents.logRateUsChoice(getActivity(), false, false);
                // RESET_LATER is the only status this prompt stores differently from the primary
                // one.
                PlaybackController.getInstance().saveRateUsStatus(getActivity(), "RESET_LATER");
            }
        });
    }
}
