/*
 * Binds the four views of a report-history row holder from its row view by id and type, and sets
 * them back to null on unbind. The holder's rowView field is not touched here; the holder's
 * constructor sets it.
 */
package quarino.protection.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import quarino.protection.R;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ReportHistoryAdapter$MyViewHolder_ViewBinding<T extends ReportHistoryAdapter.MyViewHolder> implements Unbinder {
  protected T target;

  public ReportHistoryAdapter$MyViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.icon = Utils.findRequiredViewAsType(source, R.id.file_icon, "field 'icon'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.threat_title, "field 'title'", TextView.class);
    target.description = Utils.findRequiredViewAsType(source, R.id.threat_description, "field 'description'", TextView.class);
    target.resolvedLabel = Utils.findRequiredViewAsType(source, R.id.resolved_label, "field 'resolvedLabel'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A null target means the bindings were already cleared, so a second unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.icon = null;
    target.title = null;
    target.description = null;
    target.resolvedLabel = null;

    this.target = null;
  }
}
