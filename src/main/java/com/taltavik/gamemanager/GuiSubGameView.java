package com.taltavik.gamemanager;

/**
 * A view shown inside a GUIGameView, such as a dialog or a panel: the GUIGameView draws it over
 * itself, hands it input, and hears through onSubViewChanged when it is replaced.
 */
public abstract class GuiSubGameView extends GameView {
}
