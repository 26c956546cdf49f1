/*
 * A view with no drawing or input of its own and nothing to free.
 */
package com.taltavik.newgameproject.views;

import com.taltavik.gamemanager.GameView;

/**
 * A view that shows nothing, held while no other view is wanted.
 */
public class ViewBlank extends GameView {

    public ViewBlank() {
        super("ViewBlank", 9999);
    }

    @Override
    public void deallocate() {
    }
}
