/*
 * Binds the fragment's progress bar and message from the inflated view by id, failing if either is
 * missing, and sets both fields back to null on unbind.
 */
package quarino.protection.initialize;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import quarino.protection.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class InitializeFragment_ViewBinding<T extends InitializeFragment> implements Unbinder {
  protected T target;

  public InitializeFragment_ViewBinding(T target, View source) {
    this.target = target;

    target.progress = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progress'", ProgressBar.class);
    target.message = Utils.findRequiredViewAsType(source, R.id.message, "field 'message'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is cleared after the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.progress = null;
    target.message = null;

    this.target = null;
  }
}
