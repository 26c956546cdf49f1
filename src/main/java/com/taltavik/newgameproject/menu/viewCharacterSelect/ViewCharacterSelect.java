/*
 * Character-selection view that is ViewSkinSelect with its own view id; the listing and picking
 * come from the parent.
 */
package com.taltavik.newgameproject.menu.viewCharacterSelect;

import com.taltavik.newgameproject.views.ViewSkinSelect;

/**
 * Picks the player's character, which is the player skin (ViewSkinSelect's list).
 */
public class ViewCharacterSelect extends ViewSkinSelect {

    public ViewCharacterSelect() {
        viewId = 509;
    }
}
