/*
 * Shows one statistics row per StatisticsType once a Statistics object has been set, and no rows
 * before that. Each position maps to the enum constant with that ordinal, and the holder renders
 * it. setStatistics swaps in the data and redraws every row.
 */
package com.torbetia.alexandrov.library.adapters.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.torbetia.alexandrov.library.R;
import com.torbetia.alexandrov.library.model.Statistics;

public class StatisticsProfileAdapter extends RecyclerView.Adapter<StatisticsProfileViewHolder> {

    Statistics m_statistics = null;

    public StatisticsProfileAdapter() {
        super();
        setHasStableIds(true);
    }

    @Override
    public int getItemCount() {
        // With no statistics set the list is empty, so onBindViewHolder never sees a null
        // Statistics.
        return m_statistics != null ? StatisticsProfileViewHolder.StatisticsType.values().length : 0;
    }

    @Override
    public long getItemId(int position) {
        // Position serves as both the stable id and the view type. This holds because the rows are
        // a fixed enum list that never reorders.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Each row gets its own view type, so a holder is never rebound to a different kind of
        // statistic.
        return position;
    }

    @Override
    public StatisticsProfileViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_profile_statistics, parent, false);
        return new StatisticsProfileViewHolder(v);
    }

    @Override
    public void onBindViewHolder(StatisticsProfileViewHolder holder, int position) {
        holder.setContent(m_statistics, StatisticsProfileViewHolder.StatisticsType.values()[position]);
    }

    public void setStatistics(Statistics statistics) {
        m_statistics = statistics;

        notifyDataSetChanged();
    }
}
