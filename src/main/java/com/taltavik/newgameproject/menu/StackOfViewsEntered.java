/*
 * A static last-in, first-out list of view ids.
 */
package com.taltavik.newgameproject.menu;

import com.taltavik.platform.ArrayList;

/**
 * The views the player came from: Game.goToView pushes the view it leaves, pop takes the last one
 * back off.
 */
public class StackOfViewsEntered {
    public static ArrayList<Integer> viewIds = new ArrayList<>();

    public static void initialize() {
        viewIds = new ArrayList<>();
    }

    public static void push(int fromViewId, int toViewId) {
        // Only the view being left is stored; toViewId is not kept.
        viewIds.add(fromViewId);
    }

    /**
     * The view entered before the last switch, or -1 when the stack is empty.
     */
    public static int pop() {
        if (viewIds.isEmpty()) return -1;
        // The last id pushed comes back first: pushing 505 and then 500 pops 500, then 505, then
        // -1.
        return viewIds.remove(viewIds.size() - 1);
    }

    public static void clear() {
        viewIds.clear();
    }
}
