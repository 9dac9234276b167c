/*
 * Connects a ThreatCallbacks listener to a ThreatRepository. checkReport calls onLoadStarted, asks
 * the repository for a report's items, and when they arrive calls onLoadFinished and then
 * onThreatsLoaded. dismissThreat passes a threat to the repository's resolveItem.
 */
package quarino.protection.realtime;

import quarino.protection.apps.Threat;
import quarino.protection.ignored.ThreatRepository;

import java.util.List;

public class ThreatReporter {
    ThreatCallbacks.ThreatListener listener;
    ThreatRepository repository;

    public ThreatReporter(ThreatCallbacks.ThreatListener listener, ThreatRepository repository) {
        this.listener = listener;
        this.repository = repository;
    }

    public void checkReport(long reportId) {
        listener.onLoadStarted();
        repository.loadItems(reportId, new ThreatRepository.ItemsCallback() {
            @Override
            public void onItems(List<Threat> items) {
                // Finish is signalled before the items are delivered; both run on whatever thread
                // the repository uses for its callback.
                listener.onLoadFinished();
                listener.onThreatsLoaded(items);
            }
        });
    }

    public void dismissThreat(Threat threat){
        repository.resolveItem(threat, new ThreatRepository.ResolveCallback() {
            @Override
            public void onResolved(int resolution) {

            }
        });
    }

}
