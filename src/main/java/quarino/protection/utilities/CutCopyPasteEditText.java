/*
 * An EditText that tells an optional listener when the text context menu performs cut, copy or
 * paste. onTextContextMenuItem lets the platform handle the item first, then calls the matching
 * hook, which forwards to the listener if one is set.
 */
package quarino.protection.utilities;

import android.content.Context;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

public class CutCopyPasteEditText extends AppCompatEditText {

  private CutCopyPasteListener listener;

  public void setOnCutCopyPasteListener(CutCopyPasteListener listener) {
    this.listener = listener;
  }

  public CutCopyPasteEditText(Context context) {
    super(context);
  }

  public CutCopyPasteEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CutCopyPasteEditText(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  public interface CutCopyPasteListener {

    void onCut();
    void onCopy();
    void onPaste();

  }

  @Override
  public boolean onTextContextMenuItem(int id) {

    // The platform handles the item first, so the listener sees the text and clipboard after the
    // action; the result is returned unchanged, and other menu ids skip the hooks.
    boolean consumed = super.onTextContextMenuItem(id);

    switch (id){
      case android.R.id.cut:
        onCut();
        break;
      case android.R.id.copy:
        onCopy();
        break;
      case android.R.id.paste:
        onPaste();
        break;
    }

    return consumed;
  }

  /**
   * These hooks are public and do nothing while no listener is set.
   */
  public void onCut() {

    if(listener != null)
      listener.onCut();
  }

  public void onCopy() {

    if(listener != null)
      listener.onCopy();
  }

  public void onPaste() {

    if(listener != null)
      listener.onPaste();
  }
}
