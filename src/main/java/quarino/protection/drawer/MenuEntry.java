package quarino.protection.drawer;

import quarino.protection.BaseFragment;

/**
 * One drawer entry: either a screen (fragmentClass) or an action run on click.
 */
public class MenuEntry {

  public String title;
  public int tag;
  public boolean disabled;
  public int id;
  public Class<? extends BaseFragment> fragmentClass;
  public MenuAction action;

  public MenuEntry(String title, int tag, boolean disabled, int id) {
    this.title = title;
    this.tag = tag;
    this.disabled = disabled;
    this.id = id;
  }

  /**
   * A new instance of fragmentClass on every call.
   */
  public BaseFragment createFragment() {
    try {
      return fragmentClass.newInstance();
    } catch (Exception e) {
      throw new IllegalStateException("Cannot create " + fragmentClass, e);
    }
  }
}
