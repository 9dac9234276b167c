/*
 * Shows a list of AppGroup entries in a RecyclerView, where each entry is either a section header
 * or a permission-group row. onCreateViewHolder inflates the same row layout for every position,
 * and onBindViewHolder restyles that layout according to the entry's type, so headers and groups
 * share one holder class. The list is held by reference, and setPermissions swaps it out.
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
import quarino.protection.apps.AppGroup;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

public class PermissionAdapter extends RecyclerView.Adapter {

    /**
     * Used by reference, not copied, so a position indexes straight into it and its size is the
     * item count.
     */
    private List<AppGroup> permissions;
    private Context context;

    public PermissionAdapter(Context context, List<AppGroup> permissions) {
        this.context = context;
        this.permissions = permissions;
    }

    @Override
    public PermissionItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItemHolder((PermissionItemHolder) holder, position);
    }

    /**
     * viewType is ignored, so every position gets the same layout; attachToRoot is false because
     * the RecyclerView attaches the row itself.
     */
    public PermissionItemHolder createItemHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.fragment_privacy_details_list_item, parent, false);
        return new PermissionItemHolder(view);
    }

    /**
     * Holders are recycled between headers and group rows, so each branch resets every property
     * the other branch changes: visibility, text size, alignment and colours. If a branch skips
     * one, a header's style leaks into a group row or the reverse.
     */
    public void bindItemHolder(PermissionItemHolder holder, int position) {
        AppGroup groupPermission = permissions.get(position);

        // -1 and -2 mark the section headers for normal and dangerous permissions
        if (groupPermission.getType() == -1) {
            String header = context.getResources().getString(R.string.normal_permissions);
            // The CR/LF before the title and the LF after it add blank lines above and below,
            // which makes a header row taller than a group row.
            holder.permissionTitle.setText("\r\n" + header + "\n");
            holder.permissionTitle.setTextSize(18);
            holder.permissionTitle.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            // GONE removes the description and icon from the layout so the centred title fills the
            // row; the group branch sets both back to VISIBLE.
            holder.permissionDescription.setVisibility(View.GONE);
            holder.permissionIcon.setVisibility(View.GONE);

            holder.permissionBackground.setBackgroundColor(ContextCompat.getColor(context, R.color.colorWhiteTransparent));
            holder.permissionTitle.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
            holder.permissionDescription.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
        } else if (groupPermission.getType() == -2) {
            String header = context.getResources().getString(R.string.dangerous_permissions);
            holder.permissionTitle.setText("\r\n" + header + "\n");
            holder.permissionTitle.setTextSize(18);
            holder.permissionTitle.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            holder.permissionDescription.setVisibility(View.GONE);
            holder.permissionIcon.setVisibility(View.GONE);

            holder.permissionBackground.setBackgroundColor(ContextCompat.getColor(context, R.color.colorWhiteTransparent));
            holder.permissionTitle.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
            holder.permissionDescription.setTextColor(ContextCompat.getColor(context, R.color.colorWhite));
        } else {
            // With a null icon the drawable is cleared, so a recycled row does not keep the
            // previous group's icon.
            if (groupPermission.getIcon(context) != null) {
                holder.permissionIcon.setImageDrawable(groupPermission.getIcon(context));
                // SRC_IN paints every opaque pixel of the icon white, keeping only its shape.
                holder.permissionIcon.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
            } else {
                holder.permissionIcon.setImageDrawable(null);
            }


            holder.permissionTitle.setTextSize(14);
            holder.permissionTitle.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
            holder.permissionDescription.setVisibility(View.VISIBLE);

            holder.permissionTitle.setText(groupPermission.getLabel(context));
            holder.permissionDescription.setText(groupPermission.getDescription());
            holder.permissionIcon.setVisibility(View.VISIBLE);
            // TRANSPARENT undoes the header background that a recycled holder may still carry.
            holder.permissionBackground.setBackgroundColor(Color.TRANSPARENT);
            holder.permissionTitle.setTextColor(ContextCompat.getColor(context, R.color.colorWhiteText));
            holder.permissionDescription.setTextColor(ContextCompat.getColor(context, R.color.colorWhiteText));
        }
    }

    @Override
    public int getItemCount() {
        return permissions.size();
    }

    /**
     * Only the reference changes here, so the RecyclerView keeps its old rows until the adapter is
     * notified of the change.
     */
    public void setPermissions(List<AppGroup> permissions) {
        this.permissions = permissions;
    }

    static class PermissionItemHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.permission_icon)
        ImageView permissionIcon;
        @BindView(R.id.permission_title)
        TextView permissionTitle;
        @BindView(R.id.permission_description)
        TextView permissionDescription;
        @BindView(R.id.permission_background)
        LinearLayout permissionBackground;

        public PermissionItemHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
