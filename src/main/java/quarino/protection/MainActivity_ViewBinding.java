/*
 * Binds MainActivity's view fields from a root view and wires two click handlers, then clears them
 * again in unbind. Each field is looked up by id with Butter Knife's required-view helpers, which
 * throw if the view is missing or of the wrong type. Both clicks go through
 * DebouncingOnClickListener, which ignores rapid repeat clicks. The binding keeps the two
 * clickable views so unbind can detach their listeners; unbind works only once, and a second call
 * throws.
 */
package quarino.protection;

import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class MainActivity_ViewBinding<T extends MainActivity> implements Unbinder
{
    /**
     * Nulled by unbind; a null target is how a cleared binding is detected.
     */
    protected T target;
    /**
     * Kept only so unbind can remove the click listener later.
     */
    private View upgradeButtonView;
    private View closeButtonView;

    public MainActivity_ViewBinding(final T target, android.view.View source)
    {
        this.target = target;


        // The description string names the field in the exception raised when the lookup fails.
        target.drawer = Utils.findRequiredViewAsType(source, R.id.drawer_layout, "field 'drawer'", DrawerLayout.class);
        target.navigationView = Utils.findRequiredViewAsType(source, R.id.nav_view, "field 'navigationView'", NavigationView.class);
        target.navigationViewList = Utils.findRequiredViewAsType(source, R.id.lst_menu_items, "field 'navigationViewList'", ListView.class);
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
        target.contentFrame = Utils.findRequiredViewAsType(source, R.id.contentFrame, "field 'contentFrame'", FrameLayout.class);
        target.trialView = Utils.findRequiredViewAsType(source, R.id.trial_view, "field 'trialView'", LinearLayout.class);
        target.trialViewMessage = Utils.findRequiredViewAsType(source, R.id.trial_view_message, "field 'trialViewMessage'", TextView.class);
        target.remainingDaysView = Utils.findRequiredViewAsType(source, R.id.days_remaining_view, "field 'remainingDaysView'", TextView.class);
        // The view is found once and then cast, because the same view serves both the field and
        // the click listener.
        View upgradeView = Utils.findRequiredView(source, R.id.upgrade_button, "field 'upgradeButton' and method 'goToUpgrade'");
        target.upgradeButton = Utils.castView(upgradeView, R.id.upgrade_button, "field 'upgradeButton'", TextView.class);
        this.upgradeButtonView = upgradeView;
        // Clicks are forwarded to target.goToUpgrade with the clicked view.
        upgradeView.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(android.view.View clickView)
            {
                target.goToUpgrade(clickView);
            }
        });
        // Same find, cast and listener pattern as the upgrade button, forwarding to
        // closeTrialDialog.
        View closeView = Utils.findRequiredView(source, R.id.close_trial_dialog, "field 'closeTrialDialog' and method 'closeTrialDialog'");
        target.closeTrialDialog = Utils.castView(closeView, R.id.close_trial_dialog, "field 'closeTrialDialog'", ImageView.class);
        this.closeButtonView = closeView;
        closeView.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(android.view.View clickView)
            {
                target.closeTrialDialog(clickView);
            }
        });
    }

    @Override
    public void unbind()
    {
        T target = this.target;
        // A second unbind call throws IllegalStateException.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");


        // Nulling the fields means the activity no longer holds these views after unbind.
        target.drawer = null;
        target.navigationView = null;
        target.navigationViewList = null;
        target.toolbar = null;
        target.contentFrame = null;
        target.trialView = null;
        target.trialViewMessage = null;
        target.remainingDaysView = null;
        target.upgradeButton = null;
        target.closeTrialDialog = null;

        // The listeners capture target, so they are removed to stop the views keeping the activity
        // reachable.
        this.upgradeButtonView.setOnClickListener(null);
        this.upgradeButtonView = null;
        this.closeButtonView.setOnClickListener(null);
        this.closeButtonView = null;

        // Cleared last, after all fields and listeners are released.
        this.target = null;
    }
}
