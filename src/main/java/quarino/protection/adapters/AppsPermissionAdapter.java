/*
 * Lists permission groups under header rows that split them into a normal section and a dangerous
 * section. An AppGroup with id -1 or -2 is drawn as a centered section title that cannot be
 * tapped. Every other AppGroup is drawn as a row with the group's icon, label, app count and an
 * arrow, and a tap on it goes to the listener. RecyclerView inflates rows through createItemHolder
 * and fills them through bindItem. setPermissions swaps the list and redraws all rows.
 */
package quarino.protection.adapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import quarino.protection.R;
import quarino.protection.appspermissionmain.AppsPermissionMainFragment;
import quarino.protection.apps.AppGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

public class AppsPermissionAdapter extends RecyclerView.Adapter{

    private Context context;

    private List<AppGroup> permissions;

    private AppsPermissionMainFragment.PermissionClickListener listener;

    public AppsPermissionAdapter(Context context, List<AppGroup> permissions, AppsPermissionMainFragment.PermissionClickListener listener){

        this.context = context;
        this.permissions = permissions;
        this.listener = listener;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((AppsPermissionItemHolder)holder, position);
    }

    public AppsPermissionItemHolder createItemHolder(ViewGroup parent, int viewType){
        View view= LayoutInflater.from(context).inflate
                (R.layout.fragment_apps_permissions_main_list_item,parent, false);
        return new AppsPermissionItemHolder(view);
    }

    public void bindItem(AppsPermissionItemHolder holder, final int position){

        // Both branches set size, alignment, visibility, background and click listener. Holders
        // are recycled between header and group rows, so a skipped setting would carry one row's
        // styling or tap into the other.
        final AppGroup appGroup = permissions.get(position);
        // ids -1 and -2 mark the section headers
        if(appGroup.getId() == -1 || appGroup.getId() == -2){
            String title;
            // Only -1 gives the normal section title; -2 falls through to the dangerous title.
            if(appGroup.getId() == -1)
                title = this.context.getResources().getString(R.string.normal_permissions);
            else
                title = this.context.getResources().getString(R.string.dangerous_permissions);

            // The title is wrapped in line breaks, so a header stands taller than a group row.
            holder.permissionTitle.setText("\r\n" + title + "\n");
            holder.permissionTitle.setTextSize(18);
            holder.permissionTitle.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            holder.permissionIcon.setVisibility(View.GONE);
            holder.permissionBackground.setBackgroundColor(ContextCompat.getColor(this.context, R.color.colorWhiteTransparent));
            holder.appCount.setVisibility(View.GONE);
            holder.arrowIcon.setVisibility(View.GONE);
            // Clearing the listener stops a header from reporting a tap with the group that a
            // recycled holder last showed.
            holder.permissionBackground.setOnClickListener(null);
        } else {
            // getIcon is called a second time when an icon exists. The white SRC_IN filter keeps
            // the icon's shape and replaces all its colors with white.
            if(appGroup.getIcon(this.context) != null){
                holder.permissionIcon.setImageDrawable(appGroup.getIcon(this.context));
                holder.permissionIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            }else {
                // A null drawable leaves the slot empty, instead of keeping the icon this holder
                // showed for an earlier row.
                holder.permissionIcon.setImageDrawable(null);
            }
            holder.permissionTitle.setTextSize(14);
            holder.permissionTitle.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            holder.permissionTitle.setText(appGroup.getLabel(this.context));
            holder.permissionIcon.setVisibility(View.VISIBLE);
            holder.permissionBackground.setBackgroundColor(Color.TRANSPARENT);
            // The count is the size of the group's app list, made into text by joining it to an
            // empty string; a group with 3 apps shows 3.
            holder.appCount.setText("" + appGroup.getApps().size());
            holder.appCount.setVisibility(View.VISIBLE);
            holder.arrowIcon.setVisibility(View.VISIBLE);
            // The group is captured at bind time, so each tap reports the entry that was bound to
            // this row.
            holder.permissionBackground.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onPermissionClicked(appGroup);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return permissions.size();
    }

    public void setPermissions(List<AppGroup> permissions) {
        this.permissions = permissions;
        // All rows are rebound, because the lists are not compared.
        AppsPermissionAdapter.this.notifyDataSetChanged();
    }

    static class AppsPermissionItemHolder extends RecyclerView.ViewHolder{

        @BindView(R.id.permission_list_background)
        LinearLayout permissionBackground;
        @BindView(R.id.permission_list_icon)
        ImageView permissionIcon;
        @BindView(R.id.permission_list_name)
        TextView permissionTitle;
        @BindView(R.id.apps_count)
        TextView appCount;
        @BindView(R.id.arow_icon)
        ImageView arrowIcon;

        public AppsPermissionItemHolder(View itemView){
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

    }

}
