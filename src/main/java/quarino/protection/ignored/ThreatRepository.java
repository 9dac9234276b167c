/*
 * Contract for stored threat items: loading a report's threats, resolving one threat and reporting
 * its action, and clearing pending ones, with results delivered through callbacks.
 */
package quarino.protection.ignored;

import quarino.protection.apps.Threat;

import java.util.List;

public interface ThreatRepository {

    void loadItems(long reportId, ItemsCallback callback);
    void resolveItem(Threat threat, ResolveCallback callback);
    void clearAll();

    interface ItemsCallback {
        void onItems(List<Threat> threats);
    }

    interface ResolveCallback {
        void onResolved(int action);
    }
}
