/*
 * A drawer row backed by a MenuEntry. It inflates or reuses a row layout, sets the entry's title
 * and shows or hides a marker for the active row. setMenuEntry must be called before getView,
 * because the title is read from the entry.
 */
package quarino.protection.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import quarino.protection.R;

public class MenuItemImpl implements MenuItem {

  private boolean active = false;
  private MenuEntry menuEntry;
  private int position = -1;
  private boolean visible = true;
  private TextView titleView;
  private View activeMarker;
  private Context context;

  public MenuItemImpl(Context context) {
    this.context = context;
  }

  @Override
  public int getItemType() {
    return MenuAdapter.ItemType.TYPE_MENU_ITEM.ordinal();
  }

  @Override
  public View getView(LayoutInflater inflater, View convertView, boolean activeItem) {
    View root = convertView;

    if (root == null) {
      root = inflater.inflate(R.layout.navigation_drawer_list_item, null);
    }

    // The lookups run on every call because a recycled convertView may have belonged to another
    // row. The fields always point at the last view this item rendered.
    titleView = (TextView) root.findViewById(R.id.item_title);

    activeMarker=  root.findViewById(R.id.active_item_marker);

    titleView.setText(menuEntry.title);

    setActive(activeItem);

    return root;
  }

  /**
   * Acts on the marker found by the latest getView, so calling it before any getView fails on a
   * null marker.
   */
  public void setActive(boolean activeItem) {
    this.active = activeItem;
    if (activeItem) {
      activeMarker.setVisibility(View.VISIBLE);
    } else {
      // INVISIBLE keeps the marker's space, so the row layout does not shift when the highlight
      // moves.
      activeMarker.setVisibility(View.INVISIBLE);
    }
  }

  @Override
  public boolean isActive() {
    return active;
  }

  public void setMenuEntry(MenuEntry menuEntry) {
    this.menuEntry = menuEntry;
  }

  @Override
  public MenuEntry getMenuEntry() {
    return menuEntry;
  }

}
