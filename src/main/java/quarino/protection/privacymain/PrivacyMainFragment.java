/*
 * Shows the main privacy screen: a circular diagram of the high-risk share and buttons labelled
 * with the high, medium, low, safe and total app counts, each opening a list screen. onCreateView
 * binds the views, starts or stops the install-watching service from a stored setting and creates
 * a presenter over the cached repository. onResume asks that presenter for a summary, which comes
 * back through showSummary into updateViews. Bound view fields are valid only between onCreateView
 * and onDestroyView, and the host must be MainActivity, which onResume and every click handler
 * cast to.
 */
package quarino.protection.privacymain;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import quarino.protection.BaseFragment;
import quarino.protection.MainActivity;
import quarino.protection.PSApplication;
import quarino.protection.R;
import quarino.protection.apps.AppSummary;
import quarino.protection.ignored.CachingAppRepository;
import quarino.protection.privacylist.PrivacyListFragment;
import quarino.protection.realtime.AppInstalledService;
import quarino.protection.views.CircularProgressBar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

public class PrivacyMainFragment extends BaseFragment implements PrivacyMainContract.PrivacyMainView {

    private static final String TAG = PrivacyMainFragment.class.getSimpleName();

    private String firstArg;
    private String secondArg;

    @BindView(R.id.custom_diagram) CircularProgressBar diagram;

    @BindView(R.id.high_risk_button) FrameLayout highRiskButton;
    @BindView(R.id.medium_risk_button) FrameLayout mediumRiskButton;
    @BindView(R.id.low_risk_button) FrameLayout lowRiskButton;
    @BindView(R.id.high_risk_button_text) TextView highRiskButtonText;
    @BindView(R.id.medium_risk_button_text) TextView mediumRiskButtonText;
    @BindView(R.id.low_risk_button_text) TextView lowRiskButtonText;
    @BindView(R.id.safe_apps_button) TextView safeAppsButton;
    @BindView(R.id.all_apps_button) TextView allAppsButton;

    private Listener listener;
    private Unbinder unbinder;
    /**
     * Relative size for the leading count in the three risk labels: 1.1 draws it 10% larger than
     * the rest of the text.
     */
    private float spanScale = 1.1f;

    private AppSummary summary;
    private PrivacyMainPresenter presenter;

    public PrivacyMainFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment PrivacyMainFragment.
     */
    public static PrivacyMainFragment newInstance(String param1, String param2) {
        // Values go into the arguments bundle under "param1" and "param2", the keys onCreate reads
        // back; because they are in the arguments, they survive the fragment being recreated.
        PrivacyMainFragment fragment = new PrivacyMainFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            firstArg = getArguments().getString("param1");
            secondArg = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_privacy_main, container, false);

        // The returned Unbinder is kept for onDestroyView, which must call it exactly once; a
        // second unbind throws IllegalStateException.
        unbinder = ButterKnife.bind(this, view);

        // Start or stop the install-watching service according to the stored protection setting
        if (PSApplication.isRealtimeProtectionAvailable()) {
            SharedPreferences prefs = PSApplication.getInstance()
                    .getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
            // A missing preference counts as true, so the service is started unless the setting
            // has been stored as false.
            if (!prefs.getBoolean("active_protection", true)) {
                Intent notifyService = new Intent(getActivity(), AppInstalledService.class);
                getActivity().stopService(notifyService);
            } else {
                Intent notifyService = new Intent(getActivity(), AppInstalledService.class);
                getActivity().startService(notifyService);
            }
        }

        diagram.setup();

        // Created with each new view so the presenter always holds this fragment; onResume depends
        // on it being set, which holds because onCreateView runs before onResume.
        presenter = new PrivacyMainPresenter(this, CachingAppRepository.getInstance());

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Dividing pixels by density gives dp, e.g. 1080 px at density 3.0 logs a width of 360.
        float scalingFactor = getResources().getDisplayMetrics().density;
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        Log.e(TAG, "onCreateView: width: " + (width / scalingFactor) + ", height: " + (height / scalingFactor));

        return view;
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
    public void onResume() {
        super.onResume();
        ((MainActivity)getActivity()).setNavigationSelectedItem(1);
        presenter.loadSummary();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls every bound view field, so any later call into updateViews fails inside its try
        // block instead of touching old views.
        unbinder.unbind();
    }

    @Override
    public void showSummary(AppSummary summary) {
        this.summary = summary;
        updateViews();
    }

