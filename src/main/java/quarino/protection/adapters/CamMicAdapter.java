/*
 * Lists apps with camera and microphone check boxes and shows each box only when the app requests
 * that permission. User toggles go to the listener, and each one asks CameraMicBlocker to refresh
 * its white list. createItemHolder builds the rows and bindItem fills them. setApps loads the list
 * without the app's own package. setCamSwitchEnabled and setMicSwitchEnabled redraw every row with
 * its boxes either enabled or locked as checked. The two suppress flags are shared by all rows and
 * are raised only around setChecked calls made by the code, so those calls do not count as user
 * toggles.
 */
package quarino.protection.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import quarino.protection.AdSettings;
import quarino.protection.PSApplication;
import quarino.protection.R;
import quarino.protection.apps.AppGroup;
import quarino.protection.apps.AppInfo;
import quarino.protection.cammicblock.CamMicBlockFragment;
import quarino.protection.utilities.CameraMicBlocker;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;
import java.util.List;

public class CamMicAdapter extends RecyclerView.Adapter {

    private static final String TAG = CamMicAdapter.class.getSimpleName();

    private Context context;

    private List<AppInfo> apps = new ArrayList<>(0);

    private CamMicBlockFragment.AppToggleListener listener;

    /**
     * When false, toggles are not written to the AppInfo, but the listener still receives them.
     */
    private boolean applyToApp;

    /**
     * When false, every camera box is disabled and shown checked, whatever the app's own setting
     * is.
     */
    private boolean camSwitchEnabled = false;

    private boolean suppressCamListener;

    /**
     * Does the same as camSwitchEnabled, for the microphone boxes.
     */
    private boolean micSwitchEnabled = false;

    private boolean suppressMicListener;

    public CamMicAdapter(Context context, CamMicBlockFragment.AppToggleListener listener, boolean applyToApp, boolean camSwitchEnabled, boolean micSwitchEnabled){
        this.listener = listener;
        this.context = context;
        this.applyToApp = applyToApp;
        this.camSwitchEnabled = camSwitchEnabled;
        this.micSwitchEnabled = micSwitchEnabled;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent,viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((ApplicationItemHolder)holder, position);
    }

    public ApplicationItemHolder createItemHolder(ViewGroup parent, int viewType){
        View view= LayoutInflater.from(context).inflate
                (R.layout.cam_mic_list_item,parent, false);
        return new ApplicationItemHolder(view);
    }

    public void bindItem(ApplicationItemHolder holder, int position){

        final AppInfo appInfo = apps.get(position);

        // Both fields start hidden and the mic field starts without padding, because a recycled
        // holder may still carry the previous app's state.
        holder.camField.setVisibility(View.GONE);
        holder.micField.setVisibility(View.GONE);;
        holder.micField.setPadding(0,0,0,0);
        // Converts 45 dp to pixels; at a display density of 2.0 this gives 90 px.
        int px = (int) (45 * context.getResources().getDisplayMetrics().density);

        List<AppGroup> appGroups = appInfo.getGroups();
        for (AppGroup appGroup: appGroups) {
            // Only the last dot-separated segment of the permission name is compared, ignoring
            // case; for a.b.CAMERA that segment is CAMERA, checked against the text of the runtime
            // permission constant.
            String[] p = appGroup.getPermissionName().split("\\.");
            if(p[p.length-1].equalsIgnoreCase(AdSettings.RuntimePermission.CAMERA.toString())){
                holder.camField.setVisibility(View.VISIBLE);
                // The mic field gets top padding only when the camera field is also shown.
                holder.micField.setPadding(0,px,0,0);
            }
            if(p[p.length-1].equalsIgnoreCase(AdSettings.RuntimePermission.RECORD_AUDIO.toString())){
                holder.micField.setVisibility(View.VISIBLE);
            }
        }

        holder.appIcon.setImageDrawable(appInfo.getIcon());
        holder.appListName.setText(appInfo.getName());

        // The flag is raised around setChecked, so the listener a recycled holder kept from an
        // earlier bind ignores this change.
        suppressCamListener = true;
        holder.appSwitchCam.setChecked(appInfo.isCameraEnabled());
        suppressCamListener = false;

        suppressMicListener = true;
        holder.appSwitchMic.setChecked(appInfo.isMicEnabled());
        suppressMicListener = false;

        // The listeners are replaced on every bind, so a toggle reports the app shown in the row
        // now.
        holder.appSwitchCam.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(!suppressCamListener) {
                    if (applyToApp) {
                        appInfo.setCameraEnabled(isChecked);
                    } else {
                        holder.appSwitchCam.setChecked(!isChecked);
                    }
                    // Runs in both branches, so the listener hears every user toggle.
                    listener.onCameraToggled(appInfo, isChecked);
                    CameraMicBlocker.requestWhiteListRefresh();
                }
            }
        });

        holder.appSwitchMic.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(!suppressMicListener) {
                    if (applyToApp) {
                        appInfo.setMicEnabled(isChecked);
                    } else {
                        holder.appSwitchMic.setChecked(!isChecked);
                    }
                    listener.onMicToggled(appInfo, isChecked);
                    CameraMicBlocker.requestWhiteListRefresh();
                }
            }
        });

        // Sets each box's final state after the listeners are attached; when a switch is locked,
        // this overrides the app's value set above.
        if(camSwitchEnabled) {
            holder.appSwitchCam.setEnabled(true);
            suppressCamListener = true;
            holder.appSwitchCam.setChecked(appInfo.isCameraEnabled());
            suppressCamListener = false;
        }
        else {
            holder.appSwitchCam.setEnabled(false);
            suppressCamListener = true;
            holder.appSwitchCam.setChecked(true);
            suppressCamListener = false;
        }
        if(micSwitchEnabled) {
            holder.appSwitchMic.setEnabled(true);
            suppressMicListener = true;
            holder.appSwitchMic.setChecked(appInfo.isMicEnabled());
            suppressMicListener = false;
        } else {
            holder.appSwitchMic.setEnabled(false);
            suppressMicListener = true;
            holder.appSwitchMic.setChecked(true);
            suppressMicListener = false;
        }


    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    public void setApps(List<AppInfo> apps) {
        // the app itself is not listed
        for (int i = 0; i < apps.size(); i++) {
            // The app's own package is matched ignoring case against PSApplication's context. The
            // list passed in is changed in place and then kept.
            if(apps.get(i).getPackageName().equalsIgnoreCase(PSApplication.getContext().getPackageName()))
                apps.remove(i);
        }
        this.apps = apps;
        CamMicAdapter.this.notifyDataSetChanged();
    }

    static class ApplicationItemHolder extends RecyclerView.ViewHolder{

        @BindView(R.id.cam_field)
        LinearLayout camField;
        @BindView(R.id.app_switch_cam)
        CheckBox appSwitchCam;
        @BindView(R.id.mic_field)
        LinearLayout micField;
        @BindView(R.id.app_switch_mic)
        CheckBox appSwitchMic;
        @BindView(R.id.app_list_icon)
        ImageView appIcon;
        @BindView(R.id.app_list_name)
        TextView appListName;

        public ApplicationItemHolder(View itemView){
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

    }

    public void setCamSwitchEnabled(boolean camSwitchEnabled) {
        this.camSwitchEnabled = camSwitchEnabled;
        // All rows are rebound so the new enabled state takes effect.
        notifyDataSetChanged();
    }
    public void setMicSwitchEnabled(boolean micSwitchEnabled) {
        this.micSwitchEnabled = micSwitchEnabled;
        notifyDataSetChanged();
    }

}
