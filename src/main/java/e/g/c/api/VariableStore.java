/*
 * Declares keyed string get with fallback and set, tagged numeric entries, screen dimensions and a
 * timestamp.
 */
package e.g.c.api;

import java.util.ArrayList;

public interface VariableStore {

    long getTimestamp();

    int getScreenHeight();

    void put(String name, float value, boolean inventory, ArrayList<String> keys, ArrayList<String> values, ArrayList<String> tags);

    int getScreenWidth();

    void set(String key, String value);

    String get(String key, String fallback);
}
