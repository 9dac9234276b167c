/*
 * Walks the user through a two-step uninstall: step 1 removes the app's device-administrator
 * status, and step 2 closes the activity. The step comes from the fragment arguments and decides
 * both the texts shown and what a tap on removeFromAdmin does. After a successful step-1 tap, the
 * button fades from green to grey, and then MainActivity swaps in a step-2 instance of this
 * fragment.
 */
package quarino.protection.uninstall;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import quarino.protection.BaseFragment;
import quarino.protection.MainActivity;
import quarino.protection.PSApplication;
import quarino.protection.R;
import quarino.protection.devicemanager.PrivacyAdminReceiver;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

public class UninstallFragment extends BaseFragment {

    private Unbinder unbinder;
    DevicePolicyManager devicePolicyManager;
    ComponentName adminComponent;
    /**
     * Holds 1 or 2 once the arguments are read; it stays 0 if the fragment was created without
     * arguments.
     */
    private int step;
    private UninstallHelper uninstallHelper;
    @BindView(R.id.step) public TextView stepTextView;
    @BindView(R.id.uninstall_text_view) public TextView uninstallTextView;
    @BindView(R.id.remove_from_administrators) public TextView removeFromAdmin;

    public UninstallFragment() {
        // Required empty public constructor
    }

    public static UninstallFragment newInstance(int step) {
        UninstallFragment fragment = new UninstallFragment();
        Bundle args = new Bundle();
        // Any value other than 2 becomes 1; for example, newInstance(0) and newInstance(3) both
        // give step 1.
        if (step != 2)
            args.putInt("step", 1);
        else
            args.putInt("step", 2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Normalised again here, so arguments set by other means still yield only 1 or 2.
            if (getArguments().getInt("step") != 2)
                step = 1;
            else
                step = 2;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Retaining the instance keeps step and uninstallHelper across configuration changes; only
        // the view is rebuilt and rebound in onCreateView.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_uninstall, container, false);
        unbinder = ButterKnife.bind(this, view);
        uninstallHelper = new UninstallHelper();
        if (step == 2) {
            stepTextView.setText(getString(R.string.step_2));
            uninstallTextView.setText(getString(R.string.uninstall_text_2));
            removeFromAdmin.setText(getString(R.string.remove_from_device_administrators_2));
        }
        adminComponent = new ComponentName(PSApplication.getInstance(), PrivacyAdminReceiver.class);
        devicePolicyManager = (DevicePolicyManager) PSApplication.getInstance().getSystemService(Context.DEVICE_POLICY_SERVICE);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Greys the button whenever the app is not an active admin, for example after step 1 has
        // already run.
        if (!devicePolicyManager.isAdminActive(adminComponent)) {
            removeFromAdmin.setBackgroundColor(Color.GRAY);
        }
        ((MainActivity)getActivity()).setNavigationSelectedItem(5);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulls the bound views. The error animation checks removeFromAdmin for null because its
        // updates can arrive after this.
        unbinder.unbind();
    }

    @OnClick(R.id.remove_from_administrators)
    public void removeFromAdministrators(View view) {
        if (step == 1) {
            ValueAnimator colorAnimation = new ValueAnimator();
            // Checks admin status before removal so the fade and the move to step 2 run only when
            // there was something to remove.
            if (devicePolicyManager.isAdminActive(adminComponent)) {
                uninstallHelper.removeDeviceAdmin();
                colorAnimation.setIntValues(ContextCompat.getColor(getContext(), R.color.colorGreenButton), Color.GRAY);
                colorAnimation.setEvaluator(new ArgbEvaluator());
                // The move to step 2 waits for the 300 ms fade to end, so the button visibly turns
                // grey first.
                colorAnimation.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        ((MainActivity)getActivity()).getAppController().replaceFragment(UninstallFragment.newInstance(2), true);
                    }
                });
                colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        removeFromAdmin.setBackgroundColor((Integer) animator.getAnimatedValue());
                    }
                });
                colorAnimation.setDuration(300);
                colorAnimation.start();
            } else {
                Toast.makeText(getActivity(),
                        getString(R.string.app_name) + getString(R.string.not_ndevice_admin),
                        Toast.LENGTH_LONG).show();
                // The app is not an admin: a light-grey to grey flash after the toast shows the
                // tap had no effect, and the screen stays on step 1.
                colorAnimation.setIntValues(Color.LTGRAY, Color.GRAY);
                colorAnimation.setEvaluator(new ArgbEvaluator());
                colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        if (removeFromAdmin != null)
                            removeFromAdmin.setBackgroundColor((Integer) animator.getAnimatedValue());
                    }
                });
                colorAnimation.setDuration(300);
                colorAnimation.start();
            }
        } else {
            // Reached for step 2, and also for step 0 when no arguments were given; it closes the
            // host activity.
            getActivity().finish();
        }
    }
}
