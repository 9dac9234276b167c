/*
 * Holds one shared Otto bus that accepts posts from any thread.
 */
package quarino.protection;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * Application-wide event bus.
 */
public class BusProvider
{
    public static final Bus bus = new Bus(ThreadEnforcer.ANY);
}
