/*
 * Dialog that chooses whether the next-station action plays from favorites or at random, stored
 * through PlaybackController. The radio group is prechecked from the saved mode, and each change
 * writes the new mode at once. Choosing random, or choosing favorites with at least two favorites,
 * confirms with a toast and dismisses. Choosing favorites with fewer keeps the dialog open and
 * shows a warning. A showDetails argument decides whether the add-favorites link and info text
 * appear.
 */
package app.ui2;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.telvatro.radiolite.activities.AddFavoritesActivity;
import com.telvatro.radiolite.managers.PlaybackController;
import com.telvatro.radiolite.managers.RadioManager;
import com.radioindonesia.radiojakarta.radioonlineindonesia.R;

public class NextFromFavoritesDialog extends DialogFragment implements RadioGroup.OnCheckedChangeListener {
    private View warningView;

    public static NextFromFavoritesDialog newInstance(boolean showDetails) {
        Bundle args = new Bundle();
        NextFromFavoritesDialog fragment = new NextFromFavoritesDialog();
        // Stored under "EXTRAS" and read back with default false in setupViews.
        args.putBoolean("EXTRAS", showDetails);
        fragment.setArguments(args);
        return fragment;
    }


    private void setupViews() {
        boolean showDetails = getArguments().getBoolean("EXTRAS", false);
        getView().findViewById(R.id.next_from_fav_ib_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NextFromFavoritesDialog.this.dismiss();
            }
        });
        getView().findViewById(R.id.next_from_fav_button_no_thanks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NextFromFavoritesDialog.this.dismiss();
            }
        });
        warningView = getView().findViewById(R.id.next_from_fav_tv_warning);
        TextView addFavoritesText = (TextView) getView().findViewById(R.id.next_from_fav_tv_add_fav);
        // Without details, the add-favorites link and info text are made visible (0 is
        // View.VISIBLE). Flag 8 is Paint.UNDERLINE_TEXT_FLAG, OR-ed in so existing paint flags
        // stay set.
        if (!showDetails) {
            addFavoritesText.setVisibility(0);
            addFavoritesText.setPaintFlags(addFavoritesText.getPaintFlags() | 8);
            addFavoritesText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    NextFromFavoritesDialog.this.startActivity(new Intent(NextFromFavoritesDialog.this.getContext(), AddFavoritesActivity.class));
                    // Closes the dialog once AddFavoritesActivity has been started.
                    NextFromFavoritesDialog.this.dismiss();
                }
            });
            getView().findViewById(R.id.next_from_fav_tv_info).setVisibility(0);
        }
        RadioGroup group = (RadioGroup) getView().findViewById(R.id.next_from_fav_rg);
        group.check(PlaybackController.getInstance().isNextModeEnabled(getContext()) ? R.id.next_from_fav_rb_fav : R.id.next_from_fav_rb_rand);
        // The listener is attached after the precheck, so restoring the saved mode does not fire
        // onCheckedChanged, which would save the mode again and dismiss.
        group.setOnCheckedChangeListener(this);
    }

    private boolean hasMultipleFavorites() {
        // True only for two or more favorites; zero or one counts as not enough.
        return RadioManager.getInstance().getFavorites(getContext()).size() > 1;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        switch (checkedId){
            case R.id.next_from_fav_rb_rand:
                PlaybackController.getInstance().setNextModeEnabled(getContext(), false);
                Toast.makeText(getContext(), R.string.your_random_pref, Toast.LENGTH_LONG).show();
                dismiss();
                break;
            case R.id.next_from_fav_rb_fav:
                // The favorites mode is saved before the count check, so it stays enabled even
                // when the warning is shown.
                PlaybackController.getInstance().setNextModeEnabled(getContext(), true);
                if (!hasMultipleFavorites()) {
                    // The dialog stays open with the warning. The user can switch to random or
                    // leave with close or no thanks.
                    warningView.setVisibility(View.VISIBLE);
                    break;
                }
                Toast.makeText(getContext(), R.string.your_fav_pref, Toast.LENGTH_LONG).show();
                dismiss();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AppThemeAlertDialog);
        // With cancel disabled, Back does not close the dialog; only the close and no-thanks
        // buttons and the radio choices do.
        setCancelable(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_next_from_fav, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().setCanceledOnTouchOutside(false);
        setupViews();
    }
}
