/*
 * Shows installed apps as rows with an icon and a name, and reports a tap on a row to the listener
 * given at construction. RecyclerView calls onCreateViewHolder, which inflates a row and wraps it
 * in a holder whose views ButterKnife binds. It then calls onBindViewHolder, which fills that
 * holder from the app at the given position. setApps replaces the whole list and redraws every
 * row.
 */
package quarino.protection.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import quarino.protection.R;
import quarino.protection.apps.AppInfo;
import quarino.protection.privacylist.PrivacyListFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

public class ApplicationAdapter extends RecyclerView.Adapter {

    private Context context;

    private List<AppInfo> apps;

    private PrivacyListFragment.AppClickListener listener;

    public ApplicationAdapter(Context context, List<AppInfo> apps,
                              PrivacyListFragment.AppClickListener listener){

        this.listener = listener;
        this.context = context;
        this.apps = apps;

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
                (R.layout.fragment_privacy_list_item,parent, false);
        return new ApplicationItemHolder(view);
    }

    public void bindItem(ApplicationItemHolder holder, final int position){

        // The position must be within the list that setApps, or the constructor, last stored.
        final AppInfo appInfo = apps.get(position);
        holder.appIcon.setImageDrawable(appInfo.getIcon());
        holder.appListName.setText(appInfo.getName());
        // A new listener is set on every bind and replaces the one a recycled holder kept from its
        // earlier row, so a tap reports the app shown now.
        holder.buttonListApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAppClicked(appInfo);
            }
        });
    }

    @Override
    public int getItemCount() {
        return apps.size();
    }

    public void setApps(List<AppInfo> apps) {
        this.apps = apps;
        // Every row is redrawn, since the old and new lists are never compared.
        ApplicationAdapter.this.notifyDataSetChanged();
    }

    static class ApplicationItemHolder extends RecyclerView.ViewHolder{

        @BindView(R.id.button_app)
        LinearLayout buttonListApp;
        @BindView(R.id.app_list_icon)
        ImageView appIcon;
        @BindView(R.id.app_list_name)
        TextView appListName;

        public ApplicationItemHolder(View itemView){
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

    }

}
