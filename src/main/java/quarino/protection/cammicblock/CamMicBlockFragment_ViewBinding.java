/*
 * Connects the fragment's fields to views found in a source view, and clears them again later. The
 * constructor finds the back button, two main-switch check boxes, the apps list, a progress bar
 * and a disabled-notice text, and routes back-button clicks to goBack. unbind nulls those fields
 * and removes the click listener. It can run only once per binding, because it clears target and a
 * second call throws.
 */
package quarino.protection.cammicblock;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import quarino.protection.R;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class CamMicBlockFragment_ViewBinding<T extends CamMicBlockFragment> implements Unbinder {
  protected T target;

  private View backButtonView;

  public CamMicBlockFragment_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // The description string goes into the exception that is thrown when the id is missing from
    // the layout, so an absent view fails here instead of leaving a null field.
    view = Utils.findRequiredView(source, R.id.go_back_button, "field 'backButton' and method 'goBack'");
    target.backButton = Utils.castView(view, R.id.go_back_button, "field 'backButton'", ImageView.class);
    // Keeps its own reference to the back-button view so that unbind can still remove the listener
    // after the target's field has been nulled.
    backButtonView = view;
    // The debouncing listener filters rapid repeated clicks before forwarding one to goBack.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.goBack(clickedView);
      }
    });
    target.camMainSwitch = Utils.findRequiredViewAsType(source, R.id.cam_main_switch, "field 'camMainSwitch'", CheckBox.class);
    target.micMainSwitch = Utils.findRequiredViewAsType(source, R.id.mic_main_switch, "field 'micMainSwitch'", CheckBox.class);
    target.appsList = Utils.findRequiredViewAsType(source, R.id.apps_list, "field 'appsList'", RecyclerView.class);
    target.progress = Utils.findRequiredViewAsType(source, R.id.progress, "field 'progress'", ProgressBar.class);
    target.appDisabled = Utils.findRequiredViewAsType(source, R.id.app_disabled, "field 'appDisabled'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means unbind has already run, so a repeated call is rejected.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.backButton = null;
    target.camMainSwitch = null;
    target.micMainSwitch = null;
    target.appsList = null;
    target.progress = null;
    target.appDisabled = null;

    backButtonView.setOnClickListener(null);
    backButtonView = null;

    this.target = null;
  }
}
