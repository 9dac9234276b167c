/*
 * Describes one permission row of the app list, or a section header row, and resolves its
 * on-screen label, description and icons from app resources. Each resource lookup builds a key
 * from the last dot-separated part of the stored class name, lower-cased. When no resource
 * matches, the lookup falls back to the stored text, or to null for icons. Sorting puts rows with
 * a negative type first, ordered by type value, and orders the rest by that same last name part,
 * ignoring case.
 */
package quarino.protection.apps;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.util.List;

public class AppGroup implements Comparable {

    private static final String TAG = AppGroup.class.getSimpleName();

    /**
     * Holds the full dotted permission name; getName, getPermissionName and setName read and write
     * this same field.
     */
    private String className;
    private int order;
    private String resourceName;
    private List<AppInfo> apps;
    private String description;
    /**
     * The permission's protection level (0 normal, 1 dangerous); the header rows use -2 and -1.
     */
    private int type;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getName() {
        return className;
    }

    public String getPermissionName() {
        return className;
    }

    public void setName(String name) {
        this.className = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getId() {
        return type;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getProtectionLevel() {
        return type;
    }

    public void setProtectionLevel(int protectionLevel) {
        this.type = protectionLevel;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public String getResourceName() {
        return resourceName;
    }

    public void setResourceName(String resourceName) {
        this.resourceName = resourceName;
    }

    public List<AppInfo> getApps() {
        return apps;
    }

    public void setApps(List<AppInfo> apps) {
        this.apps = apps;
    }

    public String getLabel(Context context) {
        String label = className;
        try {
            // getIdentifier returns 0 when no string has the key, and getString(0) then throws, so
            // the catch leaves the label as the full class name.
            int nameId = context.getResources().getIdentifier(resourceKey("_name"), "string",  context.getPackageName());
            label = context.getResources().getString(nameId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return label;
    }

    public String getDescription(Context context) {
        // Falls back to the stored description when no string matches the key.
        String text = description;
        try {
            int descriptionId = context.getResources().getIdentifier(resourceKey("_description"), "string",  context.getPackageName());
            text = context.getResources().getString(descriptionId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return text;
    }

    /**
     * Returns null when no drawable matches or when className is null, since both failures are
     * caught.
     */
    public Drawable getIcon(Context context) {
        Drawable icon = null;
        try {
            int iconId = context.getResources().getIdentifier(resourceKey("_icon"), "drawable",  context.getPackageName());
            icon = context.getResources().getDrawable(iconId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return icon;
    }

    public Drawable getWhiteIcon(Context context) {
        Drawable icon = null;
        try {
            int iconId = context.getResources().getIdentifier(resourceKey("_icon_white"), "drawable",  context.getPackageName());
            icon = context.getResources().getDrawable(iconId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return icon;
    }

    /**
     * For example "android.permission.CAMERA" with "_name" gives "camera_name". A name without
     * dots is used whole, and a null name throws, which each calling method catches.
     */
    private String resourceKey(String suffix) {
        String[] nameParts = className.split("\\.");
        return nameParts[nameParts.length - 1].toLowerCase() + suffix;
    }

    /**
     * Header rows (negative type) sort before the permissions of their section, the permissions by
     * name.
     */
    @Override
    public int compareTo(Object another) {
        AppGroup other = (AppGroup) another;
        // Example: a header of type -2 against a permission of type 0 compares -2 with 0 and comes
        // first; two negative types order -2 before -1.
        if (type < 0 || other.type < 0)
            return Integer.compare(type, other.type);
        return compareByName(other);
    }

    /**
     * Compares only the last dotted part, ignoring case, so "a.CAMERA" and "b.camera" compare
     * equal; if either name is null the result is 0.
     */
    public int compareByName(AppGroup another) {
        int res = 0;
        if (this.className != null && another.className != null) {
            String[] thisParts = this.className.split("\\.");
            String[] otherParts = another.className.split("\\.");
            res = thisParts[thisParts.length - 1].compareToIgnoreCase(otherParts[otherParts.length - 1]);
        }

        return res;
    }
}
