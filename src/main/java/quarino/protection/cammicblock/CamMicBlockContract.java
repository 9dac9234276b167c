package quarino.protection.cammicblock;

import quarino.protection.apps.AppInfo;

import java.util.List;

public interface CamMicBlockContract {

  /**
   * Loading is shown before and hidden after each asynchronous presenter call.
   */
  interface View2 {

    void showApps(List<AppInfo> apps);

    void showLoading();

    void hideLoading();

  }

  interface Presenter {

    void loadApps();

    void setAppAccess(String packageName, boolean enabled);

    void setAppBlocked(String packageName, boolean enabled);

    void setMainSwitch(boolean on);

  }

}
