/*
 * Keeps its own back stack of BaseFragment (fragmentStack) beside the support FragmentManager and
 * swaps the activity's content frame with replace transactions. Every push goes through
 * showFragment, which hides the keyboard, may drop the top entry, replaces the view and appends
 * the new fragment. In release builds it then loads an interstitial and shows it once it has
 * loaded, up to two per session. Pops show the entry below the top and then trim the list, and
 * handleBack finishes the activity when one entry is left. setActivity must be called first; until
 * then, or after the activity is collected, navigation calls do nothing.
 */
package quarino.protection;

import android.os.Build;
import android.support.v4.app.FragmentTransaction;

import quarino.protection.initialize.InitializeFragment;
import quarino.protection.main.MainFragment;
import quarino.protection.utilities.ViewUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Handles the functionality of showing and hiding fragments within the main activity.
 */
public class FragmentNavigator
{
    // Singleton
    private static FragmentNavigator instance;
    // Name of the current class
    private final String simpleName = FragmentNavigator.class.getSimpleName();
    // Back navigation is ignored while this counter is not zero
    private AtomicInteger pendingOperations = new AtomicInteger();
    // Store a reference to the main activity
    private WeakReference<MainActivity> activityRef;
    // The interstitial ad that is loaded in the background
    private InterstitialAd interstitialAd;
    // Keep track of the total interstitials shown this session
    private int interstitialShownCount = 0;
    // These fragments will not display ads
    public static HashSet<String> adExemptScreens = new HashSet<>(Arrays.asList(
            InitializeFragment.class.getSimpleName(),
            MainFragment.class.getSimpleName()));

    // Singleton
    private FragmentNavigator()
    {

    }

    /**
     * Creates the single instance on first call and returns that same instance afterwards.
     */
    public static FragmentNavigator getInstance()
    {
        if (instance == null)
        {
            instance = new FragmentNavigator();
        }
        return instance;
    }

    /**
     * The activity is held weakly so the navigator does not keep a destroyed activity alive.
     */
    public void setActivity(MainActivity activity)
    {
        activityRef = new WeakReference<>(activity);
    }

    /**
     * Passing 0 for both animations fails the "both positive" test in showFragment, so no custom
     * animation is set.
     */
    public void pushFragment(BaseFragment fragment)
    {
        showFragment(fragment, null, false, 0, 0);
    }

