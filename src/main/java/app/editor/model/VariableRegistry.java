/*
 * Keeps one static, ordered, duplicate-free list of variable names shared by every caller. The
 * list is null until reset or reload runs; register creates it on demand and fills it. The getters
 * hand out new arrays, and the parameter list puts the fixed built-ins first.
 */
package app.editor.model;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The variables the pack's rules use, in the order they were first registered. The runtime
 * variables are the built-in parameters followed by those variables.
 */
public class VariableRegistry {
    public static final String[] parameters = {"currentSpot", "Date-24Hr(dd/MM/yy HH:mm:ss)"};
    public static ArrayList<String> names;

    public static void reset() {
        // Drops every registered name, so the next register starts a new order.
        names = new ArrayList<>();
    }

    /**
     * Readies the registry for a panel built before the first reset.
     */
    public static void reload() {
        if (names == null) reset();
    }

    public static void refresh() {
        reload();
    }

    public static void register(String name) {
        reload();
        if (!names.contains(name)) names.add(name);
    }

    public static String[] getVariableNames() {
        return names.toArray(new String[0]);
    }

    public static String[] getNames() {
        return getVariableNames();
    }

    public static String[] getParameterNames() {
        ArrayList<String> all = new ArrayList<>(Arrays.asList(parameters));
        // For example, after register("coins") this gives currentSpot, the date parameter, then
        // coins.
        all.addAll(names);
        return all.toArray(new String[0]);
    }

    public static String[] getValueOptions() {
        return getVariableNames();
    }
}
