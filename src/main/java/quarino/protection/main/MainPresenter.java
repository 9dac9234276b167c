/*
 * Connects the home screen to shared app and scan state. The button handlers push the privacy or
 * permissions screen through MainActivity's app controller. setMainSwitch forwards the protection
 * on/off state, and loadRisk shows progress, requests the app summary and hands it back to the
 * view.
 */
package quarino.protection.main;

import quarino.protection.MainActivity;
import quarino.protection.apps.AppSummary;
import quarino.protection.appspermissionmain.AppsPermissionMainFragment;
import quarino.protection.ignored.AppRepository;
import quarino.protection.ignored.CachingAppRepository;
import quarino.protection.ignored.ScanController;
import quarino.protection.ignored.StateRepository;
import quarino.protection.privacymain.PrivacyMainFragment;

public class MainPresenter {

    MainContract.MainView view;
    ScanController stateRepository;
    AppRepository appRepository;

    public MainPresenter(MainContract.MainView view) {
        this.view = view;
        stateRepository = StateRepository.getInstance();
        appRepository = CachingAppRepository.getInstance();
    }

    public void openPrivacy() {

        // The cast chain needs a MainFragment attached to a MainActivity; with any other view
        // these calls do nothing.
        if(view != null && view instanceof MainFragment) {
            ((MainActivity)((MainFragment) view).getActivity()).getAppController().pushFragment(PrivacyMainFragment.newInstance("",""));
        }
    }

    public void openPermissions() {

        if(view != null && view instanceof MainFragment) {
            ((MainActivity)((MainFragment) view).getActivity()).getAppController().pushFragment(AppsPermissionMainFragment.newInstance());
        }
    }

    public void setMainSwitch(boolean isChecked) {

        // The confirmation callback is empty, so the outcome of the change never reaches the view.
        stateRepository.setActiveProtection(isChecked, new ScanController.ConfirmCallback() {
            @Override
            public void onConfirmed(boolean active) {

            }
        });
    }

    public void loadRisk() {

            view.showProgress();

            // The view is held strongly and called back whenever the summary arrives; MainFragment
            // checks that it is still attached before drawing.
            appRepository.loadSummary(new AppRepository.SummaryCallback() {
                @Override
                public void onSummary(AppSummary summary) {

                    view.hideProgress();
                    view.showRisk(summary);

                }
            });
    }
}
