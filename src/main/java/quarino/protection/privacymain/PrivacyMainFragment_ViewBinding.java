/*
 * Connects the fragment's annotated fields and click methods to the inflated layout. The
 * constructor finds each view by id in the given root, casts it to the field's type and stores it
 * on the target; the five button views also get a click listener that calls the matching go-to
 * method and are remembered here. unbind reverses this: it nulls the target's fields, removes the
 * listeners and clears the target, so it can run only once per binding.
 */
package quarino.protection.privacymain;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import quarino.protection.R;
import quarino.protection.views.CircularProgressBar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PrivacyMainFragment_ViewBinding<T extends PrivacyMainFragment> implements Unbinder {
  protected T target;

  private View viewHighRisk;

  private View viewMediumRisk;

  private View viewLowRisk;

  private View viewSafeApps;

  private View viewAllApps;

  public PrivacyMainFragment_ViewBinding(final T target, View source) {
    this.target = target;

    // The lookup throws an exception naming the quoted field if the id is missing or the view has
    // another type, so a layout mismatch shows up at bind time rather than as a null field later.
    target.diagram = Utils.findRequiredViewAsType(source, R.id.custom_diagram, "field 'diagram'", CircularProgressBar.class);
    View view;
    view = Utils.findRequiredView(source, R.id.high_risk_button, "field 'highRiskButton' and method 'goToHighRisk'");
    target.highRiskButton = Utils.castView(view, R.id.high_risk_button, "field 'highRiskButton'", FrameLayout.class);
    // Kept so unbind can remove this listener.
    viewHighRisk = view;
    // DebouncingOnClickListener ignores further clicks until the current one is handled and clicks
    // are re-enabled by a post to the view's queue, so a quick double tap pushes one list screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goToHighRisk(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.medium_risk_button, "field 'mediumRiskButton' and method 'goToMediumRisk'");
    target.mediumRiskButton = Utils.castView(view, R.id.medium_risk_button, "field 'mediumRiskButton'", FrameLayout.class);
    viewMediumRisk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goToMediumRisk(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.low_risk_button, "field 'lowRiskButton' and method 'goToLowRisk'");
    target.lowRiskButton = Utils.castView(view, R.id.low_risk_button, "field 'lowRiskButton'", FrameLayout.class);
    viewLowRisk = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goToLowRisk(v);
      }
    });
    // Text views take no clicks, so only the field is set and no view is kept.
    target.highRiskButtonText = Utils.findRequiredViewAsType(source, R.id.high_risk_button_text, "field 'highRiskButtonText'", TextView.class);
    target.mediumRiskButtonText = Utils.findRequiredViewAsType(source, R.id.medium_risk_button_text, "field 'mediumRiskButtonText'", TextView.class);
    target.lowRiskButtonText = Utils.findRequiredViewAsType(source, R.id.low_risk_button_text, "field 'lowRiskButtonText'", TextView.class);
    view = Utils.findRequiredView(source, R.id.safe_apps_button, "field 'safeAppsButton' and method 'goToSafeApps'");
    target.safeAppsButton = Utils.castView(view, R.id.safe_apps_button, "field 'safeAppsButton'", TextView.class);
    viewSafeApps = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goToSafeApps(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.all_apps_button, "field 'allAppsButton' and method 'goToAllApps'");
    target.allAppsButton = Utils.castView(view, R.id.all_apps_button, "field 'allAppsButton'", TextView.class);
    viewAllApps = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.goToAllApps(v);
      }
    });
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws here instead of failing on views already set to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.diagram = null;
    target.highRiskButton = null;
    target.mediumRiskButton = null;
    target.lowRiskButton = null;
    target.highRiskButtonText = null;
    target.mediumRiskButtonText = null;
    target.lowRiskButtonText = null;
    target.safeAppsButton = null;
    target.allAppsButton = null;

    // Removing the listeners drops their references to the fragment, which the views would
    // otherwise keep alive.
    viewHighRisk.setOnClickListener(null);
    viewHighRisk = null;
    viewMediumRisk.setOnClickListener(null);
    viewMediumRisk = null;
    viewLowRisk.setOnClickListener(null);
    viewLowRisk = null;
    viewSafeApps.setOnClickListener(null);
    viewSafeApps = null;
    viewAllApps.setOnClickListener(null);
    viewAllApps = null;

    this.target = null;
  }
}
