package quarino.protection.apps;

/**
 * Counts of the scanned apps by risk level, as CachingAppRepository.loadSummary builds them: safe
 * holds level 0, lowRisk level 1, mediumRisk level 2, highRisk level 3 and total every app.
 */
public class AppSummary {

    private final int total;
    private final int safe;
    private final int lowRisk;
    private final int mediumRisk;
    private final int highRisk;

    public AppSummary(int total, int safe, int lowRisk, int mediumRisk, int highRisk) {
        this.total = total;
        this.safe = safe;
        this.lowRisk = lowRisk;
        this.mediumRisk = mediumRisk;
        this.highRisk = highRisk;
    }

    public int getHighRiskCount() {
        return highRisk;
    }

    public int getMediumRiskCount() {
        return mediumRisk;
    }

    public int getLowRiskCount() {
        return lowRisk;
    }

    public int getSafeCount() {
        return safe;
    }

    public int getTotalCount() {
        return total;
    }
}
