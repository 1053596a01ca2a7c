/*
 * Lets the user choose whether the next station comes from favorites or at random, and saves that
 * choice through PlaybackController. The radio group is pre-checked from the saved setting before
 * its change listener is attached. Choosing random saves the choice, shows a toast and closes the
 * dialog. Choosing favorites saves the choice but closes only when more than one favorite exists;
 * otherwise the dialog stays open and shows a warning. The add-favorites link and the info text
 * are made visible only when the argument is false.
 */
package com.telvatro.radiolite.fragments;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.telvatro.radiolite.R;
import com.telvatro.radiolite.activities.AddFavoritesActivity;
import com.telvatro.radiolite.managers.RadioManager;
import com.telvatro.radiolite.managers.PlaybackController;

public class NextFromFavoriteDialog extends DialogFragment implements RadioGroup.OnCheckedChangeListener {

    /**
     * Argument key; when it is absent, getBoolean returns false, which shows the add-favorites
     * link and the info text.
     */
    private static final String EXTRAS = "EXTRAS";
    private View mFavWarning;

    public NextFromFavoriteDialog() {
    }

    public static NextFromFavoriteDialog newInstance(boolean isFromExtra) {
        NextFromFavoriteDialog fragment = new NextFromFavoriteDialog();
        Bundle args = new Bundle();
        args.putBoolean(EXTRAS, isFromExtra);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppThemeAlertDialog);
        // With cancelable set to false, neither the back key nor an outside tap closes the dialog;
        // only the close button, the no-thanks button, the link or a radio choice dismisses it.
        setCancelable(false);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.dialog_next_from_fav, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().setCanceledOnTouchOutside(false);
        setUpViews();
    }

    private void setUpViews() {
        boolean isFromExtras = getArguments().getBoolean(EXTRAS, false);
        getView().findViewById(R.id.next_from_fav_ib_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        getView().findViewById(R.id.next_from_fav_button_no_thanks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        mFavWarning = getView().findViewById(R.id.next_from_fav_tv_warning);

        TextView addFavTV = getView().findViewById(R.id.next_from_fav_tv_add_fav);

        if (!isFromExtras) {
            addFavTV.setVisibility(View.VISIBLE);
            // Adds the underline flag to the existing paint flags, so the text keeps its other
            // flags and reads as a link.
            addFavTV.setPaintFlags(addFavTV.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            addFavTV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the favorites editor and then dismisses, so the dialog is gone when
                    // the user comes back.
                    startActivity(new Intent(getContext(), AddFavoritesActivity.class));
                    dismiss();
                }
            });
            getView().findViewById(R.id.next_from_fav_tv_info).setVisibility(View.VISIBLE);
        }

        RadioGroup radioButton = getView().findViewById(R.id.next_from_fav_rg);
        // The group is checked before the listener is attached below, so this initial check does
        // not call onCheckedChanged or save anything.
        radioButton.check(PlaybackController.getInstance().isNextModeEnabled(getContext()) ? R.id.next_from_fav_rb_fav : R.id.next_from_fav_rb_rand);

        radioButton.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
        // Ids other than the two radio buttons are ignored.
        switch (checkedId) {
            case R.id.next_from_fav_rb_fav:
                // The favorites mode is saved even when validation fails; the warning only informs
                // the user, and the dialog stays open so that random can still be picked.
                PlaybackController.getInstance().setNextModeEnabled(getContext(), true);
                if (!validateFavorite()) {
                    mFavWarning.setVisibility(View.VISIBLE);
                } else {
                    Toast.makeText(getContext(), R.string.your_fav_pref, Toast.LENGTH_LONG).show();
                    dismiss();
                }
                break;
            case R.id.next_from_fav_rb_rand:
                PlaybackController.getInstance().setNextModeEnabled(getContext(), false);
                Toast.makeText(getContext(), R.string.your_random_pref, Toast.LENGTH_LONG).show();
                dismiss();
                break;
        }
    }

    /**
     * Passes only with at least two favorites, so one favorite or none shows the warning.
     */
    private boolean validateFavorite() {
        return RadioManager.getInstance().getFavorites(getContext()).size() > 1;
    }
}
