/*
 * Builds the navigation drawer's entries in display order and wraps each one in a MenuItemImpl.
 * Most entries name a fragment class to open, while the buy-now and about entries carry an action
 * instead. getItems builds the item list and an id-to-entry map on its first call and caches them.
 * Later calls return the same list even if the purchase state has changed since then.
 */
package quarino.protection.drawer;

import android.content.Context;

import quarino.protection.PSApplication;
import quarino.protection.R;
import quarino.protection.appspermissionmain.AppsPermissionMainFragment;
import quarino.protection.cammicblock.CamMicBlockFragment;
import quarino.protection.drawer.action.BuyNowAction;
import quarino.protection.drawer.action.ShowDialogAction;
import quarino.protection.main.MainFragment;
import quarino.protection.privacymain.PrivacyMainFragment;
import quarino.protection.settings.SettingsFragment;
import quarino.protection.uninstall.UninstallFragment;
import quarino.protection.update.UpdateFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenuItemsProvider {

  private List<MenuItem> items;
  private Map<Integer, MenuEntry> itemsById;

  private Context context;

  /**
   * The context supplies the entry titles and is handed to every item that is created.
   */
  public MenuItemsProvider(Context context) {
    this.context = context;
  }

  /**
   * The order of the add calls is the order of the rows in the drawer, not the order of the
   * numeric arguments. For example, the Settings entry is passed 7 and is still listed before
   * About, which is passed 6.
   */
  private List<MenuEntry> buildMenu() {
    List<MenuEntry> entries = new ArrayList<>();

    MenuEntry mainEntry = new MenuEntry(context.getString(R.string.home), 0, false, 0);
    mainEntry.fragmentClass = MainFragment.class;
    entries.add(mainEntry);

    MenuEntry privacyMain = new MenuEntry(context.getString(R.string.privacy_advisor), 0, false, 1);
    privacyMain.fragmentClass = PrivacyMainFragment.class;
    entries.add(privacyMain);

    MenuEntry appsPermissionsMain = new MenuEntry(context.getString(R.string.app_permissions), 0, false, 2);
    appsPermissionsMain.fragmentClass = AppsPermissionMainFragment.class;
    entries.add(appsPermissionsMain);

    MenuEntry camMicBlockMain = new MenuEntry(context.getString(R.string.camera_mic_block), 0, false, 3);
    camMicBlockMain.fragmentClass = CamMicBlockFragment.class;
    entries.add(camMicBlockMain);

    MenuEntry updateMain = new MenuEntry(context.getString(R.string.update_menu), 0, false, 4);
    updateMain.fragmentClass = UpdateFragment.class;
    entries.add(updateMain);

    MenuEntry uninstallMain = new MenuEntry(context.getString(R.string.uninstall_menu), 0, false, 5);
    uninstallMain.fragmentClass = UninstallFragment.class;
    entries.add(uninstallMain);

    MenuEntry settingsMain = new MenuEntry(context.getString(R.string.settings_menu), 0, false, 7);
    settingsMain.fragmentClass = SettingsFragment.class;
    entries.add(settingsMain);

    // The buy-now entry sits between Settings and About, and appears only when nothing has been
    // purchased.
    if(!PSApplication.isPurchased()) {
      MenuEntry buyNowEntry = new MenuEntry(context.getString(R.string.buy_now), 0, false, 0);
      buyNowEntry.action = new BuyNowAction();
      entries.add(buyNowEntry);
    }

    MenuEntry aboutEntry = new MenuEntry(context.getString(R.string.about), 0, false, 6);
    aboutEntry.action = new ShowDialogAction();
    entries.add(aboutEntry);

    return entries;
  }

  public List<MenuItem> getItems() {
    // The null check makes building happen once. Both collections are created together, so
    // itemsById is null until getItems has been called.
    if (items == null) {
      items = new ArrayList<>();
      itemsById = new HashMap<>();

      List<MenuEntry> entriesList = buildMenu();

      for (int i = 0; i < entriesList.size(); i++) {
        MenuItemImpl item = new MenuItemImpl(context);
        item.setMenuEntry(entriesList.get(i));
        items.add(item);
        // The map is keyed by each entry's id. Entries that share an id overwrite one another in
        // the map, but all of them stay in the items list.
        itemsById.put(entriesList.get(i).id, entriesList.get(i));
      }
    }
    return items;
  }
}
