/*
 * Feeds drawer menu items to a list view. Each item builds its own row, and the adapter tells it
 * whether its position is the selected one. Changing the selection notifies observers, so rows are
 * redrawn and the highlight moves.
 */
package quarino.protection.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public class MenuAdapter extends BaseAdapter {

  private static final String TAG = MenuAdapter.class.getSimpleName();

  private LayoutInflater inflater = null;
  private Context context;
  private List<MenuItem> items;
  /**
   * Defaults to 0, so the first item is highlighted until a selection is set.
   */
  private int selectedPosition = 0;

  public MenuAdapter(Context context, List<MenuItem> items) {
    this.context = context;
    this.items = items;
    inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  }

  public int getSelectedPosition() {
    return selectedPosition;
  }

  public void setSelectedPosition(int position) {
    this.selectedPosition = position;
    // Without this notification the list would keep showing the old highlight until its next
    // redraw.
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Object getItem(int position) {
    return itemAt(position);
  }

  public MenuItem itemAt(int position) {
    return items.get(position);
  }

  @Override
  public long getItemId(int position) {
    // The id is just the position, so ids change if items are reordered.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    boolean activeItem = (position == selectedPosition);
    return items.get(position).getView(inflater, convertView, activeItem);
  }

  @Override
  public int getViewTypeCount() {
    // With two enum values this returns 2. Each item's type must be an ordinal below it; for
    // example, a menu item returns 1.
    return ItemType.values().length;
  }

  @Override
  public int getItemViewType(int position) {
    return items.get(position).getItemType();
  }

  public enum ItemType {
    TYPE_HEADER,
    TYPE_MENU_ITEM
  }
}
