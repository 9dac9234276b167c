/*
 * Runs a drawer entry's behaviour with a context and returns a flag.
 */
package quarino.protection.drawer;

import android.content.Context;

public interface MenuAction {

  boolean execute(Context context);

}
