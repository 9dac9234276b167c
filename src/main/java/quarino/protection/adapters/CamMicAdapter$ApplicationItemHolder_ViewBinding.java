/*
 * Binds the six views of a camera and microphone row to the holder: two check boxes, the icon, the
 * name and the two layouts that contain the boxes. Every view is required, so a row layout that
 * lacks one of these ids fails when the binding is built. unbind nulls all six fields and the
 * target.
 */
package quarino.protection.adapters;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import quarino.protection.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class CamMicAdapter$ApplicationItemHolder_ViewBinding<T extends CamMicAdapter.ApplicationItemHolder> implements Unbinder {
  protected T target;

  public CamMicAdapter$ApplicationItemHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.appSwitchCam = Utils.findRequiredViewAsType(source, R.id.app_switch_cam, "field 'appSwitchCam'", CheckBox.class);
    target.appSwitchMic = Utils.findRequiredViewAsType(source, R.id.app_switch_mic, "field 'appSwitchMic'", CheckBox.class);
    target.appIcon = Utils.findRequiredViewAsType(source, R.id.app_list_icon, "field 'appIcon'", ImageView.class);
    target.appListName = Utils.findRequiredViewAsType(source, R.id.app_list_name, "field 'appListName'", TextView.class);
    // The adapter shows or hides these two layouts for each app.
    target.camField = Utils.findRequiredViewAsType(source, R.id.cam_field, "field 'camField'", LinearLayout.class);
    target.micField = Utils.findRequiredViewAsType(source, R.id.mic_field, "field 'micField'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Throws on a second unbind, because the target is already null by then.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.appSwitchCam = null;
    target.appSwitchMic = null;
    target.appIcon = null;
    target.appListName = null;
    target.camField = null;
    target.micField = null;

    this.target = null;
  }
}
