/*
 * Declares one method, refresh, with no arguments and no result.
 */
package app.pack.ui;

public interface Refreshable {

    void refresh();
}
