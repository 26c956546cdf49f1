/*
 * Gives a context store, resets, and binds event names to scopes.
 */
package e.g.c.api;

public interface ContextManager {

    ContextStore getContext();

    void reset();

    void bind(String eventName, ScopeNode context);
}
