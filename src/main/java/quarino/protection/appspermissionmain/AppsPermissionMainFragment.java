/*
 * Lists permission groups in two headed sections and opens a group's app list on tap. Each resume
 * asks the presenter for groups from the caching repository, and showProgress and hideProgress
 * toggle the bar. showPermissions sorts the groups into a section for type 0 and one for every
 * other type, each led by a header entry, and hands the combined list to the adapter. The click
 * listener pushes the details fragment for the chosen group, and the back button pops the
 * controller's stack.
 */
package quarino.protection.appspermissionmain;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import quarino.protection.BaseFragment;
import quarino.protection.MainActivity;
import quarino.protection.R;
import quarino.protection.adapters.AppsPermissionAdapter;
import quarino.protection.appspermissiondetails.AppsPermissionDetailsFragment;
import quarino.protection.apps.AppGroup;
import quarino.protection.ignored.CachingAppRepository;
import quarino.protection.views.DividerItemDecoration;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class AppsPermissionMainFragment extends BaseFragment implements AppsPermissionMainContract.AppsPermissionMainView{

    @BindView(R.id.permission_list) RecyclerView permissionList;
    @BindView(R.id.progress_bar) ProgressBar progress;

    /**
     * Created empty in onCreateView; showPermissions replaces its contents with the sectioned
     * list.
     */
    AppsPermissionAdapter adapter;

    private Unbinder unbinder;
    private AppsPermissionMainPresenter presenter;

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     *
     * @return A new instance of fragment AppsPermissionMainFragment.
     */
    public static AppsPermissionMainFragment newInstance() {
        return new AppsPermissionMainFragment();
    }

    public AppsPermissionMainFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_apps_permissions_main, container, false);
        unbinder = ButterKnife.bind(this, view);

        // The presenter holds this fragment as its view and the caching repository as its source.
        presenter = new AppsPermissionMainPresenter(this, CachingAppRepository.getInstance());

        permissionList.setLayoutManager(new LinearLayoutManager(getActivity()));
        Drawable dividerDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.divider_drawable);
        RecyclerView.ItemDecoration dividerItemDecoration = new DividerItemDecoration(dividerDrawable);
        permissionList.addItemDecoration(dividerItemDecoration);

        adapter = new AppsPermissionAdapter(getContext(), new ArrayList<AppGroup>(), listener);
        permissionList.setAdapter(adapter);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((MainActivity) getActivity()).setNavigationSelectedItem(2);
        // Groups are reloaded on every resume, and progress shows until the repository's callback
        // delivers them.
        presenter.loadPermissions();
    }

    @Override
    public void showProgress() {
        // progress is null once unbind has run, so a callback arriving after onDestroyView leaves
        // the bar alone instead of failing.
        if (progress != null) {
            progress.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void hideProgress() {
        if (progress != null) {
            progress.setVisibility(View.GONE);
        }
    }

    @Override
    public void showPermissions(List<AppGroup> permissions) {
        // Each call builds fresh lists, so nothing from an earlier load is kept.
        List<AppGroup> dangerousPermissions = new ArrayList();
        List<AppGroup> normalPermissions = new ArrayList();
        List<AppGroup> resultPermissions = new ArrayList();

        // Header entries (types -2 and -1) open each section; type 0 goes to the second section
        AppGroup dangerousHeader = new AppGroup();
        dangerousHeader.setType(-2);
        AppGroup normalHeader = new AppGroup();
        normalHeader.setType(-1);
        normalPermissions.add(normalHeader);
        dangerousPermissions.add(dangerousHeader);

        // Any type other than 0, not just one value, goes to the dangerous section.
        for(AppGroup permission : permissions) {
            if (permission.getType() == 0) {
                normalPermissions.add(permission);
            } else dangerousPermissions.add(permission);
        }

        // Sorting uses AppGroup's own ordering, and each header entry is sorted together with the
        // groups of its section.
        Collections.sort(normalPermissions);
        Collections.sort(dangerousPermissions);

        // A section holding only its header is left out
        if (dangerousPermissions.size() > 1)
            resultPermissions.addAll(dangerousPermissions);
        // The type-0 section is appended after the other section whenever both are present.
        if (normalPermissions.size() > 1)
            resultPermissions.addAll(normalPermissions);
        // Example: types 0, 3, 0 give five rows: dangerous header, the type-3 group, normal header,
        // then both type-0 groups. An empty input gives an empty list.
        adapter.setPermissions(resultPermissions);
    }

    @OnClick(R.id.go_back_button)
    public void goBack(View view) {
        handleBackPress();
    }

    @Override
    public boolean handleBackPress() {
        ((MainActivity) getActivity()).getAppController().popFragment();
        return true;
    }

    PermissionClickListener listener = new PermissionClickListener() {
        @Override
        public void onPermissionClicked(AppGroup permission) {
            ((MainActivity) getActivity()).getAppController().pushFragment(AppsPermissionDetailsFragment.newInstance(permission));
        }
    };

    /**
     * Implemented by the anonymous listener above and handed to the adapter in onCreateView.
     */
    public interface PermissionClickListener {
        void onPermissionClicked(AppGroup permission);
    }
}
