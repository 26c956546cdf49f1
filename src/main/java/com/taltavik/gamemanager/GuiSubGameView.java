/*
 * Ties a sub-view to the view that shows it: the only constructor builds the GameView part with
 * null and the given viewId, then stores the settings and the parent view exactly as they were
 * passed.
 */
package com.taltavik.gamemanager;

import com.badlogic.gdx.utils.JsonValue;

/**
 * A view shown inside a GUIGameView, such as a dialog or a panel: the GUIGameView draws it over
 * itself, hands it input, and hears through onSubViewChanged when it is replaced.
 */
public abstract class GuiSubGameView extends GameView {
    /** The view it is shown in, and the settings it was made with. */
    public GameView parentView;
    public JsonValue settings;

    public GuiSubGameView(int viewId, JsonValue settings, GameView parentView) {
        super(null, viewId);
        this.settings = settings;
        this.parentView = parentView;
    }
}
