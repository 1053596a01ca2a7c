/*
 * Shows locally stored recordings as rows, one per RadioRecord, each with a title, a subtitle
 * built from the file's modification date and size, and play and delete buttons. Button taps go to
 * the LocalSourceInterface listener, which carries out the action; the adapter only renders.
 * setNowPlaying stores the record being played and redraws all rows, so the row whose record
 * equals it gets the darker background.
 */
package com.telvatro.radiolite.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telvatro.radiolite.R;
import com.telvatro.radiolite.models.RadioRecord;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocalSourceAdapter extends RecyclerView.Adapter<LocalSourceAdapter.ViewHolder> {

    private static final String DATE_FORMAT = "dd MMM yyyy";
    /**
     * Kept by reference, so the caller and getLocalSources share the same list, and a caller that
     * removes an item must notify the adapter itself.
     */
    private final List<RadioRecord> mLocalSources;
    private final LocalSourceInterface mListener;
    private final Context mContext;
    /**
     * Stays null until setNowPlaying is called, and while it is null no row is highlighted.
     */
    private RadioRecord mCurrentlyPlaying;

    public LocalSourceAdapter(List<RadioRecord> mLocalSources, LocalSourceInterface listener, Context context) {
        this.mLocalSources = mLocalSources;
        this.mListener = listener;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.local_source_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        RadioRecord radioRecord = mLocalSources.get(position);
        holder.mTitleTextView.setText(radioRecord.getName());
        holder.mSubTitleTextView.setText(getFileCreationTime(radioRecord.getLocalFile()));
        holder.mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    // Sends the position captured when the row was bound, not one looked up again
                    // at click time.
                    mListener.onLocalSourceDeleteSelected(position);
                }
            }
        });

        // The record is stored as the tag and read back in the click handler, so the listener
        // receives the record currently bound to this row.
        holder.mPlay.setTag(radioRecord);
        holder.mPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onLocalSourcePlaySelected((RadioRecord) v.getTag());
                }
            }
        });

        if (radioRecord.equals(mCurrentlyPlaying)) {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.station_colorPrimaryDark));
        } else {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(mContext, R.color.station_colorPrimary));
        }
    }

    public void setNowPlaying(RadioRecord currentlyPlaying) {
        mCurrentlyPlaying = currentlyPlaying;
        notifyDataSetChanged();
    }

    public List<RadioRecord> getLocalSources() {
        return mLocalSources;
    }

    /**
     * Builds the subtitle as "dd MMM yyyy  -  <size>MB". If formatting throws, the date is left
     * empty and the separator is skipped, so only the size is shown. The size is the byte count
     * divided by 1024 twice and rounded half-up to two places, so 1572864 bytes gives 1.5, shown
     * as "1.50MB".
     */
    private String getFileCreationTime(File file) {
        String dateFormat ="";
        try {
            Date date = new Date(file.lastModified());
            dateFormat = new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
        } catch (Exception e) {
        }
        if(!TextUtils.isEmpty(dateFormat)) {
            dateFormat +="  -  ";
        }
        double size = file.length();
        double fileInMB = size/1024/1024;
        dateFormat += BigDecimal.valueOf(fileInMB)
                .setScale(2, RoundingMode.HALF_UP);
        dateFormat +="MB";
        return dateFormat;
    }

    @Override
    public int getItemCount() {
        return mLocalSources.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView mTitleTextView;
        final TextView mSubTitleTextView;
        final ImageButton mDelete;
        final ImageButton mPlay;

        ViewHolder(View view) {
            super(view);
            mTitleTextView = view.findViewById(R.id.local_source_tv_title);
            mSubTitleTextView = view.findViewById(R.id.local_source_tv_time);
            mDelete = view.findViewById(R.id.local_source_ib_delete);
            mPlay = view.findViewById(R.id.local_source_ib_play);
        }
    }

    public interface LocalSourceInterface {
        void onLocalSourceDeleteSelected(int position);

        void onLocalSourcePlaySelected(RadioRecord radioRecord);
    }
}
