/*
 * Declares the callbacks a presenter uses to toggle progress and push fetched version and install
 * details into a view.
 */
package quarino.protection.update;

import java.util.Date;

public interface UpdateContract {

  interface UpdateView {

    void showProgress(int field);

    void hideProgress(int field);

    void showLatestVersion(String latestVersion);

    void showInstalledVersion(String installedVersion);

    void showInstallInfo(String applicationInstallInfo, Date installDate);
  }
}
