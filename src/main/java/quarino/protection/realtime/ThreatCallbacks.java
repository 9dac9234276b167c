/*
 * Callbacks ThreatReporter makes while loading: load started, load finished, then the loaded
 * threats.
 */
package quarino.protection.realtime;

import quarino.protection.apps.Threat;

import java.util.List;

public interface ThreatCallbacks {
    interface ThreatListener {
        void onLoadStarted();

        void onLoadFinished();

        void onThreatsLoaded(List<Threat> items);
    }
}
