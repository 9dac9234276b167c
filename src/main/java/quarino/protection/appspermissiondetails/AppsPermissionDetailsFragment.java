/*
 * Shows the apps that belong to one permission group. newInstance keeps the group in a static
 * field and its name in the arguments, onCreate reloads the group by that name when the field is
 * empty, and onCreateView binds the views, fills the header from the group and attaches an empty
 * app list. On each resume the presenter hands the group's apps back through showApps into the
 * adapter. Tapping an app pushes that app's privacy details, and the back button pops the
 * controller's stack.
 */
package quarino.protection.appspermissiondetails;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import quarino.protection.BaseFragment;
import quarino.protection.MainActivity;
import quarino.protection.R;
import quarino.protection.adapters.ApplicationAdapter;
import quarino.protection.apps.AppGroup;
import quarino.protection.apps.AppInfo;
import quarino.protection.ignored.CachingAppRepository;
import quarino.protection.ignored.DatabaseRepository;
import quarino.protection.privacydetailslist.PrivacyDetailsListFragment;
import quarino.protection.privacylist.PrivacyListFragment;
import quarino.protection.views.DividerItemDecoration;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.util.ArrayList;
import java.util.List;

public class AppsPermissionDetailsFragment extends BaseFragment implements AppsPermissionDetailsContract.AppsPermissionDetailsView {

    @BindView(R.id.apps_list) RecyclerView aplicationList;
    @BindView(R.id.permission_icon_frame) FrameLayout permissionIconFrame;
    @BindView(R.id.permission_icon) ImageView permissionIcon;
    @BindView(R.id.page_title) TextView pageTitle;
    @BindView(R.id.page_description) TextView pageDescription;
    @BindView(R.id.all_apps_button) TextView allApps;

    ApplicationAdapter adapter;

    private AppsPermissionDetailsPresenter presenter;
    private Unbinder unbinder;
    /**
     * Static, so all instances share it: each newInstance call replaces it, and onCreateView and
     * onResume read whichever group was set last or restored in onCreate.
     */
    private static AppGroup permission;

    public static AppsPermissionDetailsFragment newInstance(AppGroup permission) {
        AppsPermissionDetailsFragment fragment = new AppsPermissionDetailsFragment();
        AppsPermissionDetailsFragment.permission = permission;
        Bundle args = new Bundle();
        // Arguments come back with a recreated fragment, so this name is the key that onCreate
        // uses to find the group again.
        args.putString("permission_name", permission.getName());
        fragment.setArguments(args);
        return fragment;
    }

    public AppsPermissionDetailsFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment the system restores after its process was killed finds the static group
        // empty, so the group is read back from the database by the name in the arguments.
        if (getArguments() != null) {
            if (permission == null) {
                String name = getArguments().getString("permission_name");
                // There is no break, so if several groups share the name the last match is kept;
                // with no match the field stays null.
                for (AppGroup group : DatabaseRepository.getInstance().getPermissions()) {
                    if (group.getName().equals(name)) permission = group;
                }
            }
            if (permission != null) {
                Log.e(getClass().getSimpleName(), "onCreate : permission not null");
            } else Log.e(getClass().getSimpleName(), "onCreate : permission is null");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_privacy_list, container, false);
        unbinder = ButterKnife.bind(this, view);

        permissionIconFrame.setVisibility(View.VISIBLE);
        // Needs permission to be non-null by this point, since getIcon and getDescription are
        // called on it directly.
        permissionIcon.setImageDrawable(permission.getIcon(getContext()));
        permissionIcon.setColorFilter(Color.WHITE);
        pageTitle.setVisibility(View.GONE);
        pageDescription.setText(permission.getDescription(getContext()));
        pageDescription.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        allApps.setVisibility(View.GONE);

        // A fresh presenter is made with each new view and holds this fragment as its view.
        presenter = new AppsPermissionDetailsPresenter(this, CachingAppRepository.getInstance());

        aplicationList.setLayoutManager(new LinearLayoutManager(getActivity()));
        Drawable dividerDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.divider_drawable);
        RecyclerView.ItemDecoration dividerItemDecoration = new DividerItemDecoration(dividerDrawable);
        aplicationList.addItemDecoration(dividerItemDecoration);

        adapter = new ApplicationAdapter(getContext(), new ArrayList<AppInfo>(), listener);
        aplicationList.setAdapter(adapter);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading on resume refreshes the list whenever the fragment returns to the foreground,
        // for example after the app details screen is popped.
        presenter.loadPermission(permission);
    }

    @OnClick(R.id.go_back_button)
    public void goBack(View view) {
        handleBackPress();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields; a second unbind throws, so this pairs with the single bind
        // in onCreateView.
        unbinder.unbind();
    }

    @Override
    public boolean handleBackPress() {
        ((MainActivity) getActivity()).getAppController().popFragment();
        return true;
    }

    /**
     * Left empty, so the presenter's progress calls have no visible effect on this screen.
     */
    @Override
    public void showProgress() {
    }

    @Override
    public void hideProgress() {
    }

    @Override
    public void showApps(List<AppInfo> apps) {
        // The list reaches the adapter before the null check, so a null list is passed to setApps
        // as is; the loop below only logs names.
        adapter.setApps(apps);
        if (apps != null) {
            for(AppInfo app : apps) {
                Log.e(getClass().getSimpleName(), "App name : " + app.getName());
            }
        } else Log.e(getClass().getSimpleName(), "LIST IS NULL !!!");
    }

    /**
     * Passes only the app id to the next fragment, through that fragment's own newInstance.
     */
    PrivacyListFragment.AppClickListener listener = new PrivacyListFragment.AppClickListener() {
        @Override
        public void onAppClicked(AppInfo info) {
            ((MainActivity) getActivity()).getAppController().pushFragment(PrivacyDetailsListFragment.newInstance(info.getId()));
        }
    };
}
