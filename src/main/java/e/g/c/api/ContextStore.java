/*
 * Declares a string-to-string map getter and a load from a scope node.
 */
package e.g.c.api;

import java.util.HashMap;

public interface ContextStore {

    HashMap<String, String> getValues();

    void load(ScopeNode source);
}
