/*
 * Renders one statistic row. setContent picks a title, an icon, an icon background and a formatted
 * value from the Statistics fields for the given StatisticsType, then applies them to the views
 * found in the constructor. Strings come from the application instance, so no view context is
 * needed.
 */
package com.torbetia.alexandrov.library.adapters.profile;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.torbetia.alexandrov.library.LibraryApplication;
import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.model.Statistics;

public class StatisticsProfileViewHolder extends RecyclerView.ViewHolder {

    TextView tvTitle;
    TextView tvValue;
    ImageView ivIcon;

    /**
     * The declaration order sets the row order, because the adapter maps positions to ordinals.
     * Icon backgrounds alternate odd, even, odd, even along this order.
     */
    enum StatisticsType {
        ReadBooks,
        ReadPages,
        ReadRate,
        ReadTime
    }

    public StatisticsProfileViewHolder(View itemView) {
        super(itemView);

        tvTitle = itemView.findViewById(R.id.tv_title);
        tvValue = itemView.findViewById(R.id.tv_value);
        ivIcon = itemView.findViewById(R.id.iv_icon);
    }

    public void setContent(Statistics statistics, StatisticsType type) {
        Context context = LibraryApplication.getInstance();

        int title = 0;
        String value = "";
        int icon = 0;
        int background = 0;

        // Every constant has a case, so the zero resource ids set above are always replaced.
        switch (type) {
            case ReadBooks:
                title = R.string.profile_statistics_read_books_title;
                icon = R.drawable.profile_read_books;
                background = R.drawable.profile_icon_back_odd;
                value = context.getString(R.string.profile_statistics_read_books, statistics.readBooks);
                break;
            case ReadPages:
                title = R.string.profile_statistics_read_page_title;
                icon = R.drawable.profile_read_pages;
                background = R.drawable.profile_icon_back_even;
                value = context.getString(R.string.profile_statistics_read_page, statistics.readPages);
                break;
            case ReadTime:
                title = R.string.profile_statistics_read_time_title;
                icon = R.drawable.profile_read_time;
                background = R.drawable.profile_icon_back_even;
                // readTime is in seconds. Hours are not wrapped into days: 90061 seconds gives
                // 1501 minutes, shown as 25 hours 1 minute.
                long minutes = statistics.readTime / 60;
                long minutesPart = minutes % 60;
                long hours = minutes / 60;
                value = context.getString(R.string.profile_statistics_read_time, hours, minutesPart);
                break;
            case ReadRate:
                title = R.string.profile_statistics_read_rate_title;
                icon = R.drawable.profile_read_rate;
                background = R.drawable.profile_icon_back_odd;
                // readTime is in seconds, so 120 pages over 7200 seconds gives 60 pages per hour.
                // With a readTime of zero, float division yields Infinity, or NaN if readPages is
                // also zero.
                float pagesPerHour = 3600.0f * statistics.readPages / (float) statistics.readTime;
                value = context.getString(R.string.profile_statistics_read_rate, pagesPerHour);
                break;
        }

        tvTitle.setText(title);
        ivIcon.setImageResource(icon);
        ivIcon.setBackgroundResource(background);
        tvValue.setText(value);
    }
}
