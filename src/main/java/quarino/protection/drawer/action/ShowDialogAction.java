/*
 * Opens a new about dialog in the given context every time the entry runs, then returns true.
 */
package quarino.protection.drawer.action;

import android.content.Context;

import quarino.protection.dialogs.AboutDialog;
import quarino.protection.drawer.MenuAction;

public class ShowDialogAction implements MenuAction {
  @Override
  public boolean execute(Context context) {
    new AboutDialog(context).show();
    return true;
  }
}
