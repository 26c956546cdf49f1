/*
 * Survival-mode gameplay view that reuses ViewGameplay unchanged except for its view id, and
 * clears the static isActive flag when it is torn down.
 */
package com.taltavik.newgameproject.menu;

import com.taltavik.newgameproject.views.ViewGameplay;

/**
 * Gameplay in survival mode; isActive says the mode is on while the view lives.
 */
public class ViewSurvival extends ViewGameplay {
    public static boolean isActive;

    public ViewSurvival() {
        super();
        // This is assigned after super(), so it replaces any id the ViewGameplay constructor set.
        viewId = 514;
    }

    @Override
    public void deallocate() {
        super.deallocate();
        isActive = false;
    }
}
