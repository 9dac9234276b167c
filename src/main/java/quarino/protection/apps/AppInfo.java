/*
 * Holds one installed app's listing data: labels, version, icon, the permission groups it
 * requests, scoring and risk values, install source, UI selection state and the camera and
 * microphone allowances. Several accessors are aliases over one field (getName/getAppName,
 * getGroups/getPermissions, the camera and mic enabled/white-listed pairs), so writing through one
 * name changes what the other returns. Sorting orders apps by score, highest first.
 */
package quarino.protection.apps;

import android.graphics.drawable.Drawable;

import java.util.List;

public class AppInfo implements Comparable {

    private String name;
    private String packageName;
    private String versionName;

    private Drawable icon;
    /**
     * The same list is returned by getGroups and getPermissions; the setters store the given list
     * reference itself.
     */
    private List<AppGroup> groups;

    private String category;
    /**
     * Score and riskLevel are independent fields; only score takes part in sorting.
     */
    private int score;
    private int riskLevel;
    private String description;
    private int count;

    /**
     * Both flags start false on a new instance and are changed only through their setters.
     */
    private boolean selected = false;
    private boolean hidden = false;

    /**
     * Read back through getInstallerPackageName although its setter is named setInstaller.
     */
    private String installer;
    private String sourceDir;
    /**
     * 0 system app, 1 installed by the user, 2 trusted (see PackageRepository.classifyApp).
     */
    private int appType;
    /**
     * The per-app camera and microphone allowances of the Camera/Mic Block screen.
     */
    private boolean cameraEnabled;
    private boolean micEnabled;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAppName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * The package name identifies the app on the details screen.
     */
    public String getId() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public List<AppGroup> getGroups() {
        return groups;
    }

    public void setGroups(List<AppGroup> groups) {
        this.groups = groups;
    }

    public List<AppGroup> getPermissions() {
        return groups;
    }

    public void setPermissions(List<AppGroup> permissions) {
        this.groups = permissions;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public int getRiskLevel() {
        return riskLevel;
    }

    public void setRiskLevel(int riskLevel) {
        this.riskLevel = riskLevel;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public String getInstallerPackageName() {
        return installer;
    }

    public void setInstaller(String installer) {
        this.installer = installer;
    }

    public String getSourceDir() {
        return sourceDir;
    }

    public void setSourceDir(String sourceDir) {
        this.sourceDir = sourceDir;
    }

    public int getAppType() {
        return appType;
    }

    public void setAppType(int appType) {
        this.appType = appType;
    }

    public boolean isCameraEnabled() {
        return cameraEnabled;
    }

    public boolean isCameraWhiteListed() {
        return cameraEnabled;
    }

    public void setCameraEnabled(boolean cameraEnabled) {
        this.cameraEnabled = cameraEnabled;
    }

    public boolean isMicEnabled() {
        return micEnabled;
    }

    public boolean isMicWhiteListed() {
        return micEnabled;
    }

    public void setMicEnabled(boolean micEnabled) {
        this.micEnabled = micEnabled;
    }

    @Override
    public int compareTo(Object another) {
        // Subtracts this score from the other's, so a higher score sorts first: with this at 80
        // and the other at 30, 30 - 80 = -50 places this app ahead. The cast throws for any
        // argument that is not an AppInfo.
        return ((AppInfo)another).getScore() - this.score;
    }
}