    public void pushFragmentAnimated(BaseFragment fragment)
    {
        // Lollipop and later use the half-translate exit animation; older versions use the
        // full-translate one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            showFragment(fragment, null, false, R.anim.fragment_in,
                    R.anim.fragment_out_half_translate);
        }
        else
        {
            showFragment(fragment, null, false, R.anim.fragment_in,
                    R.anim.fragment_out_full_translate);
        }
    }

    /**
     * Same animations as pushFragmentAnimated; with replaceCurrentFragment true the current top is
     * dropped from fragmentStack, so back skips it.
     */
    public void replaceFragment(BaseFragment fragment, boolean replaceCurrentFragment)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            showFragment(fragment, null, replaceCurrentFragment, R.anim.fragment_in,
                    R.anim.fragment_out_half_translate);
        }
        else
        {
            showFragment(fragment, null, replaceCurrentFragment, R.anim.fragment_in,
                    R.anim.fragment_out_full_translate);
        }
    }

    /**
     * inAnim and outAnim only act as an on/off switch: when both are positive, fixed animations
     * chosen by API level are applied, not the values passed. fragmentName becomes the fragment
     * tag.
     */
    public void showFragment(BaseFragment fragment, String fragmentName, boolean replaceCurrentFragment,
                             int inAnim, int outAnim)
    {
        if (activityRef != null && activityRef.get() != null)
        {
            if (activityRef.get().getCurrentFocus() != null)
            {
                ViewUtils.hideKeyboard(activityRef.get().getCurrentFocus());
            }

            // The top is read before any change, so the replace check below sees the fragment
            // being left.
            BaseFragment currentFragment = null;
            if (!fragmentStack.isEmpty())
            {
                currentFragment = fragmentStack.get(fragmentStack.size() - 1);
            }
            FragmentTransaction fragmentTransaction = activityRef.get().getSupportFragmentManager().beginTransaction();

            // When set, the current top of the stack is dropped before the new fragment is added
            if (replaceCurrentFragment && currentFragment != null)
            {
                fragmentStack.remove(fragmentStack.size() - 1);
            }

            if (inAnim > 0 && outAnim > 0)
            {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    fragmentTransaction.setCustomAnimations(R.anim.fragment_in, R
                            .anim.fragment_out_half_translate);
                }
                else
                {
                    fragmentTransaction.setCustomAnimations(R.anim.fragment_in, R
                            .anim.fragment_out_full_translate);
                }
            }

            // No addToBackStack is used, so fragmentStack is the only history that popFragments
            // and handleBack can return to.
            fragmentTransaction.replace(activityRef.get().getContentFrame().getId(), fragment,
                    fragmentName);
            fragmentTransaction.commit();

            // Appended after the commit; the ad check below reads this new top entry.
            fragmentStack.add(fragment);

            if (AdSettings.ReleaseFlags.isRelease)
            {
                // Once two interstitials have been shown by this instance, no further loads start.
                if (interstitialShownCount < 2)
                {
                    // Exemption matches the simple class name, so InitializeFragment and
                    // MainFragment never trigger a load.
                    if (AdSettings.ReleaseFlags.isRelease && !adExemptScreens.contains
                            (fragmentStack
                                    .get(fragmentStack.size() - 1).getClass().getSimpleName
                                            ()))
                    {
                        // Each eligible navigation creates a new ad and overwrites the field, so
                        // showInterstitialAdIfReady acts on the ad created last.
                        interstitialAd = new InterstitialAd(activityRef.get());
                        interstitialAd.setAdUnitId(activityRef.get().getString(R.string.interstitial_full_screen));
                        interstitialAd.loadAd(activityRef.get().createAdRequest());
                        interstitialAd.setAdListener(new AdListener()
                        {
                            @Override
                            public void onAdLoaded()
                            {
                                // The ad is shown as soon as its load finishes, over whatever
                                // screen is current then.
                                showInterstitialAdIfReady();
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * The count rises only when an ad is actually shown, not when a load starts.
     */
    private void showInterstitialAdIfReady()
    {
        if (interstitialAd.isLoaded())
        {
            interstitialAd.show();
            interstitialShownCount += 1;
        }
    }

    /**
     * amount is how many entries come off the top. Example: [A,B,C,D] with amount 2 shows index
     * 4-2-1 = 1 (B), then removes D and C, leaving [A,B]. amount must be less than the stack size,
     * or get() receives a negative index and throws.
     */
    public void popFragments(int amount)
    {
        if (activityRef != null && activityRef.get() != null)
        {
            if (activityRef.get().getCurrentFocus() != null)
            {
                ViewUtils.hideKeyboard(activityRef.get().getCurrentFocus());
            }

            BaseFragment fragmentToShow = fragmentStack.get(fragmentStack.size() - amount - 1);
            FragmentTransaction fragmentTransaction = activityRef.get().getSupportFragmentManager().beginTransaction();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                fragmentTransaction.setCustomAnimations(R.anim.fragment_pop_in_half_translate, R
                        .anim.fragment_pop_out);
            }
            else
            {
                fragmentTransaction.setCustomAnimations(R.anim.fragment_pop_in_full_translate, R
                        .anim.fragment_pop_out);
            }

            // The stored instance is re-shown with its existing tag, the one set as fragmentName
            // when it was pushed.
            fragmentTransaction.replace(activityRef.get().getContentFrame().getId(), fragmentToShow,
                    fragmentToShow.getTag());
            fragmentTransaction.commit();

            // Entries are removed only after the commit, so fragmentToShow ends up as the new top.
            for (int i = 0; i < amount; i++)
            {
                fragmentStack.remove(fragmentStack.size() - 1);
            }
        }
    }

    public void popFragment()
    {
        popFragments(1);
    }

    /**
     * Back is ignored while pendingOperations is non-zero. With one entry the stack is cleared and
     * the activity finished; with more, one entry is popped; an empty stack does nothing.
     */
    public void handleBack()
    {
        if (activityRef != null && activityRef.get() != null && pendingOperations
                .intValue() == 0)
        {
            if (fragmentStack.size() == 1)
            {
                fragmentStack.clear();
                activityRef.get().finish();
            }
            else if (!fragmentStack.isEmpty())
            {
                popFragment();
            }
        }
    }

    // Trimming allows the app to remove duplicate fragments from the stack if they are not needed
    public void trimStack()
    {
        // Skip the first and last items
        for (int i = fragmentStack.size(); i > 2; i--)
        {
            // Each pass removes index 1 and keeps the first and last entries: [A,B,C,D] loses B,
            // then C, leaving [A,D]. Only the list changes, not the fragment manager.
            fragmentStack.remove(1);
        }

        // If there are only two items remaining and they are the same, remove one of them
        if (fragmentStack.size() == 2 && fragmentStack.get(0).getClass().equals(fragmentStack
                .get(1).getClass()))
        {
            // Compared by exact class, so [Main, Main] becomes [Main], leaving back to finish the
            // activity.
            fragmentStack.remove(0);
        }
    }

    /**
     * Index 0 is the bottom and the last index is the top; the list is public, so other classes
     * can read or change it directly.
     */
    public ArrayList<BaseFragment> fragmentStack = new ArrayList<>();
}
