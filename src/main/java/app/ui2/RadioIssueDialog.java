/*
 * Shows a title-less dialog from dialog_radio_issue with three buttons: close, open this app's
 * page in the system settings, or open BatteryOptimizationActivity. onViewCreated hands each click
 * to a static helper that receives the fragment, and every helper ends with dismiss, so any choice
 * closes the dialog. Outside taps do not cancel it, and onStart stretches its window to full
 * width.
 */
package app.ui2;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.fragment.app.DialogFragment;

import com.telvatro.radiolite.activities.BatteryOptimizationActivity;
import com.radioindonesia.radiojakarta.radioonlineindonesia.R;

public final class RadioIssueDialog extends DialogFragment {

    private static final void onCloseClicked(RadioIssueDialog dialog, View view) {
        dialog.dismiss();
    }

    private static final void openAppSettings(RadioIssueDialog dialog, View view) {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        // The package URI names this app, so the details settings screen opens for this app.
        Uri uri = Uri.fromParts("package", dialog.requireContext().getPackageName(), null);
        intent.setData(uri);
        dialog.startActivity(intent);
        dialog.dismiss();
    }

    private static final void openBatteryOptimization(RadioIssueDialog dialog, View view) {
        dialog.startActivity(new Intent(dialog.requireContext(), BatteryOptimizationActivity.class));
        dialog.dismiss();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Theme 0 keeps the default dialog theme; only the title is dropped.
        setStyle(DialogFragment.STYLE_NO_TITLE, 0);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Only outside taps are ignored; cancelable stays at its default, so back can still close
        // the dialog.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState
    ) {
        return inflater.inflate(R.layout.dialog_radio_issue, container, false);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        // getDialog is null when the fragment is not shown as a dialog, and the window can be null
        // too; then the size is left alone.
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Applied in onStart, once the dialog's window exists: width fills the screen,
                // height wraps the layout.
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RadioIssueDialog dialog = this;
        ((ImageButton) view.findViewById(R.id.radio_issue_close))
                .setOnClickListener(v -> onCloseClicked(dialog, v));

        ((Button) view.findViewById(R.id.radio_issue_go_to_app_settings))
                .setOnClickListener(v -> openAppSettings(dialog, v));

        ((Button) view.findViewById(R.id.radio_issue_go_to_battery_optimize))
                .setOnClickListener(v -> openBatteryOptimization(dialog, v));
    }
}
