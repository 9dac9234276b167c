package quarino.protection.apps;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * One row of the threats table. The status is the choice made in the threat dialog: 1 or 2 asks
 * for the threat to be deleted, 0 for it to be ignored. The action is what resolve carried out:
 * 1 deleted, 0 ignored.
 */
public class Threat {

    private long id;
    private long reportId;
    private String path;
    private String cause;
    private String archivePath;
    private String installedAppPackage;
    private int maliciousScore;
    private int action;
    private boolean deleted;
    private String createdAt;
    private String updatedAt;
    private int status;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getReportId() {
        return reportId;
    }

    public void setReportId(long reportId) {
        this.reportId = reportId;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void setCause(String cause) {
        this.cause = cause;
    }

    public void setArchivePath(String archivePath) {
        this.archivePath = archivePath;
    }

    public void setInstalledAppPackage(String installedAppPackage) {
        this.installedAppPackage = installedAppPackage;
    }

    public void setMaliciousScore(int maliciousScore) {
        this.maliciousScore = maliciousScore;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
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

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * The installed app's package for a threat in an app, else the file's name.
     */
    public String getTitle() {
        if (installedAppPackage != null && !installedAppPackage.isEmpty()) {
            return installedAppPackage;
        }
        return path == null ? "" : new File(path).getName();
    }

    /**
     * The cause the scan gave for the threat.
     */
    public String getMessage() {
        return cause;
    }

    public String getDescription() {
        return path;
    }

    /**
     * Carries out the status chosen in the dialog. Deleting removes the file, or for a threat in
     * an installed app asks the user to uninstall that app, and sets action 1. Ignoring sets
     * action 0. The listener hears whether it succeeded.
     */
    public void resolve(Context context, ResolveListener listener) {
        boolean resolved = true;
        if (status == 1 || status == 2) {
            if (installedAppPackage != null && !installedAppPackage.isEmpty()) {
                Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + installedAppPackage));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                resolved = path != null && new File(path).delete();
            }
            if (resolved) {
                action = 1;
            }
        } else {
            action = 0;
        }
        listener.onThreatResolved(resolved);
    }

    public interface ResolveListener {
        void onThreatResolved(boolean resolved);
    }
}
