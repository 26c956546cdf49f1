package e.g.c.api;

/**
 * Exposes a name paired with an integer count.
 */
public interface NamedValue {

    String getName();

    int getCount();
}
