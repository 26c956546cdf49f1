package e.g.c.api;

/**
 * Exposes a selected name paired with an integer: AssetPanel's chosen bone and the hash of its
 * chosen animation. (Named so, as a Swing panel's getName is its component name.)
 */
public interface NamedValue {

    String getSelectedName();

    int getSelectedHash();
}
