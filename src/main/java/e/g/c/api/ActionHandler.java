package e.g.c.api;

import app.editor.VoidListener;

import org.json.JSONObject;

/**
 * Loads a JSON pack with a testing flag and a completion listener, and keeps its panels' scopes.
 */
public interface ActionHandler {

    void resetScopes();

    void loadPack(JSONObject pack, boolean testing, VoidListener loaded);

    boolean isUnchanged(ScopeNode node);

    ScopeNode findScope(String name);

    void refreshScopes();
}
