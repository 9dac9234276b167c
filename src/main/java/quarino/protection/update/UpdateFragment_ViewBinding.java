/*
 * ButterKnife binding for UpdateFragment: the constructor finds each required view in the inflated
 * layout, casts it, assigns the fragment's fields, and routes clicks on the update button to
 * updateApp. unbind undoes all of it and may run only once per binding.
 */
package quarino.protection.update;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import quarino.protection.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class UpdateFragment_ViewBinding<T extends UpdateFragment> implements Unbinder {
  protected T target;

  /**
   * Kept so that unbind can detach the click listener from the same view it was set on.
   */
  private View updateAppView;

  public UpdateFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.currentAppVersion = Utils.findRequiredViewAsType(source, R.id.text_first_line_2, "field 'currentAppVersion'", TextView.class);
    target.appUpdateStatus = Utils.findRequiredViewAsType(source, R.id.text_second_line_2, "field 'appUpdateStatus'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button_update_app, "field 'appUpdateButton' and method 'updateApp'");
    target.appUpdateButton = Utils.castView(view, R.id.button_update_app, "field 'appUpdateButton'", TextView.class);
    updateAppView = view;
    // Debouncing listener; each accepted click calls updateApp with the clicked view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.updateApp(p0);
      }
    });
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progress_bar_2, "field 'progressBar'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds the target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // These nulls are what the fragment's null checks on the progress bar and the button guard
    // against after onDestroyView.
    target.currentAppVersion = null;
    target.appUpdateStatus = null;
    target.appUpdateButton = null;
    target.progressBar = null;

    updateAppView.setOnClickListener(null);
    updateAppView = null;

    this.target = null;
  }
}
