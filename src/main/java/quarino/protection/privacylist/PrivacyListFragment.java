/*
 * Lists the installed apps of one risk category, or of all categories, under a title and
 * description chosen per category. The category comes from the fragment arguments and is passed to
 * a PrivacyListPresenter on every onResume; the presenter then calls showProgress, hideProgress
 * and showAppList. Tapping an app pushes a PrivacyDetailsListFragment for its package. The
 * all-apps button plays a colour animation and then replaces this screen with a category -1
 * instance. View fields are cleared in onDestroyView, so callbacks after that find them null.
 */
package quarino.protection.privacylist;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import quarino.protection.BaseFragment;
import quarino.protection.MainActivity;
import quarino.protection.R;
import quarino.protection.adapters.ApplicationAdapter;
import quarino.protection.apps.AppInfo;
import quarino.protection.ignored.CachingAppRepository;
import quarino.protection.privacydetailslist.PrivacyDetailsListFragment;
import quarino.protection.views.DividerItemDecoration;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import java.util.ArrayList;
import java.util.List;

public class PrivacyListFragment extends BaseFragment implements
		PrivacyListContract.PrivacyListView {

	private static final String TAG = PrivacyListFragment.class.getSimpleName();
	@BindView(R.id.all_apps_button)
	TextView allAppsButton;

	@BindView(R.id.page_title)
	TextView title;

	@BindView(R.id.go_back_button)
	ImageView goBack;

	@BindView(R.id.page_description)
	TextView description;

	@BindView(R.id.apps_list)
	RecyclerView appsList;

	@BindView(R.id.progress)
	ProgressBar progress;

	private Listener listener;
	private PrivacyListPresenter presenter;
	private Unbinder unbinder;
	/**
	 * The risk category to show, where -1 means all apps.
	 */
	private int category;
	ApplicationAdapter adapter;
	private int initialCategory;
	/**
	 * Passed to the ApplicationAdapter in onCreateView, and opens the details screen for the
	 * clicked app's package.
	 */
	AppClickListener appClickListener = new AppClickListener() {
		@Override
		public void onAppClicked(AppInfo appInfo) {
			((MainActivity)getActivity())
					.getAppController().pushFragmentAnimated(PrivacyDetailsListFragment
					.newInstance(appInfo.getPackageName()));
		}
	};

	public static PrivacyListFragment newInstance(int category) {
		PrivacyListFragment fragment = new PrivacyListFragment();
		Bundle args = new Bundle();
		args.putInt("app_category", category);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			initialCategory = getArguments().getInt("app_category");
		}
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
							 @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_privacy_list, container, false);
		unbinder = ButterKnife.bind(this, view);
		presenter = new PrivacyListPresenter(this, CachingAppRepository.getInstance());
		// Falls back to -1, the all-apps category, when no value was stored. getArguments must be
		// non-null here, which newInstance ensures.
		category = getArguments().getInt("app_category", -1);
		appsList.setLayoutManager(new LinearLayoutManager(getActivity()));
		Drawable dividerDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.divider_drawable);
		DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(dividerDrawable);
		appsList.addItemDecoration(dividerItemDecoration);
		// Starts empty until showAppList supplies the filtered, sorted apps.
		adapter = new ApplicationAdapter(getContext(), new ArrayList<>(), appClickListener);
		appsList.setAdapter(adapter);
		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloads on each resume, so the list is rebuilt after returning from the details screen.
		presenter.loadAppsByCategory(category);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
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
		// Runs from onResume through the presenter, while the views are still bound.
		progress.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideProgress() {
		// The load can end after the view is unbound, which sets the progress bar to null.
		if (progress != null) {
			progress.setVisibility(View.GONE);
		}
	}

	@Override
	public void showAppList(List<AppInfo> apps) {
		// Exceptions, for example from view fields cleared by unbind before a late callback, are
		// printed and swallowed.
		try {
			// Categories 0 to 3 select the safe, low, medium and high risk texts. Any other value,
			// such as -1, selects the all-apps texts and hides the all-apps button, because this
			// screen already lists every app.
			switch (category) {
				case 0:
					title.setText(getActivity().getResources().getString(R.string.safe_apps_title));
					description.setText(getActivity().getResources().getString(R.string.safe_apps_description));
					break;
				case 1:
					title.setText(getActivity().getResources().getString(R.string.low_risk_title));
					description.setText(getActivity().getResources().getString(R.string.low_risk_description));
					break;
				case 2:
					title.setText(getActivity().getResources().getString(R.string.medium_risk_title));
					description.setText(getActivity().getResources().getString(R.string.medium_risk_description));
					break;
				case 3:
					title.setText(getActivity().getResources().getString(R.string.high_risk_title));
					description.setText(getActivity().getResources().getString(R.string.high_risk_description));
					break;
				default:
					title.setText(getActivity().getResources().getString(R.string.all_apps_title));
					allAppsButton.setVisibility(View.GONE);
					description.setText(getActivity().getResources().getString(R.string.all_apps_description));
					break;
			}
			Log.e(TAG, "setAppList: " + apps.size());
			adapter.setApps(apps);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@OnClick(R.id.all_apps_button)
	public void goToAllApps(View clickedView) {
		// Animates the button background between the two green colours over 300 ms before
		// navigating.
		ValueAnimator colorAnimation = new ValueAnimator();
		colorAnimation.setIntValues(ContextCompat.getColor(getActivity(), R.color.colorGreenButton),
				ContextCompat.getColor(getActivity(), R.color.colorGreenButtonAnimation));
		colorAnimation.setEvaluator(new ArgbEvaluator());
		colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animator) {
				// The field is null if the view was unbound while the animation ran.
				if(allAppsButton != null) {
					allAppsButton.setBackgroundColor((Integer) animator.getAnimatedValue());
				}
			}
		});
		colorAnimation.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				// A category of -1 makes the new instance list all apps.
				PrivacyListFragment fragment = PrivacyListFragment.newInstance(-1);
				// Navigates only if the fragment is still attached to an activity with a
				// controller when the animation ends.
				if(getActivity() != null && ((MainActivity)getActivity())
						.getAppController() != null) {
					((MainActivity)getActivity())
							.getAppController().replaceFragment(fragment, true);
				}
			}
		});
		colorAnimation.setDuration(300);
		colorAnimation.start();
	}

	@OnClick(R.id.go_back_button)
	public void goBack(View clickedView) {
		handleBackPress();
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

	public interface Listener {

	}

	/**
	 * Click callback from the app list to this fragment.
	 */
	public interface AppClickListener {

		void onAppClicked(AppInfo appInfo);
	}
}
