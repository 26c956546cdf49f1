/*
 * Turns a saved pack into a live tree of Panel nodes and drives it each frame. load builds the
 * tree; start shows a node and runs its entry rules; update advances animations and polls rules
 * down the tree; paint draws parents before children; hit searches children in reverse. Rules and
 * actions are plain strings, parsed from the JSON each time they run. Variables, sounds, fonts and
 * the renderer are static and shared by every panel of every pack. Storage keeps first-shown
 * times, launch counts and purchase flags across sessions.
 */
package com.taltavik.DynamicPanels;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.PolygonSpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.utils.TimeUtils;
import com.esotericsoftware.spine.AnimationState;
import com.esotericsoftware.spine.AnimationStateData;
import com.esotericsoftware.spine.Bone;
import com.esotericsoftware.spine.Event;
import com.esotericsoftware.spine.Skeleton;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonBounds;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.SkeletonRenderer;
import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.gamemanager.GameFont;
import com.taltavik.newgameproject.sf2.ConfettiGenerator;
import com.taltavik.platform.Bitmap;
import com.taltavik.platform.Storage;
import com.taltavik.riextensions.admanager.promoanims.PromoAnimationManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import app.editor.MainFrame;
import e.g.c.api.ScopeNode;

/**
 * A node of a loaded pack: the pack itself (the root, with the init and cleanup rules) or one of
 * its panels, with its asset, position, rules and children. It is the scope the editor finds by
 * panel id. Each event's rules are under the event's key in the panel's JSON: triggerActions
 * while it is hidden, enterActions when it starts, idleActions on every update once its first
 * animation is over, clickActions, buyActions, failedPurchaseAction, expireActions. A rule runs
 * its actions when all its conditions hold.
 * A runtime variable is read from the context's ticked values first, then this session's values,
 * then the ones the game's storage keeps; "not_set" stands for none.
 */
public class Panel implements ScopeNode, CustomAdEventListener {
    /**
     * Longest first, so that ">=" is found before ">".
     */
    public static final String[] operators = {">=", "<=", "==", "!=", ">", "<"};
    /**
     * Session variables set by # assignments. They are shared by all packs and held only in
     * memory, unlike Storage.
     */
    public static final HashMap<String, String> values = new HashMap<>();
    /**
     * Sounds by file path, created on the first playSound and reused after.
     */
    public static final HashMap<String, Sound> sounds = new HashMap<>();
    /**
     * One generator for every random condition.
     */
    public static final Random random = new Random();
    /**
     * Created on the first paint of a skeleton, then shared by all panels.
     */
    public static SkeletonRenderer renderer;
    /**
     * The pack's fonts by asset id, loaded when an action first names them.
     */
    public static final HashMap<String, GameFont> fonts = new HashMap<>();

    /**
     * Matched by find and target, and used as the prefix of this panel's Storage keys such as
     * id_firstShown and id_launchCount; the root's id is the projectName.
     */
    public final String id;
    public final Panel parent;
    /**
     * The root holds the whole pack object, so its initActions and cleanupActions are read from
     * the pack's top level.
     */
    public final JSONObject json;
    public final ArrayList<Panel> children = new ArrayList<>();
    /**
     * Actions marked onAnimComplete, run when the current animation is over.
     */
    public final ArrayList<String> deferred = new ArrayList<>();
    /**
     * When false, update skips the panel, paint draws nothing of it or its children, and hit skips
     * it.
     */
    public boolean active;
    /**
     * Once true, idle rules may run. A bitmap sets it at start; a skeleton sets it after its first
     * completed animation.
     */
    public boolean entered;
    /**
     * Set by the last iap action and read when the purchase is made.
     */
    public boolean consumable;
    /**
     * For a bitmap this is the size factor at paint time; for a skeleton it is applied once, when
     * the data is read.
     */
    public float x, y, scale = 1;
    /**
     * Where the last click landed, for collisionRect conditions.
     */
    public float touchX, touchY;
    public Texture texture;
    public Skeleton skeleton;
    public AnimationState state;
    public SkeletonBounds bounds;
    /**
     * The Spine event fired during this update, if any.
     */
    public Event event;
    /**
     * The labels attachLabel put on the panel, by bone.
     */
    public final HashMap<String, HashMap<String, String>> labels = new HashMap<>();

