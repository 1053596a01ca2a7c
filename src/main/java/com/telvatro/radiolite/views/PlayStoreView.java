package com.telvatro.radiolite.views;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvatro.radiolite.R;
import com.telvatro.radiolite.models.Language;

/**
 * A link to the store page of the app for another language; a tap hands the language to the
 * listener.
 */
public class PlayStoreView extends LinearLayout {

    public PlayStoreView(Context context, Language language, Listener listener) {
        super(context);
        inflate(context, R.layout.view_play_store, this);
        ((TextView) findViewById(R.id.play_store_tv)).setText(context.getString(R.string.play_store_language, language.getDisplay()));
        setOnClickListener(v -> listener.onPlayStoreLinkSelected(language));
    }

    public interface Listener {
        void onPlayStoreLinkSelected(Language language);
    }
}
