/*
 * Connects the five views of a permission group row to the holder's fields and clears them again.
 * Each view is looked up by id in the row and cast to its view type. unbind nulls the fields and
 * the stored target, so the holder no longer references the views.
 */
package quarino.protection.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import quarino.protection.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AppsPermissionAdapter$AppsPermissionItemHolder_ViewBinding<T extends AppsPermissionAdapter.AppsPermissionItemHolder> implements Unbinder {
  protected T target;

  public AppsPermissionAdapter$AppsPermissionItemHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.permissionIcon = Utils.findRequiredViewAsType(source, R.id.permission_list_icon, "field 'permissionIcon'", ImageView.class);
    target.permissionTitle = Utils.findRequiredViewAsType(source, R.id.permission_list_name, "field 'permissionTitle'", TextView.class);
    target.appCount = Utils.findRequiredViewAsType(source, R.id.apps_count, "field 'appCount'", TextView.class);
    target.arrowIcon = Utils.findRequiredViewAsType(source, R.id.arow_icon, "field 'arrowIcon'", ImageView.class);
    // The adapter uses this background layout as the row's tap target.
    target.permissionBackground = Utils.findRequiredViewAsType(source, R.id.permission_list_background, "field 'permissionBackground'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Unbinding twice throws, because the first call already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.permissionIcon = null;
    target.permissionTitle = null;
    target.appCount = null;
    target.arrowIcon = null;
    target.permissionBackground = null;

    this.target = null;
  }
}
