/*
 * Runs one loaded pack of panels. loadPack builds the root panel and starts it; the game then
 * drives paint, onTouchDown and onTouchUp every frame and touch, all through statics, so callers
 * need no reference to the manager. The instance half is made the static instance by init. It
 * holds the scope index, a three-second status message and a queue of moving messages, which paint
 * draws after the panels and confetti. loadPack does not rebuild the index, so refreshScopes must
 * run after a load before findScope and isUnchanged see the new panels. paint and the touch
 * handlers read currentPanel directly, so loadPack must have run before them.
 */
package com.taltavik.DynamicPanels;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.TimeUtils;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.newgameproject.sf2.ConfettiGenerator;

import app.editor.VoidListener;
import e.g.c.api.ActionHandler;
import e.g.c.api.ContextManager;
import e.g.c.api.ScopeNode;

/**
 * The pack runtime: it loads a pack, keeps its panels' scopes by id, and runs the current pack in
 * the game (update, paint, touch). It is the ActionHandler the editor hands its saved packs to.
 */
public class PanelManager implements ActionHandler {
    /**
     * Set by init. paint reaches the message and the queue through it and skips both while it is
     * null.
     */
    public static PanelManager instance;
    /**
     * Set when the game reaches its panels through IGeneralInterfaceClient rather than the
     * desktop editor.
     */
    public static boolean useGeneralInterface;
    /**
     * What answers purchases and ticks runtime variables: the editor on desktop.
     */
    public static ContextManager context;
    /**
     * The root of the pack that runs, or null.
     */
    public static Panel currentPanel;
    /**
     * The panel under the last touch down, kept until the touch ends, so a click needs both the
     * down and the up on the same panel.
     */
    public static Panel touched;
    /**
     * Made lazily by paint the first time a message is drawn, then reused.
     */
    public static BitmapFont font;
    /**
     * When the confetti a playConfetti action started stops falling, or 0.
     */
    public static long confettiEnd;
    /**
     * Every panel of the current pack by its id, filled recursively by index. A later panel with
     * the same id replaces the earlier one, so isUnchanged then answers false for the earlier one.
     */
    public final HashMap<String, Panel> scopes = new HashMap<>();
    public String message;
    public long messageEnd;
    /**
     * The showMessageQueue messages still to show, the current one first.
     */
    public final ArrayList<HashMap<String, String>> queue = new ArrayList<>();

    public void init() {
        instance = this;
    }

    public static Panel getCurrentPanel() {
        return currentPanel;
    }

    /**
     * The pack's panels, the game's confetti, the queued message, then the message for its three
     * seconds, across the screen's middle.
     */
    public static void paint(PolygonSpriteBatch batch) {
        currentPanel.paint(batch);
        if (!ConfettiGenerator.isDestroyed()) {
            // Once the confetti's end time has passed, setStopped(false) is called and the
            // deadline goes back to 0, so this runs once per playConfetti.
            if (confettiEnd > 0 && TimeUtils.millis() > confettiEnd) {
                ConfettiGenerator.instance.setStopped(false);
                confettiEnd = 0;
            }
            ConfettiGenerator.instance.render(batch);
        }
        if (instance != null && !instance.queue.isEmpty()) instance.paintQueue(batch);
        // The message shows only while the clock is before messageEnd. The field stays set
        // afterwards but is no longer drawn.
        if (instance != null && instance.message != null && TimeUtils.millis() < instance.messageEnd) {
            if (font == null) font = new BitmapFont();
            // Drawn centred and wrapped across the full screen width, at half the screen height.
            font.draw(batch, instance.message, 0, Gdx.graphics.getHeight() / 2f, Gdx.graphics.getWidth(), Align.center, true);
        }
    }

    /**
     * True when a shown panel is under the touch; it is clicked if the touch ends on it.
     */
    public static boolean onTouchDown(int pointer, float x, float y) {
        // hit returns the panel under the point or null. Returning true tells the caller the touch
        // is taken.
        touched = currentPanel.hit(x, y);
        return touched != null;
    }

