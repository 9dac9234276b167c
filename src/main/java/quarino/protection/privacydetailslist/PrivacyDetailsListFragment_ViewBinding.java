/*
 * Connects the details fragment's annotated view fields and click handlers to the inflated layout,
 * and undoes that connection on unbind. The constructor finds each view by id, casts it to the
 * field's type and installs click listeners that forward to goBack and uninstall. It keeps its own
 * references to the two clickable views, so unbind can still detach their listeners after the
 * fragment's fields have been set to null.
 */
package quarino.protection.privacydetailslist;

import android.support.annotation.CallSuper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import quarino.protection.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PrivacyDetailsListFragment_ViewBinding<T extends PrivacyDetailsListFragment> implements Unbinder {
  protected T target;

  private View goBackButtonView;

  private View uninstallButtonView;

  public PrivacyDetailsListFragment_ViewBinding(final T target, View view) {
    this.target = target;

    // A required lookup fails with an exception naming the field if the id is missing or the view
    // has the wrong type.
    target.icon = Utils.findRequiredViewAsType(view, R.id.details_app_icon, "field 'icon'", ImageView.class);
    View view2;
    view2 = Utils.findRequiredView(view, R.id.go_back_button, "field 'goBack' and method 'goBack'");
    target.goBack = Utils.castView(view2, R.id.go_back_button, "field 'goBack'", ImageView.class);
    goBackButtonView = view2;
    // The debouncing listener suppresses a rapid second click, so a double tap does not trigger
    // two navigations.
    view2.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goBack(p0);
      }
    });
    target.title = Utils.findRequiredViewAsType(view, R.id.details_app_name, "field 'title'", TextView.class);
    target.noPermissionsWarning = Utils.findRequiredViewAsType(view, R.id.no_permissions_warning, "field 'noPermissionsWarning'", TextView.class);
    target.description = Utils.findRequiredViewAsType(view, R.id.details_app_description, "field 'description'", TextView.class);
    target.permissionsList = Utils.findRequiredViewAsType(view, R.id.app_details_list, "field 'permissionsList'", RecyclerView.class);
    View view1;
    view1 = Utils.findRequiredView(view, R.id.uninstall_app, "field 'uninstallButton' and method 'uninstall'");
    target.uninstallButton = Utils.castView(view1, R.id.uninstall_app, "field 'uninstallButton'", TextView.class);
    uninstallButtonView = view1;
    view1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.uninstall(p0);
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because the first one clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.icon = null;
    target.goBack = null;
    target.title = null;
    target.noPermissionsWarning = null;
    target.description = null;
    target.permissionsList = null;
    target.uninstallButton = null;

    // Listeners are removed so the views no longer hold references to the fragment.
    goBackButtonView.setOnClickListener(null);
    goBackButtonView = null;
    uninstallButtonView.setOnClickListener(null);
    uninstallButtonView = null;

    this.target = null;
  }
}
