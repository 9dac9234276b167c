/*
 * Connects SettingsFragment's auSpinner and resetIgnoredButton to their views in the inflated
 * layout and routes debounced clicks on reset_ignored to resetIgnored. unbind reverses all of it.
 */
package quarino.protection.settings;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import quarino.protection.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class SettingsFragment_ViewBinding<T extends SettingsFragment> implements Unbinder {
  protected T target;

  private View resetIgnoredView;

  public SettingsFragment_ViewBinding(final T target, View source) {
    this.target = target;

    // The findRequired helpers throw if the id is absent from source, so the layout must contain
    // both au_dropdown and reset_ignored.
    target.auSpinner = Utils.findRequiredViewAsType(source, R.id.au_dropdown, "field 'auSpinner'", Spinner.class);
    View view;
    view = Utils.findRequiredView(source, R.id.reset_ignored, "field 'resetIgnoredButton' and method 'resetIgnored'");
    target.resetIgnoredButton = Utils.castView(view, R.id.reset_ignored, "field 'resetIgnoredButton'", TextView.class);
    resetIgnoredView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.resetIgnored(v);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, since target is nulled at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.auSpinner = null;
    target.resetIgnoredButton = null;

    resetIgnoredView.setOnClickListener(null);
    resetIgnoredView = null;

    this.target = null;
  }
}
