/*
 * Shows one installed app's icon, name, score and permissions, and lets the user uninstall the app
 * or go back. The package name comes from the fragment arguments, is read in onCreate, and is
 * passed to a PrivacyDetailsPresenter on every onResume. The presenter calls back into
 * showAppInfo, which fills the bound views and the permission adapter. Views are bound in
 * onCreateView and cleared in onDestroyView, so callbacks that arrive later see null view fields.
 */
package quarino.protection.privacydetailslist;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import quarino.protection.BaseFragment;
import quarino.protection.MainActivity;
import quarino.protection.PSApplication;
import quarino.protection.R;
import quarino.protection.adapters.PermissionAdapter;
import quarino.protection.apps.AppInfo;
import quarino.protection.ignored.CachingAppRepository;
import quarino.protection.privacylist.PrivacyListFragment;
import quarino.protection.views.DividerItemDecoration;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.util.ArrayList;

public class PrivacyDetailsListFragment extends BaseFragment implements
		PrivacyDetailsContract.PrivacyDetailsView {

	@BindView(R.id.details_app_icon)
	ImageView icon;

	@BindView(R.id.go_back_button)
	ImageView goBack;

	@BindView(R.id.details_app_name)
	TextView title;

	@BindView(R.id.no_permissions_warning)
	TextView noPermissionsWarning;

	@BindView(R.id.details_app_description)
	TextView description;

	@BindView(R.id.app_details_list)
	RecyclerView permissionsList;

	@BindView(R.id.uninstall_app)
	TextView uninstallButton;

	private PrivacyListFragment.Listener listener;
	private Unbinder unbinder;
	private PrivacyDetailsPresenter presenter;
	private PermissionAdapter permissionAdapter;
	private String packageName;
	private AppInfo appInfo;

	/**
	 * Stores the package under the "app" key that onCreate reads back, and setArguments keeps it
	 * when the fragment is re-created.
	 */
	public static PrivacyDetailsListFragment newInstance(String packageName) {
		Bundle args = new Bundle();
		args.putString("app", packageName);
		PrivacyDetailsListFragment fragment = new PrivacyDetailsListFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			packageName = getArguments().getString("app");
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_privacy_details_list, container, false);
		unbinder = ButterKnife.bind(this, view);
		// The presenter is rebuilt with each new view and reads from the shared
		// CachingAppRepository instance.
		presenter = new PrivacyDetailsPresenter(this, CachingAppRepository.getInstance());
		permissionsList.setLayoutManager(new LinearLayoutManager(getActivity()));
		Drawable dividerDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.divider_drawable);
		DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(dividerDrawable);
		permissionsList.addItemDecoration(dividerItemDecoration);
		// Starts with an empty list, which showAppInfo fills once the presenter delivers the app.
		permissionAdapter = new PermissionAdapter(getContext(), new ArrayList<>());
		permissionsList.setAdapter(permissionAdapter);
		// Hides the uninstall button when the details shown are for this application's own
		// package. packageName must be non-null here, so the fragment has to be created through
		// newInstance.
		if(packageName.equalsIgnoreCase(getContext().getPackageName())) {
			uninstallButton.setVisibility(View.GONE);
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so the details reflect changes made while another screen was in
		// front.
		presenter.loadAppInfo(packageName);
	}

	@OnClick(R.id.uninstall_app)
	public void uninstall(View uninstallApp) {
		// Fades the button background from the green colour to the animation colour over 300 ms,
		// and only acts in onAnimationEnd.
		ValueAnimator colorAnimation = new ValueAnimator();
		colorAnimation.setIntValues(ContextCompat.getColor(getActivity(), R.color.colorGreenButton),
				ContextCompat.getColor(getActivity(), R.color.colorGreenButtonAnimation));
		colorAnimation.setEvaluator(new ArgbEvaluator());
		colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				// The view may be unbound while the animation runs, which sets this field to null.
				if(uninstallButton != null) {
					uninstallButton.setBackgroundColor((Integer) animator.getAnimatedValue());
				}
			}
		});
		colorAnimation.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				String action = Intent.ACTION_DELETE;
				// apps of type 0 cannot be uninstalled directly, open their settings page instead
				if(appInfo != null && appInfo.getAppType() == 0) {
					action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS;
				}
				Intent uninstall = new Intent(action);
				// The intent is started from the application context rather than an activity, and
				// that requires FLAG_ACTIVITY_NEW_TASK.
				uninstall.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Both the delete action and the settings action identify the target app through a
				// package: URI.
				uninstall.setData(Uri.parse("package:" + packageName));
				uninstall.getAction();
				PSApplication.getAppContext().startActivity(uninstall);
				CachingAppRepository.needsRefresh = true;
				CachingAppRepository.isLoaded = true;
				// Pops only when an activity and its controller are still present, because the
				// animation can end after the fragment is detached.
				if(getActivity() != null && ((MainActivity)getActivity())
						.getAppController() != null) {
					((MainActivity)getActivity())
							.getAppController().popFragment();
				}
			}
		});
		colorAnimation.setDuration(300);
		colorAnimation.start();
	}

	@OnClick(R.id.go_back_button)
	public void goBack(View goBack) {
		handleBackPress();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Clears all bound view fields, so later presenter or animation callbacks must check them
		// for null.
		unbinder.unbind();
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		listener = null;
	}

	@Override
	public void showProgress() {

	}

	@Override
	public void hideProgress() {

	}

	@Override
	public void showAppInfo(AppInfo appInfo) {
		// Kept so the uninstall handler can choose between the delete intent and the settings
		// intent.
		this.appInfo = appInfo;
		// Any exception, such as one from view fields already cleared by unbind, is printed and
		// swallowed, so a late callback cannot crash the screen.
		try {
			icon.setImageDrawable(appInfo.getIcon());
			title.setText(appInfo.getName());
			String descriptionText = getContext()
					.getString(R.string.score) + appInfo.getScore();
			// The unknown-source warning is appended only when no installer package is recorded
			// and the app is not of type 0.
			if(appInfo.getInstallerPackageName() == null && !(appInfo.getAppType() == 0)) {
				descriptionText = descriptionText + getString(R.string.app_from_unknown_source_warning);
			}
			description.setText(descriptionText);
			// The adapter receives the list in both branches, and only the visibility of the
			// no-permissions warning differs.
			if(appInfo.getPermissions().size() > 0) {
				noPermissionsWarning.setVisibility(View.GONE);
				permissionAdapter.setPermissions(appInfo.getPermissions());
			} else {
				noPermissionsWarning.setVisibility(View.VISIBLE);
				permissionAdapter.setPermissions(appInfo.getPermissions());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Always consumes the back press by popping this fragment, and assumes the host is a
	 * MainActivity with a controller.
	 */
	@Override
	public boolean handleBackPress() {
		((MainActivity)getActivity()).getAppController().popFragment();
		return true;
	}
}
