/*
 * Mediates between the update view and a ScanController. Each fetch method raises the view's
 * progress count, asks the controller for one value, and in the callback passes the value to the
 * view before lowering the count. The view is final, so one presenter serves the single view it
 * was built with.
 */
package quarino.protection.update;

import quarino.protection.ignored.ScanController;

import java.util.Date;

public class UpdatePresenter {

  private final ScanController service;

  private final UpdateContract.UpdateView view;

  public UpdatePresenter(ScanController service, UpdateContract.UpdateView view) {
    this.service = service;
    this.view = view;
  }

  public void fetchLatestVersion() {
    view.showProgress(2);

    service.fetchLatestVersion(new ScanController.MessageCallback() {
      @Override
      public void onMessage(String latestVersion) {
        view.showLatestVersion(latestVersion);

        // Lowered only after the value is delivered; each request must call back once for the
        // view's count to return to zero and hide the bar.
        view.hideProgress(2);
      }
    });
  }

  public void fetchInstalledVersion() {
    view.showProgress(2);

    service.fetchInstalledVersion(new ScanController.MessageCallback() {
       @Override
       public void onMessage(String installedVersion) {
         view.showInstalledVersion(installedVersion);

         view.hideProgress(2);
       }
    });
  }

  public void startUpdate() {
    // Starting an update goes through the service's openStorePage.
    service.openStorePage();
  }

  public void fetchInstallDate() {
    view.showProgress(1);

    service.loadEngineInfo(new ScanController.EventCallback() {
      @Override
      public void onEvent(String applicationInstallInfo, Date installDate) {
        view.showInstallInfo(applicationInstallInfo, installDate);

        view.hideProgress(1);
      }
    });
  }
}
