/*
 * Base for the screens that FragmentNavigator stacks; by default back is not consumed.
 */
package quarino.protection;

import android.support.v4.app.Fragment;
import android.util.Log;

public class BaseFragment extends Fragment
{
    private static final String TAG = BaseFragment.class.getSimpleName();

    /**
     * Returning false tells callers the fragment did not handle back; the call is logged at error
     * level.
     */
    public boolean handleBackPress()
    {
        Log.e(TAG, "onBackPressed: " );
        return false;
    }
}
