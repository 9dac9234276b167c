/*
 * Wires MainFragment's fields and click handlers to the inflated layout, and undoes that on
 * unbind. The constructor looks up each id, casts the view to the field's type and stores it on
 * the target. The two buttons also get debounced click listeners that call the fragment's handler
 * methods. unbind clears the same fields and listeners and then drops the target.
 */
package quarino.protection.main;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import quarino.protection.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainFragment_ViewBinding<T extends MainFragment> implements Unbinder {
  protected T target;

  private View privacyButtonView;

  private View permissionsButtonView;

  public MainFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the layout lacks this id; the text names the field and method for
    // that error message.
    view = Utils.findRequiredView(source, R.id.home_privacy_button, "field 'privacyButton' and method 'privacyButtonPressed'");
    target.privacyButton = Utils.castView(view, R.id.home_privacy_button, "field 'privacyButton'", LinearLayout.class);
    privacyButtonView = view;
    // The debouncing listener drops a click that arrives before the previous one is handled, so a
    // quick double tap runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.privacyButtonPressed();
      }
    });
    view = Utils.findRequiredView(source, R.id.home_permissions_button, "field 'permissionsButton' and method 'permissionsButtonPressed'");
    target.permissionsButton = Utils.castView(view, R.id.home_permissions_button, "field 'permissionsButton'", LinearLayout.class);
    permissionsButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.permissionsButtonPressed();
      }
    });
    target.camSwitch = Utils.findRequiredViewAsType(source, R.id.home_switch_cam, "field 'camSwitch'", CheckBox.class);
    target.micSwitch = Utils.findRequiredViewAsType(source, R.id.home_switch_mic, "field 'micSwitch'", CheckBox.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.main_progress_bar, "field 'progress'", ProgressBar.class);
    target.numHighRisk = Utils.findRequiredViewAsType(source, R.id.num_high_risk, "field 'numHighRisk'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws rather than clearing twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.privacyButton = null;
    target.permissionsButton = null;
    target.camSwitch = null;
    target.micSwitch = null;
    target.progress = null;
    target.numHighRisk = null;

    // Only the click listeners set in the constructor are removed; the switch listeners belong to
    // the fragment.
    privacyButtonView.setOnClickListener(null);
    privacyButtonView = null;
    permissionsButtonView.setOnClickListener(null);
    permissionsButtonView = null;

    this.target = null;
  }
}
