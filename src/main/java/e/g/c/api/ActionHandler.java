package e.g.c.api;

import app.editor.VoidListener;

import org.json.JSONObject;

/**
 * Handles a JSON template with a negate flag and a completion listener.
 */
public interface ActionHandler {

    void reset();

    void handleAction(JSONObject template, boolean negate, VoidListener completed);

    boolean matches(ScopeNode node);

    ScopeNode lookup(String key);

    void flush();

    /**
     * The editor's names for the members above, which the game implements: loading a pack, with
     * the callback run once it is loaded; the scope of a panel id; whether a scope is unchanged.
     */
    default void loadPack(JSONObject pack, boolean testing, VoidListener loaded) { handleAction(pack, testing, loaded); }

    default ScopeNode findScope(String name) { return lookup(name); }

    default boolean isUnchanged(ScopeNode node) { return matches(node); }

    default void refreshScopes() { flush(); }

    default void resetScopes() { reset(); }
}
