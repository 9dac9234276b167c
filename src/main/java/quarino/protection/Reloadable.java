/*
 * A single-method contract; each implementer defines what refresh() reloads.
 */
package quarino.protection;

public interface Reloadable
{
    void refresh();
}
