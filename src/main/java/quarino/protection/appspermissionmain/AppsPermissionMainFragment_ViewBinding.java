/*
 * Binds the list, progress bar and back button of the permission-list layout to the fragment and
 * releases them again. The constructor assigns the two fields and routes back-button clicks to
 * goBack. unbind nulls the fields, removes the listener and throws if called a second time.
 */
package quarino.protection.appspermissionmain;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import quarino.protection.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AppsPermissionMainFragment_ViewBinding<T extends AppsPermissionMainFragment> implements Unbinder {
  protected T target;

  private View goBackButton;

  public AppsPermissionMainFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.permissionList = Utils.findRequiredViewAsType(source, R.id.permission_list, "field 'permissionList'", RecyclerView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progress'", ProgressBar.class);
    view = Utils.findRequiredView(source, R.id.go_back_button, "method 'goBack'");
    goBackButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.goBack(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.permissionList = null;
    // The fragment's progress methods check for this null value once the view is gone.
    target.progress = null;

    goBackButton.setOnClickListener(null);
    goBackButton = null;

    this.target = null;
  }
}
