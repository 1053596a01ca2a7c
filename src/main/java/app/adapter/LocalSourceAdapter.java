/*
 * Lists recorded files as rows, each showing the record's name, a line with the file's date and
 * size, and delete and play buttons that report back through the listener. The list is the one
 * passed in, not a copy. setSelectedRecord marks one record, whose row gets the darker background
 * while every other row uses the primary colour. Selection is matched with equals, so any record
 * equal to the selected one is highlighted as well.
 */
package app.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.telvatro.radiolite.models.RadioRecord;
import com.radioindonesia.radiojakarta.radioonlineindonesia.R;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocalSourceAdapter extends RecyclerView.Adapter {

    public interface OnLocalSourceActionListener {
        void onDelete(int position);

        void onPlay(RadioRecord record);
    }

    private final OnLocalSourceActionListener listener;
    private final Context context;
    private final List<RadioRecord> records;
    /**
     * Null until setSelectedRecord is called.
     */
    private RadioRecord selectedRecord;

    public LocalSourceAdapter(List<RadioRecord> records,
                              OnLocalSourceActionListener listener,
                              Context context) {
        this.records = records;
        this.listener = listener;
        this.context = context;
    }

    public List<RadioRecord> getRecords() {
        return records;
    }

    @Override
    public int getItemCount() {
        return records.size();
    }

    /**
     * Redraws all rows, because both the previously highlighted row and the newly highlighted one
     * must change colour and their positions are not tracked.
     */
    public void setSelectedRecord(RadioRecord selectedRecord) {
        this.selectedRecord = selectedRecord;
        notifyDataSetChanged();
    }

    @Override
    public LocalSourceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new LocalSourceViewHolder(LayoutInflater.from(context)
                .inflate(R.layout.local_source_item, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((LocalSourceViewHolder) holder, position);
    }

    public void bindItem(LocalSourceViewHolder holder, int position) {
        RadioRecord record = records.get(position);
        holder.titleView.setText(record.getName());

        holder.timeView.setText(formatFileInfo(record.getLocalFile()));
        // The delete callback receives the position this row had when it was bound, not the record
        // itself.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onDelete(position);
                }
            }
        });
        // Play reads the record back from the button's tag at click time rather than from the
        // captured position.
        holder.playButton.setTag(record);
        holder.playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onPlay((RadioRecord) v.getTag());
                }
            }
        });

        // Both branches set a colour, so a recycled row never keeps the previous row's highlight.
        if (record.equals(selectedRecord)) {
            holder.itemView
                    .setBackgroundColor(ContextCompat.getColor(context, R.color.station_colorPrimaryDark));
        } else {
            holder.itemView
                    .setBackgroundColor(ContextCompat.getColor(context, R.color.station_colorPrimary));
        }
    }

    /**
     * The result is the date in dd MMM yyyy form, with Locale.US giving English month names,
     * followed by the size in megabytes. Example: a 1,572,864-byte file gives 1572864/1024/1024 =
     * 1.5, which is scaled half-up to "1.50MB". For a missing file, lastModified and length both
     * return 0, so it still shows a date and "0.00MB". If formatting the date throws, r stays
     * empty and only the size is returned.
     */
    private String formatFileInfo(File file) {
        String r = "";
        try {
            Date date = new Date(file.lastModified());
            r = new SimpleDateFormat("dd MMM yyyy", Locale.US).format(date);
        } catch (Exception ignore) {
        }
        // The separator is added only when a date string was produced.
        if (!TextUtils.isEmpty(r)) {
            r += "  -  ";
        }
        return r + BigDecimal.valueOf((double) file.length() / 1024 / 1024).setScale(2, RoundingMode.HALF_UP) + "MB";
    }

    /**
     * Holds the row's title, date/size, delete and play views, found once per inflated row.
     */
    static class LocalSourceViewHolder extends RecyclerView.ViewHolder {
        final TextView titleView;
        final TextView timeView;
        final ImageButton deleteButton;
        final ImageButton playButton;

        LocalSourceViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.local_source_tv_title);
            timeView = itemView.findViewById(R.id.local_source_tv_time);
            deleteButton = itemView.findViewById(R.id.local_source_ib_delete);
            playButton = itemView.findViewById(R.id.local_source_ib_play);
        }
    }
}
