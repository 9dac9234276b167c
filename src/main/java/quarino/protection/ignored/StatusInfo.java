/*
 * Holds a status entry's title, description, count and enabled flag; only the count can be read
 * back, and it stays 0 until setCount is called.
 */
package quarino.protection.ignored;

public class StatusInfo {
    private String title;
    private String description;
    private int count = 0;
    private boolean enabled;

    public void setTitle(String title) {
        this.title = title;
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

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
