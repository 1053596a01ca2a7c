/*
 * Inflates the view_other_language layout into itself and adds no behaviour of its own; the
 * code-only constructor triggers that inflation directly.
 */
package com.telvatro.radiolite.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.telvatro.radiolite.R;

public class OtherLanguagesView extends LinearLayout {
    /**
     * Keeps the layout from being inflated twice when onFinishInflate is reached both by hand and
     * from the framework.
     */
    private boolean mAlreadyInflated = false;

    public OtherLanguagesView(Context context) {
        super(context);

        onFinishInflate();
    }

    public OtherLanguagesView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public OtherLanguagesView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        if (!mAlreadyInflated) {
            mAlreadyInflated = true;

            inflate(getContext(), R.layout.view_other_language, this);
        }

        super.onFinishInflate();
    }
}
