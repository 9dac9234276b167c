/*
 * Connects the fragment's annotated fields and its back button to the views of an inflated layout,
 * and later disconnects them. The constructor fills each field by id and wires the back button to
 * goBack. unbind nulls those fields and detaches the click listener, and it may run only once per
 * binding.
 */
package quarino.protection.appspermissiondetails;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import quarino.protection.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class AppsPermissionDetailsFragment_ViewBinding<T extends AppsPermissionDetailsFragment> implements Unbinder {
  protected T target;

  private View goBackButtonView;

  public AppsPermissionDetailsFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing from source or the view has another type, so a
    // layout lacking any of these ids fails at bind time rather than later.
    target.aplicationList = Utils.findRequiredViewAsType(source, R.id.apps_list, "field 'aplicationList'", RecyclerView.class);
    target.permissionIconFrame = Utils.findRequiredViewAsType(source, R.id.permission_icon_frame, "field 'permissionIconFrame'", FrameLayout.class);
    target.permissionIcon = Utils.findRequiredViewAsType(source, R.id.permission_icon, "field 'permissionIcon'", ImageView.class);
    target.pageTitle = Utils.findRequiredViewAsType(source, R.id.page_title, "field 'pageTitle'", TextView.class);
    target.pageDescription = Utils.findRequiredViewAsType(source, R.id.page_description, "field 'pageDescription'", TextView.class);
    target.allApps = Utils.findRequiredViewAsType(source, R.id.all_apps_button, "field 'allApps'", TextView.class);
    view = Utils.findRequiredView(source, R.id.go_back_button, "method 'goBack'");
    goBackButtonView = view;
    // The debouncing listener drops a click that arrives too soon after the previous one, so a
    // quick double tap calls goBack once.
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
    // A second call finds target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.aplicationList = null;
    target.permissionIconFrame = null;
    target.permissionIcon = null;
    target.pageTitle = null;
    target.pageDescription = null;
    target.allApps = null;

    // The listener is dropped so the back button no longer holds a reference to the fragment.
    goBackButtonView.setOnClickListener(null);
    goBackButtonView = null;

    this.target = null;
  }
}
