/*
 * Declares a named node with a parent link, string value operations and an active flag.
 */
package e.g.c.api;

public interface ScopeNode {

    String getName();

    void setValue(String value);

    void remove(String value);

    ScopeNode getParent();

    String getValue(String value);

    boolean isActive();

    void unset(String key);

    void update(String value);
}
