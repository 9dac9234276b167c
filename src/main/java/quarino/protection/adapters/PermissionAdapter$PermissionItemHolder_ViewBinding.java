/*
 * Fills the four view fields of a permission row holder from a row view and clears them again
 * under the ButterKnife Unbinder contract. The constructor looks each view up by id and by type,
 * so a layout that lacks one of these ids fails as soon as the holder is bound. unbind may run
 * only once; after it, target is null and the holder's fields no longer point at any view.
 */
package quarino.protection.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import quarino.protection.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PermissionAdapter$PermissionItemHolder_ViewBinding<T extends PermissionAdapter.PermissionItemHolder> implements Unbinder {
  protected T target;

  public PermissionAdapter$PermissionItemHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.permissionIcon = Utils.findRequiredViewAsType(source, R.id.permission_icon, "field 'permissionIcon'", ImageView.class);
    target.permissionTitle = Utils.findRequiredViewAsType(source, R.id.permission_title, "field 'permissionTitle'", TextView.class);
    target.permissionDescription = Utils.findRequiredViewAsType(source, R.id.permission_description, "field 'permissionDescription'", TextView.class);
    target.permissionBackground = Utils.findRequiredViewAsType(source, R.id.permission_background, "field 'permissionBackground'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run, and throwing here makes a second call fail
    // loudly instead of doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.permissionIcon = null;
    target.permissionTitle = null;
    target.permissionDescription = null;
    target.permissionBackground = null;

    this.target = null;
  }
}