    private void updateViews() {

        // Any exception thrown here is printed and swallowed, so the labels after the failing step
        // keep their previous text.
        try {

            diagram.reset();

            // Integer percentage of high-risk apps, truncated: 3 of 12 gives 25, 1 of 3 gives 33;
            // a total of 0 throws ArithmeticException into the catch after the diagram was already
            // reset.
            diagram.setProgressWithAnimation(summary.getHighRiskCount() * 100 / summary.getTotalCount());

            String highRisk = summary.getHighRiskCount() + getString(R.string.high_nrisk_apps);
            Spannable spannable = new SpannableString(highRisk);
            // The enlarged span runs from the start up to one character before the first 'R' in
            // the text, so if that 'R' is at index 3, indices 0 and 1 grow by spanScale. With no
            // 'R' the end becomes -2, setSpan throws and every later label is skipped.
            spannable.setSpan(new RelativeSizeSpan(spanScale), 0, highRisk.indexOf('R') - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            highRiskButtonText.setText(spannable);

            String mediumRisk = summary.getMediumRiskCount() + getString(R.string.medium_nrisk_apps);
            spannable = new SpannableString(mediumRisk);
            spannable.setSpan(new RelativeSizeSpan(spanScale), 0, mediumRisk.indexOf('R') - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            mediumRiskButtonText.setText(spannable);

            String lowRisk = summary.getLowRiskCount() + getString(R.string.low_nrisk_apps);
            spannable = new SpannableString(lowRisk);
            spannable.setSpan(new RelativeSizeSpan(spanScale), 0, lowRisk.indexOf('R') - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            lowRiskButtonText.setText(spannable);

            // Safe and total labels are plain text without an enlarged span.
            String safe = summary.getSafeCount() + " " + getString(R.string.safe_apps);
            safeAppsButton.setText(safe);

            String all = getString(R.string.see_all) + " " + summary.getTotalCount() + " " + getString(R.string.installed_apps);
            allAppsButton.setText(all);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The three risk buttons push the list screen at once, passing 3 for high, 2 for medium and 1
     * for low; the safe and all buttons below pass 0 and -1 after a color animation.
     */
    @OnClick(R.id.high_risk_button)
    public void goToHighRisk(View view) {
        ((MainActivity)getActivity()).getAppController().pushFragment(PrivacyListFragment.newInstance(3));
    }

    @OnClick(R.id.medium_risk_button)
    public void goToMediumRisk(View view) {
        ((MainActivity)getActivity()).getAppController().pushFragment(PrivacyListFragment.newInstance(2));
    }

    @OnClick(R.id.low_risk_button)
    public void goToLowRisk(View view) {
        ((MainActivity)getActivity()).getAppController().pushFragment(PrivacyListFragment.newInstance(1));
    }

    @OnClick(R.id.safe_apps_button)
    public void goToSafeApps(View view) {

        // Fades the background from the normal to the animation green over 300 ms; ArgbEvaluator
        // interpolates each color channel separately, whereas interpolating the packed int would
        // pass through unrelated colors.
        ValueAnimator animator = new ValueAnimator();

        animator.setIntValues(ContextCompat.getColor(getActivity(), R.color.colorGreenButton),
                ContextCompat.getColor(getActivity(), R.color.colorGreenButtonAnimation));
        animator.setEvaluator(new ArgbEvaluator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // The view may be unbound while the animation runs, leaving this field null.
                if (safeAppsButton != null)
                    safeAppsButton.setBackgroundColor((int)valueAnimator.getAnimatedValue());
            }
        });

        // Runs 300 ms after the click, after the last color frame, and navigates only if this
        // screen is still in front.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                if (isResumed())
                    ((MainActivity)getActivity()).getAppController().pushFragment(PrivacyListFragment.newInstance(0));
            }
        });

        animator.setDuration(300);
        animator.start();
    }

    @OnClick(R.id.all_apps_button)
    public void goToAllApps(View view) {
        // Same color fade as the safe button, applied to the all button.
        ValueAnimator animator = new ValueAnimator();

        animator.setIntValues(ContextCompat.getColor(getActivity(), R.color.colorGreenButton),
                ContextCompat.getColor(getActivity(), R.color.colorGreenButtonAnimation));
        animator.setEvaluator(new ArgbEvaluator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                if (allAppsButton != null)
                    allAppsButton.setBackgroundColor((int)valueAnimator.getAnimatedValue());
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Same guard as the safe button: nothing is pushed if the screen left the front
                // during the 300 ms.
                if (isResumed())
                    ((MainActivity)getActivity()).getAppController().pushFragment(PrivacyListFragment.newInstance(-1));
            }
        });

        animator.setDuration(300);
        animator.start();
    }

    public interface Listener {
    }
}
