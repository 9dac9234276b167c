/*
 * Connects UninstallFragment's stepTextView, uninstallTextView and removeFromAdmin to their views
 * and routes debounced clicks on remove_from_administrators to removeFromAdministrators. unbind
 * nulls the fields and detaches the listener.
 */
package quarino.protection.uninstall;

import android.view.View;
import android.widget.TextView;

import quarino.protection.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class UninstallFragment_ViewBinding<T extends UninstallFragment> implements Unbinder {
  protected T target;

  private View removeFromAdminView;

  public UninstallFragment_ViewBinding(final T target, View source) {
    this.target = target;

    target.stepTextView = Utils.findRequiredViewAsType(source, R.id.step, "field 'stepTextView'", TextView.class);
    target.uninstallTextView = Utils.findRequiredViewAsType(source, R.id.uninstall_text_view, "field 'uninstallTextView'", TextView.class);
    View view;
    // One lookup serves both the field and the click listener, and the view is kept so unbind can
    // detach that listener later.
    view = Utils.findRequiredView(source, R.id.remove_from_administrators, "field 'removeFromAdmin' and method 'removeFromAdministrators'");
    target.removeFromAdmin = Utils.castView(view, R.id.remove_from_administrators, "field 'removeFromAdmin'", TextView.class);
    removeFromAdminView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.removeFromAdministrators(v);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, since target is nulled at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.stepTextView = null;
    target.uninstallTextView = null;
    target.removeFromAdmin = null;

    removeFromAdminView.setOnClickListener(null);
    removeFromAdminView = null;

    this.target = null;
  }
}
