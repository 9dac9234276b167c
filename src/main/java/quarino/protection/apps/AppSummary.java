package quarino.protection.apps;

/**
 * Counts of the scanned apps by risk level, as CachingAppRepository.loadSummary builds them: junk
 * holds level 0 (safe), suspicious level 1 (low), unwanted level 2 (medium), ignored level 3 (high)
 * and discovered every app.
 */
public class AppSummary {

    private final int discovered;
    private final int junk;
    private final int suspicious;
    private final int unwanted;
    private final int ignored;

    public AppSummary(int discovered, int junk, int suspicious, int unwanted, int ignored) {
        this.discovered = discovered;
        this.junk = junk;
        this.suspicious = suspicious;
        this.unwanted = unwanted;
        this.ignored = ignored;
    }

    public int getHighRiskCount() {
        return ignored;
    }

    public int getMediumRiskCount() {
        return unwanted;
    }

    public int getLowRiskCount() {
        return suspicious;
    }

    public int getSafeCount() {
        return junk;
    }

    public int getTotalCount() {
        return discovered;
    }
}
