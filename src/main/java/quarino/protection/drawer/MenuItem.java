/*
 * One drawer row: its view type, its rendering, its highlight state and its entry.
 */
package quarino.protection.drawer;

import android.view.LayoutInflater;
import android.view.View;

public interface MenuItem {

  int getItemType();

  View getView(LayoutInflater inflater, View convertView, boolean activeItem);

  boolean isActive();

  MenuEntry getMenuEntry();
}
