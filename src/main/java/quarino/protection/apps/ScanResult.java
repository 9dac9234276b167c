package quarino.protection.apps;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Carries the outcome of one scan or one stored report between Android components as a Parcelable.
 * The report-table setters map onto the scan fields where they overlap: threats found goes to
 * threatCount, file count to scannedCount and scan duration to duration. The other report values
 * keep their own fields. Only the twelve scan fields from timestamp to details travel through the
 * parcel, and they must be read in the same order they are written.
 */
public class ScanResult implements Parcelable {

    private long timestamp;
    private int scannedCount;
    private int threatCount;
    private int warningCount;
    private int errorCount;
    private String title;
    private long duration;
    private int riskScore;
    private boolean completed;
    private boolean finished;
    private String summary;
    private String details;

    // Columns of the reports table that the fields above do not already hold
    private long id;
    private int threatsDeleted;
    private int threatsIgnored;
    private int scanType;
    private String scanPath;
    private boolean deleted;
    private String createdAt;
    private String updatedAt;

    public ScanResult() {
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * Writes the same field as setThreatCount, so whichever is called last wins.
     */
    public void setThreatsFound(int threatsFound) {
        this.threatCount = threatsFound;
    }

    public void setThreatsDeleted(int threatsDeleted) {
        this.threatsDeleted = threatsDeleted;
    }

    public void setThreatsIgnored(int threatsIgnored) {
        this.threatsIgnored = threatsIgnored;
    }

    public void setScanType(int scanType) {
        this.scanType = scanType;
    }

    public void setScanPath(String scanPath) {
        this.scanPath = scanPath;
    }

    /**
     * Shares duration with setDuration, just as setFileCount shares scannedCount with
     * setScannedCount.
     */
    public void setScanDuration(long scanDuration) {
        this.duration = scanDuration;
    }

    public void setFileCount(int fileCount) {
        this.scannedCount = fileCount;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public void setUpdatedAt(String updatedAt) {
        this.updatedAt = updatedAt;
    }

    /**
     * The threats deleted from this report.
     */
    public int getThreatsDeleted() {
        return threatsDeleted;
    }

    /**
     * The threats ignored in this report.
     */
    public int getThreatsIgnored() {
        return threatsIgnored;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setScannedCount(int scannedCount) {
        this.scannedCount = scannedCount;
    }

    public int getThreatCount() {
        return threatCount;
    }

    public void setThreatCount(int threatCount) {
        this.threatCount = threatCount;
    }

    public int getWarningCount() {
        return warningCount;
    }

    public void setWarningCount(int warningCount) {
        this.warningCount = warningCount;
    }

    public void setErrorCount(int errorCount) {
        this.errorCount = errorCount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setRiskScore(int riskScore) {
        this.riskScore = riskScore;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The order of writes is the wire format: each write here must match the read at the same
        // position in the Parcel constructor, or every later field is read from the wrong bytes.
        out.writeLong(timestamp);
        out.writeInt(scannedCount);
        out.writeInt(threatCount);
        out.writeInt(warningCount);
        out.writeInt(errorCount);
        out.writeString(title);
        out.writeLong(duration);
        out.writeInt(riskScore);
        // Booleans are written as one byte each, 1 for true and 0 for false.
        out.writeByte((byte) (completed ? 1 : 0));
        out.writeByte((byte) (finished ? 1 : 0));
        out.writeString(summary);
        out.writeString(details);
    }

    /**
     * Android uses this static CREATOR to rebuild instances from a parcel and to make typed
     * arrays.
     */
    public static final Parcelable.Creator<ScanResult> CREATOR
            = new Parcelable.Creator<ScanResult>() {
        @Override
        public ScanResult createFromParcel(Parcel in) {
            return new ScanResult(in);
        }

        @Override
        public ScanResult[] newArray(int size) {
            return new ScanResult[size];
        }
    };

    /**
     * Reads back in the write order; any nonzero byte counts as true for the two flags.
     */
    protected ScanResult(Parcel in) {
        timestamp = in.readLong();
        scannedCount = in.readInt();
        threatCount = in.readInt();
        warningCount = in.readInt();
        errorCount = in.readInt();
        title = in.readString();
        duration = in.readLong();
        riskScore = in.readInt();
        completed = in.readByte() != 0;
        finished = in.readByte() != 0;
        summary = in.readString();
        details = in.readString();
    }
}