    public static void onTouchUp(int pointer, float x, float y) {
        // The click needs the panel still active and the finger still inside it at release.
        // touched is cleared in every case, so an up without a matching down does nothing.
        if (touched != null && touched.active && touched.contains(x, y)) touched.click(x, y);
        touched = null;
    }

    /**
     * The first queued message, shown for its time in milliseconds where it was queued from,
     * moving speedY each frame; then the next one.
     */
    public void paintQueue(PolygonSpriteBatch batch) {
        HashMap<String, String> shown = queue.get(0);
        // On the first frame a message is shown, its start time is stamped into the map as a
        // string, so its time counts from display, not from queueing.
        if (!shown.containsKey("shownAt")) shown.put("shownAt", "" + TimeUtils.millis());
        // Once more than time milliseconds have passed, the message is dropped and nothing is
        // drawn this frame; the next one starts on the following frame. E.g. time 2000 with
        // shownAt 10000 ends it at any clock past 12000.
        if (TimeUtils.millis() - Long.parseLong(shown.get("shownAt")) > Panel.number(shown.get("time"))) {
            queue.remove(0);
            return;
        }
        GameFont font = currentPanel.font(shown.get("asset"));
        float size = Panel.number(shown.get("scale"));
        // Semicolons in the stored text are shown as commas.
        String text = shown.get("message").replace(';', ',');
        // y is advanced by speedY and written back into the map, so the motion is per frame, not
        // per unit of time.
        float y = Panel.number(shown.get("y")) + Panel.number(shown.get("speedY"));
        shown.put("y", "" + y);
        // Centred on x horizontally and on y vertically, both measured at the scaled size.
        font.drawText(batch, text, Panel.number(shown.get("x")) - font.measureWidth(text) * size / 2, y - font.getLineHeight() * size / 2, size);
    }

    public void showMessage(String text, String detail) {
        // An empty detail leaves just the text, e.g. ("Saved", "2 items") gives "Saved 2 items".
        message = detail.isEmpty() ? text : text + " " + detail;
        messageEnd = TimeUtils.millis() + 3000;
    }

    /**
     * Runs on the game's thread: the pack becomes the current one and starts (its init rules).
     */
    @Override
    public void loadPack(JSONObject pack, boolean testing, VoidListener loaded) {
        // Replaces the previous root without touching scopes, which keeps the old panels until
        // refreshScopes runs.
        currentPanel = Panel.load(pack);
        currentPanel.start();
        // The listener is invoked only after start has returned.
        loaded.invoke();
    }

    /**
     * Whether the scope is still the one loaded under its name.
     */
    @Override
    public boolean isUnchanged(ScopeNode node) {
        // Compared by identity, so a node from an earlier load answers false once the index has
        // been refreshed with new panels under that name.
        return node != null && scopes.get(node.getName()) == node;
    }

    @Override
    public ScopeNode findScope(String name) {
        return scopes.get(name);
    }

    /**
     * Reads the scopes of the current pack, the pack's own under its project name.
     */
    @Override
    public void refreshScopes() {
        // Cleared first so panels of a previous pack do not linger.
        scopes.clear();
        if (currentPanel != null) index(currentPanel);
    }

    public void index(Panel panel) {
        scopes.put(panel.id, panel);
        for (int i = 0; i < panel.children.size(); i++)
            index(panel.children.get(i));
    }

    /**
     * Hides every panel of the pack, which keeps running, so that one can be shown again alone.
     */
    @Override
    public void resetScopes() {
        // Only the root's direct children get hide(); the root itself is left as it is. The loop
        // rechecks currentPanel on every step.
        for (int i = 0; currentPanel != null && i < currentPanel.children.size(); i++)
            currentPanel.children.get(i).hide();
    }
}
