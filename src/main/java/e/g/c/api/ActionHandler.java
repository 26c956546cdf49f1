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
}