    public Panel(String id, Panel parent, JSONObject json, JSONObject asset) {
        this.id = id;
        this.parent = parent;
        this.json = json;
        // A failed asset load is printed and leaves the panel with neither texture nor skeleton,
        // so it draws nothing and is never hit itself, though its children still work.
        if (asset != null) {
            try {
                loadAsset(asset);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The root of a pack.json object as the editor writes it; each panel gets the asset it names.
     */
    public static Panel load(JSONObject pack) {
        // Indexes the asset list by id so that each panel's asset name resolves in one lookup; a
        // later asset with a repeated id replaces the earlier one.
        JSONObject assets = new JSONObject();
        JSONArray list = pack.optJSONArray("assets");
        for (int i = 0; list != null && i < list.length(); i++)
            assets.put(list.getJSONObject(i).getString("id"), list.getJSONObject(i));
        // The root gets no asset and the whole pack as its JSON.
        Panel root = new Panel(pack.optString("projectName"), null, pack, null);
        root.addChildren(pack.optJSONArray("panels"), assets);
        return root;
    }

    public void addChildren(JSONArray panels, JSONObject assets) {
        // Depth first: each child's own children are built before its next sibling. A panel naming
        // no asset, or an unknown one, gets null and loads nothing.
        for (int i = 0; panels != null && i < panels.length(); i++) {
            JSONObject panel = panels.getJSONObject(i);
            Panel child = new Panel(panel.getString("id"), this, panel, assets.optJSONObject(panel.optString("asset")));
            children.add(child);
            child.addChildren(panel.optJSONArray("children"), assets);
        }
    }

    /**
     * A bitmap is an image file; a skeleton path has no extension: its .atlas and its .json, or
     * else .skel, lie beside it. Files are local, as the editor keeps its projects.
     */
    public void loadAsset(JSONObject asset) {
        String path = asset.getString("path");
        // An absent key defaults to "1", but a present non-numeric scale gives number's 0.
        scale = number(asset.optString("scale", "1"));
        if (!asset.getString("type").equals("skeleton")) {
            texture = new Texture(Gdx.files.local(path));
            return;
        }
        TextureAtlas atlas = new TextureAtlas(Gdx.files.local(path + ".atlas"));
        // Both factors are baked into the skeleton data; for example, scale 0.5 with import_scale
        // 2 reads it at 1.0.
        float size = scale * number(asset.optString("import_scale", "1"));
        FileHandle file = Gdx.files.local(path + ".json");
        SkeletonData data;
        // The .json file is used when present, and the binary .skel only otherwise.
        if (file.exists()) {
            SkeletonJson reader = new SkeletonJson(atlas);
            reader.setScale(size);
            data = reader.readSkeletonData(file);
        } else {
            SkeletonBinary reader = new SkeletonBinary(atlas);
            reader.setScale(size);
            data = reader.readSkeletonData(Gdx.files.local(path + ".skel"));
        }
        skeleton = new Skeleton(data);
        bounds = new SkeletonBounds();
        state = new AnimationState(new AnimationStateData(data));
        // complete fires at every end of a loop too, so each loop end marks the panel entered and
        // flushes the deferred actions.
        state.addListener(new AnimationState.AnimationStateAdapter() {
            @Override
            public void complete(AnimationState.TrackEntry entry) {
                animationOver();
            }

            @Override
            public void event(AnimationState.TrackEntry entry, Event fired) {
                // Kept only until the end of this panel's update, where it is cleared after the
                // idle rules have seen it.
                event = fired;
            }
        });
    }

    /**
     * Copying before clearing means that actions which defer new ones, such as a start running
     * enter rules, queue them for the next completion instead of this loop. now=true stops the
     * copied actions from deferring again.
     */
    public void animationOver() {
        entered = true;
        ArrayList<String> actions = new ArrayList<>(deferred);
        deferred.clear();
        for (int i = 0; i < actions.size(); i++)
            runAction(actions.get(i), true);
    }

    /**
     * One frame of the game. A hidden child checks its trigger rules, which may start it.
     */
    public void update() {
        // The root must be started too, or nothing below it updates.
        if (!active) return;
        // Position is recomputed every frame, so a bone-anchored panel follows its parent's bone;
        // parents update before children, so that bone is already posed for this frame.
        place();
        if (skeleton != null) {
            state.update(Gdx.graphics.getDeltaTime());
            state.apply(skeleton);
            skeleton.updateWorldTransform();
        }
        // Idle rules run before event is cleared, so event: conditions in them see this frame's
        // Spine event.
        if (entered) runRules("idleActions");
        event = null;
        // Hidden children poll their trigger rules every frame, so a trigger whose condition holds
        // can start them. The children of a hidden panel are not visited.
        for (int i = 0; i < children.size(); i++) {
            Panel child = children.get(i);
            if (child.active) child.update();
            else child.runRules("triggerActions");
        }
    }

    /**
     * "x,y:flag", or "bone:name:x,y:flag" from a bone of the parent's skeleton; the position of
     * the current spot, if the panel has one, before the default.
     */
    public void place() {
        String position = json.optString("position", "");
        JSONObject spots = json.optJSONObject("spotPositions");
        // Every spot is checked, so when several match, whichever the key iteration reaches last
        // wins; no match keeps the default position.
        if (spots != null)
            for (String spot : spots.keySet())
                if (atSpot(spot)) position = spots.getString(spot);
        // No position leaves x and y as they were.
        if (position.isEmpty()) return;
        String[] parts = position.split(":");
        // For example, "120,80:flag" gives x 120 and y 80, while "bone:hand:10,-5:flag" gives
        // 10,-5 plus the world position of the parent's bone hand. The trailing flag is not read
        // here.
        String[] xy = parts[parts[0].equals("bone") ? 2 : 0].split(",");
        x = number(xy[0]);
        y = number(xy[1]);
        // An unknown bone, or a parent without a skeleton, leaves the offset as an absolute
        // position.
        Bone bone = parts[0].equals("bone") && parent.skeleton != null ? parent.skeleton.findBone(parts[1]) : null;
        if (bone != null) {
            x += bone.getWorldX();
            y += bone.getWorldY();
        }
        // Bitmaps use x and y at paint time; only a skeleton needs moving.
        if (skeleton != null) skeleton.setPosition(x, y);
    }

    /**
     * Bitmaps are centred on the panel's position.
     */
    public void paint(PolygonSpriteBatch batch) {
        if (!active) return;
        // The corner is half the scaled size back from the centre; for example, a 200 wide texture
        // at scale 0.5 and x 300 spans 250 to 350.
        if (texture != null)
            batch.draw(texture, x - texture.getWidth() * scale / 2, y - texture.getHeight() * scale / 2, texture.getWidth() * scale, texture.getHeight() * scale);
        if (skeleton != null) {
            if (renderer == null) renderer = new SkeletonRenderer();
            renderer.draw(batch, skeleton);
        }
        // Labels draw over the panel's own art, and children draw over both.
        for (HashMap<String, String> label : labels.values())
            paintLabel(batch, label);
        for (int i = 0; i < children.size(); i++)
            children.get(i).paint(batch);
    }

    /**
     * The label's text wrapped at its width and centred on its bone, or on the panel, its lines
     * lineSpacing apart. The editor saved its commas as ';'.
     */
    public void paintLabel(PolygonSpriteBatch batch, HashMap<String, String> label) {
        // A label without a font asset, or whose font failed to load, uses the game's font.
        GameFont font = font(label.get("asset"));
        // A label with no bone key looks up a bone named "null"; if there is none, the label is
        // centred on the panel.
        Bone bone = skeleton == null ? null : skeleton.findBone("" + label.get("bone"));
        float size = number(label.get("scale"));
        float step = font.getLineHeight() * size + number(label.get("lineSpacing"));
        // The width is truncated to whole units before wrapping.
        String[] lines = GameFont.wrapText(label.get("text").replace(';', ','), (int) number(label.get("width")), font, ' ', size);
        for (int i = 0; i < lines.length; i++)
            font.drawText(batch, lines[i], (bone == null ? x : bone.getWorldX()) - font.measureWidth(lines[i]) * size / 2, (bone == null ? y : bone.getWorldY()) - step / 2 + i * step, size);
    }

    /**
     * The font asset of the pack with that id (its .sprites and .png, as the editor imports
     * them), or the game's own font.
     */
    public GameFont font(String asset) {
        JSONArray assets = root().json.optJSONArray("assets");
        // The font loads only on the first request for an id. A failed load is cached as null, so
        // later calls fall back to the game's font without retrying.
        for (int i = 0; asset != null && !fonts.containsKey(asset) && assets != null && i < assets.length(); i++)
            if (asset.equals(assets.getJSONObject(i).optString("id"))) {
                GameFont font = null;
                try {
                    font = new GameFont(assets.getJSONObject(i).getString("path"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                fonts.put(asset, font);
            }
        // A null id skips the cache entirely.
        GameFont font = asset == null ? null : fonts.get(asset);
        return font == null ? Bitmap.font : font;
    }

    /**
     * The top shown panel at that point, children over their parents.
     */
    public Panel hit(float px, float py) {
        // The last children are tried first because they are painted last, on top; inactive
        // children and their subtrees are skipped.
        for (int i = children.size() - 1; i >= 0; i--) {
            Panel found = children.get(i).active ? children.get(i).hit(px, py) : null;
            if (found != null) return found;
        }
        // The root is never returned, so a point over nothing but the pack gives null.
        return parent != null && contains(px, py) ? this : null;
    }

    /**
     * A skeleton is hit inside its bounding boxes' extent, a bitmap inside its image.
     */
    public boolean contains(float px, float py) {
        if (skeleton != null) {
            // Bounds are refreshed from the current pose on every test. The test uses the
            // rectangle around all the boxes, not their exact polygons.
            bounds.update(skeleton, true);
            return bounds.aabbContainsPoint(px, py);
        }
        // Half the scaled size each way from the centre, matching paint.
        return texture != null && Math.abs(px - x) <= texture.getWidth() * scale / 2 && Math.abs(py - y) <= texture.getHeight() * scale / 2;
    }

    public void click(float px, float py) {
        // Kept for collisionRect conditions in the click rules.
        touchX = px;
        touchY = py;
        runRules("clickActions");
    }

    /**
     * Shows the panel, unless it has expired: then its expire rules run instead.
     */
    public void start() {
        // expired(0) checks with no grace delay; an expired panel stays hidden.
        if (expired(0)) {
            runRules("expireActions");
            return;
        }
        active = true;
        // A bitmap can idle at once; a skeleton waits for its first animation to complete, unless
        // the enter rules set none.
        entered = skeleton == null;
        // Drops actions deferred during an earlier showing.
        deferred.clear();
        if (parent != null) {
            // First shown is saved only once, so expireDays counts from the first showing ever.
            // The launch count rises by one on each start, e.g. "2" becomes "3". The expiry test
            // ran before this increment, so maximum_launch_count 3 allows three starts.
            if (Storage.get(id + "_firstShown", null) == null) Storage.save(id + "_firstShown", "" + now());
            Storage.save(id + "_launchCount", format(number(Storage.get(id + "_launchCount", "0")) + 1));
        }
        place();
        // The root runs the pack's init rules; any other panel runs its enter rules. Both run
        // after place, so the rules see the panel's position.
        runRules(parent == null ? "initActions" : "enterActions");
        // Without an animation on track 0 no completion will come, so idle rules are allowed now.
        if (skeleton != null && state.getCurrent(0) == null) entered = true;
    }

    public void stop() {
        // Children are hidden before the cleanup rules run, so those rules can start panels again.
        hide();
        runRules("cleanupActions");
    }

    public void hide() {
        active = false;
        for (int i = 0; i < children.size(); i++)
            children.get(i).hide();
    }

    /**
     * Hides every panel but keep, its parents and its children.
     */
    public void hideExcept(Panel keep) {
        // keep.within(child) holds when child is keep or one of its ancestors. Those panels stay
        // shown and only the ancestors are descended, so keep's own children stay as they are.
        for (int i = 0; i < children.size(); i++) {
            Panel child = children.get(i);
            if (!keep.within(child)) child.hide();
            else if (child != keep) child.hideExcept(keep);
        }
    }

    public boolean within(Panel panel) {
        // Walks up from this panel through its ancestors, so a panel is within itself.
        for (Panel node = this; node != null; node = node.parent)
            if (node == panel) return true;
        return false;
    }

    public Panel root() {
        return parent == null ? this : parent.root();
    }

    public Panel find(String panelId) {
        // Depth first, so with duplicate ids the first in the pack's order is found; null if there
        // is none.
        if (id.equals(panelId)) return this;
        for (int i = 0; i < children.size(); i++) {
            Panel found = children.get(i).find(panelId);
            if (found != null) return found;
        }
        return null;
    }

    /**
     * The panel an action or condition names, or this one when it names none.
     */
    public Panel target(String panelId) {
        // An unknown id gives null, which callers check before use.
        return panelId == null || panelId.isEmpty() ? this : root().find(panelId);
    }

    /**
     * Past its expiry time, past its expireDays since first shown, or shown its maximum number of
     * times; delayHours later than that for a condition.
     */
    public boolean expired(float delayHours) {
        // Shifting now back by the delay makes expiry hold only delayHours after it happened, e.g.
        // 2 hours after expireTime for delayHours 2.
        long now = now() - (long) (delayHours * 3600000);
        String time = json.optString("expireTime", "");
        // expireTime is an epoch millisecond count.
        if (time.length() > 0 && now > Long.parseLong(time)) return true;
        String first = Storage.get(id + "_firstShown", null);
        HashMap<String, String> days = params(json.optString("expireDays", ""));
        // For example, days 1, hours 2 and mins 30 give ((1*24+2)*60+30)*60000 = 95,400,000 ms
        // after first shown. A panel that was never shown does not expire this way.
        if (first != null && days.size() > 0 && now > Long.parseLong(first) + (long) (((number(days.get("days")) * 24 + number(days.get("hours"))) * 60 + number(days.get("mins"))) * 60000)) return true;
        String launches = json.optString("maximum_launch_count", "");
        return launches.length() > 0 && number(Storage.get(id + "_launchCount", "0")) >= number(launches);
    }

    /**
     * Runs the rules of an event; then the context shows the variables as they now are.
     */
    public void runRules(String eventKey) {
        JSONArray rules = json.optJSONArray(eventKey);
        boolean ran = false;
        for (int i = 0; rules != null && i < rules.length(); i++) {
            JSONObject rule = rules.getJSONObject(i);
            JSONArray actions = rule.optJSONArray("actions");
            // A rule with no actions is skipped; an empty condition holds.
            if (actions == null || !holds(rule.optString("condition", ""))) continue;
            // Saved actions are split on commas, as the editor reads them back.
            for (int j = 0; j < actions.length(); j++)
                for (String action : actions.getString(j).split(","))
                    if (action.length() > 0) {
                        // ran is set only when some action was attempted, so the context reloads
                        // only when a rule fired.
                        runAction(action, false);
                        ran = true;
                    }
        }
        if (ran && PanelManager.context != null) PanelManager.context.getContext().load(this);
    }

    /**
     * Conditions joined by ";", all of which must hold.
     */
    public boolean holds(String condition) {
        // An empty condition, or one made only of ";", holds; the first failing part stops the
        // check.
        for (String part : condition.split(";"))
            if (part.length() > 0 && !test(part)) return false;
        return true;
    }

    public boolean test(String condition) {
        // Each prefix is cut by its exact length, e.g. 10 for "isExpired:", leaving the key=value
        // parameters.
        if (condition.startsWith("isExpired:")) {
            HashMap<String, String> p = params(condition.substring(10));
            Panel panel = target(p.get("panel"));
            return panel != null && panel.expired(number(p.get("delayHours")));
        }
        if (condition.startsWith("isPurchased:")) {
            HashMap<String, String> p = params(condition.substring(12));
            // A missing purchased parameter parses as false, so the condition then holds when the
            // item is not bought.
            return "true".equals(Storage.get(p.get("iap") + "_purchased", "false")) == Boolean.parseBoolean(p.get("purchased"));
        }
        if (condition.startsWith("event:")) {
            HashMap<String, String> p = params(condition.substring(6));
            // Each blank field matches anything; without a Spine event this frame the condition
            // fails.
            return event != null && (blank(p.get("int")) || number(p.get("int")) == event.getInt()) && (blank(p.get("float")) || number(p.get("float")) == event.getFloat()) && (blank(p.get("string")) || p.get("string").equals(event.getString()));
        }
        if (condition.startsWith("collisionRect:")) return touched(condition.substring(14));
        String op = "";
        // Operators are tried longest first, so "a>=1" splits at ">=" and not at ">", which would
        // leave "=1".
        for (int i = 0; i < operators.length && op.isEmpty(); i++)
            if (condition.contains(operators[i])) op = operators[i];
        // A condition with no operator fails.
        if (op.isEmpty()) return false;
        // Both sides are cut at the operator's first occurrence.
        String left = condition.substring(0, condition.indexOf(op));
        String right = condition.substring(condition.indexOf(op) + op.length());
        if (left.equals("spot") || left.equals("anim")) {
            boolean listed = false;
            // For example, "spot==menu|shop" holds at either screen. Any operator other than ==
            // negates the match, so "spot!=menu|shop" holds at neither.
            for (String name : right.split("\\|"))
                listed = listed || (left.equals("spot") ? atSpot(name) : skeleton != null && state.getCurrent(0) != null && state.getCurrent(0).getAnimation().getName().equals(name));
            return op.equals("==") == listed;
        }
        // The draw is 1 to 100 inclusive, so "random<=30" holds about 30% of the time.
        if (left.equals("random")) return compare(1 + random.nextInt(100), op, number(right));
        if (left.startsWith("@str_")) {
            // A right side naming a variable, with @ or @str_, is looked up; a missing variable
            // compares as "not_set".
            String value = right.startsWith("@") ? value(right.replace("@str_", "").replace("@", "")) : right;
            // compareTo gives 0 when equal and its sign gives lexical order, so the operator
            // compares against 0. For example, "@str_name<b" holds when name is "a".
            return compare(text(left.substring(5)).compareTo(value == null ? "not_set" : value), op, 0);
        }
        // Unset or non-numeric variables count as 0.
        if (left.startsWith("@"))
            return compare(number(value(left.substring(1))), op, number(right.startsWith("@") ? value(right.substring(1)) : right));
        // Any other left side fails.
        return false;
    }

    /**
     * "null" is any touch, "image" one on the panel; other names are the skeleton's bounding
     * boxes.
     */
    public boolean touched(String box) {
        // The literal text null matches any click.
        if (box.equals("null")) return true;
        if (box.equals("image") || skeleton == null) return contains(touchX, touchY);
        bounds.update(skeleton, true);
        // A named box holds if any box with that name contains the touch; polygons are indexed
        // like their boxes.
        for (int i = 0; i < bounds.getBoundingBoxes().size; i++)
            if (bounds.getBoundingBoxes().get(i).getName().equals(box) && bounds.containsPoint(bounds.getPolygons().get(i), touchX, touchY)) return true;
        return false;
    }

    public static boolean compare(float left, String op, float right) {
        switch (op) {
            case ">=": return left >= right;
            case "<=": return left <= right;
            case "==": return left == right;
            case "!=": return left != right;
            case ">": return left > right;
            // Any other operator falls here and acts as <.
            default: return left < right;
        }
    }

    /**
     * The spot's name, or the screen id the editor gives for it.
     */
    public static boolean atSpot(String spot) {
        String current = value("currentSpot");
        // A numeric current spot is compared with the spot's screen id, e.g. current "3" matches a
        // spot whose screenIdOf is 3. An unset spot matches nothing.
        return current != null && (current.equals(spot) || current.matches("-?\\d+") && current.equals("" + MainFrame.screenIdOf(spot)));
    }

    /**
     * An action is name[|panel=ID][|onAnimComplete=bool][:values], or an assignment "#name+=1",
     * "#name-=1", "#name=value".
     */
    public void runAction(String action, boolean now) {
        // Assignments ignore onAnimComplete and always run at once.
        if (action.startsWith("#")) {
            assign(action.substring(1));
            return;
        }
        // Only the first colon splits, so the value may contain further colons, e.g.
        // "showMessage:Time: 5" gives "Time: 5".
        String head = action.contains(":") ? action.substring(0, action.indexOf(':')) : action;
        String value = action.contains(":") ? action.substring(action.indexOf(':') + 1) : "";
        // The action name has no "=", so params keeps only the options.
        HashMap<String, String> p = params(head);
        // Deferring needs a skeleton, so a bitmap runs the action at once; animationOver passes
        // now=true so deferred actions run.
        if (!now && skeleton != null && "true".equals(p.get("onAnimComplete"))) {
            deferred.add(action);
            return;
        }
        String name = head.split("\\|")[0];
        // Actions without panel= act on this panel.
        Panel panel = target(p.get("panel"));
        switch (name) {
            case "anim":
            case "animLooped":
                // An unknown animation name is ignored.
                if (panel != null && panel.skeleton != null && panel.skeleton.getData().findAnimation(value) != null)
                    panel.state.setAnimation(0, value, name.equals("animLooped"));
                break;
            case "start":
                if (panel != null) panel.start();
                break;
            case "stop":
                if (panel != null) panel.stop();
                break;
            case "iap":
            case "iapConsumable":
                // The flag is kept on this panel, which is also the node the purchase answers come
                // back to.
                consumable = name.equals("iapConsumable");
                if (PanelManager.context != null) PanelManager.context.bind(value, this);
                break;
            case "finish":
                // Stops the whole pack and runs its cleanup rules.
                root().stop();
                break;
            case "saveStorage":
                HashMap<String, String> saved = params(value);
                // For example, "variable=coins|remove=false" copies coins' current value into
                // Storage; an unset variable saves nothing.
                if (Boolean.parseBoolean(saved.get("remove"))) remove(saved.get("variable"));
                else if (value(saved.get("variable")) != null) Storage.save(saved.get("variable"), value(saved.get("variable")));
                break;
            case "hideOtherPanels":
                // Keeps this panel, its ancestors and its children shown.
                if (Boolean.parseBoolean(value)) root().hideExcept(this);
                break;
            case "playSound":
                // Sound files are local paths, created once and kept for the process.
                if (!sounds.containsKey(value)) sounds.put(value, Gdx.audio.newSound(Gdx.files.local(value)));
                sounds.get(value).play();
                break;
            case "showMessage":
                if (PanelManager.instance != null) PanelManager.instance.showMessage(value, "");
                break;
            case "watchAd":
                // This panel receives onRewarded, which runs its buy rules.
                ExtensionGDX.showRewardedAd(this, id);
                break;
            case "logEvent":
                HashMap<String, String> logged = params(value);
                DictionaryKeyValue parameters = new DictionaryKeyValue();
                // Each value is read as a variable name, with any str_ prefix dropped, and is sent
                // as the literal text when unset; e.g. "event=win|score=coins" sends coins' value
                // under score.
                for (String key : logged.keySet())
                    if (!key.equals("event")) parameters.put(key, getStringValue(logged.get(key), logged.get(key)));
                AnalyticsManager.logEvent(logged.get("event"), parameters, false);
                break;
            case "showPromo":
                // The promo is hidden while forced.
                PromoAnimationManager.setForced(!Boolean.parseBoolean(value));
                break;
            case "pullPack":
                // One bundle per line, trimmed, with blank lines skipped; each is preloaded in its
                // own background task.
                for (final String bundle : value.split("\n"))
                    if (bundle.trim().length() > 0)
                        ExtensionGDX.runInBackground(new Runnable() {
                            @Override
                            public void run() {
                                AssetsBundleManager.preloadWithProgressMessage(bundle.trim());
                            }
                        });
                break;
            case "attachLabel":
                // Keyed by the label's bone, so a second label for the same bone replaces the
                // first; paintLabel reads the whole parameter map.
                labels.put(params(value).get("bone"), params(value));
                break;
            case "showMessageQueue":
                HashMap<String, String> message = params(value);
                // For example, offsets "10;-20" puts the message at x+10 and y-20; a missing
                // offsets key reads as "null", which number turns into 0.
                String[] offsets = ("" + message.get("offsets")).split(";");
                message.put("x", format(x + number(offsets[0])));
                message.put("y", format(y + number(offsets.length > 1 ? offsets[1] : "0")));
                if (PanelManager.instance != null) PanelManager.instance.queue.add(message);
                break;
            case "playConfetti":
                ConfettiGenerator.getInstance().setStopped(true);
                // The time is in seconds; e.g. 2.5 sets the end 2500 ms from now.
                PanelManager.confettiEnd = TimeUtils.millis() + (long) (number(params(value).get("time")) * 1000);
                break;
            default:
                // Unknown actions are only logged.
                System.out.println("Panel " + id + ": no runtime for action " + action);
        }
    }

    public static void assign(String assignment) {
        // Splits at the first "=", so "#score+=5" gives name "score+" and value "5"; a trailing +
        // or - then marks a change.
        String name = assignment.substring(0, assignment.indexOf('='));
        String value = assignment.substring(assignment.indexOf('=') + 1);
        if (name.endsWith("+") || name.endsWith("-")) {
            float change = name.endsWith("+") ? number(value) : -number(value);
            name = name.substring(0, name.length() - 1);
            // An unset variable counts as 0, so +=5 on it gives "5"; format keeps whole results
            // free of ".0".
            value = format(number(value(name)) + change);
        }
        // Assignments go only to the session values, not to Storage; a context value with the same
        // name still wins on read.
        values.put(name, value);
    }

    public static String value(String name) {
        // Stops at the first source that has the name; a "not_set" there reads as unset without
        // falling through to later sources.
        String value = PanelManager.context == null ? null : PanelManager.context.getContext().getValues().get(name);
        if (value == null) value = values.get(name);
        if (value == null) value = Storage.get(name, null);
        return "not_set".equals(value) ? null : value;
    }

    public static String text(String name) {
        String value = value(name);
        // Unset variables read as the text not_set, which string conditions compare against.
        return value == null ? "not_set" : value;
    }

    /**
     * A variable's value for the game, e.g. in a Spine event's log parameters; a "str_" prefix
     * marks a text variable, as in conditions.
     */
    public static String getStringValue(String name, String fallback) {
        String value = value(name.startsWith("str_") ? name.substring(4) : name);
        return value == null ? fallback : value;
    }

    /**
     * The date the editor's runtime variables set, or the clock.
     */
    public static long now() {
        String date = value("dateMillis");
        // dateMillis must be epoch milliseconds.
        return date == null ? System.currentTimeMillis() : Long.parseLong(date);
    }

    public static float number(String text) {
        try {
            // Null, empty or non-numeric text all give 0.
            return Float.parseFloat(text);
        } catch (Exception e) {
            return 0;
        }
    }

    public static String format(float number) {
        // For example, 3.0 gives "3" and 2.5 gives "2.5", so counts stay as integer text.
        return number == (long) number ? "" + (long) number : "" + number;
    }

    public static boolean blank(String text) {
        return text == null || text.isEmpty();
    }

    /**
     * "key=value|key=value" as a map.
     */
    public static HashMap<String, String> params(String text) {
        HashMap<String, String> params = new HashMap<>();
        // Parts without "=", or starting with it, are dropped; a repeated key keeps its last
        // value, and values may contain further "=".
        for (String part : text.split("\\|"))
            if (part.indexOf('=') > 0) params.put(part.substring(0, part.indexOf('=')), part.substring(part.indexOf('=') + 1));
        return params;
    }

    @Override
    public String getName() {
        return id;
    }

    /**
     * The purchase of iapId was answered unpaid.
     */
    @Override
    public void setValue(String iapId) {
        // Only the failure rules run; nothing is stored.
        runRules("failedPurchaseAction");
    }

    /**
     * Forgets the stored variable.
     */
    @Override
    public void remove(String name) {
        Storage.getPreferences().remove(name);
        // Flushed at once so the removal persists.
        Storage.getPreferences().flush();
    }

    @Override
    public ScopeNode getParent() {
        return parent;
    }

    @Override
    public String getValue(String name) {
        return text(name);
    }

    @Override
    public boolean isActive() {
        return active;
    }

    /**
     * The rewarded ad of a watchAd action was watched: the panel's buy rules run, on the game's
     * thread.
     */
    @Override
    public void onRewarded() {
        Gdx.app.postRunnable(new Runnable() {
            @Override
            public void run() {
                runRules("buyActions");
            }
        });
    }

    /**
     * The purchase of iapId was paid.
     */
    @Override
    public void unset(String iapId) {
        // Saved before the rules run, so isPurchased conditions in them already see it.
        Storage.save(iapId + "_purchased", "true");
        runRules("buyActions");
    }

    /**
     * Shows the panel again from its start, as after the editor reloads the pack.
     */
    @Override
    public void update(String value) {
        start();
    }
}
