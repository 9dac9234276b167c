/*
 * Reads the saved activation state from private preferences. When the state is not activated or
 * expired, it shows a purchase dialog. When a code or a subscription is already active, it shows a
 * toast saying so. Any other stored value shows nothing, and every path returns true.
 */
package quarino.protection.drawer.action;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import quarino.protection.MainActivity;
import quarino.protection.R;
import quarino.protection.apps.ScanStatus;
import quarino.protection.dialogs.BuyNowDialog;
import quarino.protection.drawer.MenuAction;

public class BuyNowAction implements MenuAction {
  @Override
  public boolean execute(final Context context) {
    final SharedPreferences prefs = context.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
    // A missing key falls back to NOT_ACTIVATED, so a state that was never saved leads to the
    // purchase dialog.
    int currentOptionState = prefs.getInt("current_active_option", ScanStatus.NOT_ACTIVATED);
    if (currentOptionState == ScanStatus.NOT_ACTIVATED || currentOptionState == ScanStatus.EXPIRED) {
      // The buy click casts the context to MainActivity, so this action must run with that
      // activity as its context or the cast throws a ClassCastException.
      new BuyNowDialog(context, new BuyNowDialog.BuyNowListener() {
        @Override
        public void onBuyClicked() {
          ((MainActivity)context).purchaseSubscription("yearly_subscription_new");
        }
      }).show();
    } else if (currentOptionState == ScanStatus.CODE_ACTIVATED) {
      Toast.makeText(context, R.string.code_already_activated, Toast.LENGTH_SHORT).show();
    } else if (currentOptionState == ScanStatus.SUBSCRIBED) {
      Toast.makeText(context, R.string.you_are_already_subscribed, Toast.LENGTH_SHORT).show();
    }
    return true;
  }
}
