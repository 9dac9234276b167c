/*
 * Wires and releases the views of one application list row. The constructor looks up each required
 * view in the row by id and stores it, cast to its type, in the holder's fields. unbind clears
 * those fields and the target reference.
 */
package quarino.protection.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import quarino.protection.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ApplicationAdapter$ApplicationItemHolder_ViewBinding<T extends ApplicationAdapter.ApplicationItemHolder> implements Unbinder {
  protected T target;

  public ApplicationAdapter$ApplicationItemHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.buttonListApp = Utils.findRequiredViewAsType(source, R.id.button_app, "field 'buttonListApp'", LinearLayout.class);
    target.appIcon = Utils.findRequiredViewAsType(source, R.id.app_list_icon, "field 'appIcon'", ImageView.class);
    target.appListName = Utils.findRequiredViewAsType(source, R.id.app_list_name, "field 'appListName'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second call to unbind fails here, because the first call already nulled the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.buttonListApp = null;
    target.appIcon = null;
    target.appListName = null;

    this.target = null;
  }
}
