package quarino.protection.apps;

import android.graphics.drawable.Drawable;

import java.util.List;

/**
 * The natural order is by score, highest first. Any other field set stays null, 0 or false until a
 * setter runs.
 */
public class AppInfo implements Comparable {

    private String name;
    private String packageName;
    private String versionName;

    private Drawable icon;
    /**
     * The list reference is kept as given, so later changes made by the caller show through here.
     */
    private List<AppGroup> groups;

    private String category;
    private int score;
    private int riskLevel;
    private String description;
    private int count;

    private boolean selected = false;
    private boolean hidden = false;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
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

    @Override
    public int compareTo(Object another) {
        // A higher score sorts first: 80 against 30 gives -50, so 80 comes before 30. Comparing
        // with anything that is not an AppInfo throws ClassCastException.
        return ((AppInfo)another).getScore() - this.score;
    }
}
