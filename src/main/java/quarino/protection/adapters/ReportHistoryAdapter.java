/*
 * Lists Threat reports in a RecyclerView, one report_history row for each entry, showing its
 * title, description and status. The RecyclerView callbacks hand over to createItemHolder and
 * bindItemHolder, and every row uses the same layout.
 */
package quarino.protection.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import quarino.protection.R;
import quarino.protection.apps.Threat;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

public class ReportHistoryAdapter extends RecyclerView.Adapter {

    private static final String TAG = ReportHistoryAdapter.class.getSimpleName();
    /**
     * Used by reference, so the item count and each position come straight from it.
     */
    private List<Threat> reports;
    private Context context;

    public ReportHistoryAdapter(Context context, List<Threat> reports) {
        this.context = context;
        this.reports = reports;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemHolder((MyViewHolder) holder, position);
    }

    public MyViewHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.report_history_single_row_layout, parent, false);
        return new MyViewHolder(view);
    }

    /**
     * Every call overwrites title, description and status, so a recycled row never shows stale
     * text in those three views.
     */
    public void bindItemHolder(MyViewHolder holder, int position) {
        Threat report = reports.get(position);
        holder.title.setText(report.getTitle());
        holder.description.setText(report.getDescription());
        // Concatenating with "" passes text. setText(int) would treat the status as a resource id.
        holder.resolvedLabel.setText("" + report.getStatus());
    }

    @Override
    public int getItemCount() {
        return reports.size();
    }

    static class MyViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.file_icon)
        ImageView icon;
        @BindView(R.id.threat_title)
        TextView title;
        @BindView(R.id.threat_description)
        TextView description;
        @BindView(R.id.resolved_label)
        TextView resolvedLabel;

        /**
         * Keeps the whole row view next to the bound child views.
         */
        View rowView;

        public MyViewHolder(View itemView) {
            super(itemView);
            rowView = itemView;
            ButterKnife.bind(this, itemView);
        }
    }
}
