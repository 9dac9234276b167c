/*
 * Connects PrivacyListFragment's annotated view fields and click handlers to the inflated layout,
 * and reverses that on unbind. The constructor finds each view by id, checks its type, assigns it
 * to the fragment and installs debouncing listeners that forward to goBack and goToAllApps. The
 * two clickable views are also held here, so unbind can remove their listeners after the fragment
 * fields are set to null.
 */
package quarino.protection.privacylist;

import android.support.annotation.CallSuper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import quarino.protection.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PrivacyListFragment_ViewBinding<T extends PrivacyListFragment> implements Unbinder {
  protected T target;

  private View goBackButtonView;

  private View allAppsButtonView;

  public PrivacyListFragment_ViewBinding(final T target, View view) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(view, R.id.page_title, "field 'title'", TextView.class);
    target.description = Utils.findRequiredViewAsType(view, R.id.page_description, "field 'description'", TextView.class);
    View view2;
    view2 = Utils.findRequiredView(view, R.id.go_back_button, "field 'goBack' and method 'goBack'");
    target.goBack = Utils.castView(view2, R.id.go_back_button, "field 'goBack'", ImageView.class);
    goBackButtonView = view2;
    view2.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goBack(p0);
      }
    });
    View view1;
    view1 = Utils.findRequiredView(view, R.id.all_apps_button, "field 'allAppsButton' and method 'goToAllApps'");
    target.allAppsButton = Utils.castView(view1, R.id.all_apps_button, "field 'allAppsButton'", TextView.class);
    allAppsButtonView = view1;
    // Rapid repeated taps are suppressed, so one tap starts only one colour animation and one
    // replacement.
    view1.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.goToAllApps(p0);
      }
    });
    target.appsList = Utils.findRequiredViewAsType(view, R.id.apps_list, "field 'appsList'", RecyclerView.class);
    // The progress bar is required, so the layout must contain R.id.progress.
    target.progress = Utils.findRequiredViewAsType(view, R.id.progress, "field 'progress'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // Unbinding twice throws, because the first call clears target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.title = null;
    target.description = null;
    target.goBack = null;
    target.allAppsButton = null;
    target.appsList = null;
    target.progress = null;

    // Removing the listeners drops the views' references to the fragment through this binding.
    goBackButtonView.setOnClickListener(null);
    goBackButtonView = null;
    allAppsButtonView.setOnClickListener(null);
    allAppsButtonView = null;

    this.target = null;
  }
}
