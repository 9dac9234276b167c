/*
 * Declares the two sides of the camera and microphone blocking screen: a presenter that loads apps
 * and changes permissions, and a view that shows the list and the loading state.
 */
package quarino.protection.cammicblock;

import quarino.protection.apps.AppInfo;

import java.util.List;

public interface CamMicBlockContract {

  interface CamMicBlockView {

    void showApps(List<AppInfo> apps);

    void showLoading();

    void hideLoading();

  }

  interface Presenter {

    void loadApps();

    void setCameraEnabled(String packageName, boolean enabled);

    void setMicEnabled(String packageName, boolean enabled);

    void setMainSwitch(boolean on);

  }

}
