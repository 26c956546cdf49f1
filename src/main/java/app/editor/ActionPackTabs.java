/*
 * Holds one pack's rule lists as seven tabs, one RuleTreePanel per list, each seeded from a JSON
 * array. toJson collects the panels' own JSON under fixed keys. The pack JSON and the spot
 * settings come from the owning AssetPanel rather than from these tabs.
 */
package app.editor;

import javax.swing.JTabbedPane;

import org.json.JSONArray;
import org.json.JSONObject;

import app.pack.ui.RuleTreePanel;
import app.extensions.util.DebugLog;

public class ActionPackTabs extends JTabbedPane
{

    /**
     * Rule panels by phase; the one-argument constructor leaves all of them null.
     */
    public final RuleTreePanel triggerActions;
    public final RuleTreePanel enterActions;
    public final RuleTreePanel idleActions;
    public final RuleTreePanel clickActions;
    public final RuleTreePanel buyActions;
    public final RuleTreePanel failedPurchaseActions;
    public final RuleTreePanel expireActions;
    public final AssetPanel owner;

    /**
     * Builds no rule panels and adds no tabs, so a subclass that uses it supplies its own tabs.
     */
    public ActionPackTabs(AssetPanel owner)
    {
        this.triggerActions = null;
        this.enterActions = null;
        this.idleActions = null;
        this.clickActions = null;
        this.buyActions = null;
        this.failedPurchaseActions = null;
        this.expireActions = null;
        this.owner=owner;
    }

    public JSONObject getPackJson()
    {
        return owner.toJson();
    }

    /**
     * Any exception while building is printed and the result is null, so callers must handle a
     * null pack.
     */
    public JSONObject toJson()
    {
        try
        {
            JSONObject json = new JSONObject();
            json.put("triggerActions",triggerActions.toJson());
            json.put("enterActions",enterActions.toJson());
            json.put("idleActions",idleActions.toJson());
            json.put("clickActions",clickActions.toJson());
            json.put("buyActions",buyActions.toJson());
            json.put("failedPurchaseAction",failedPurchaseActions.toJson());
            json.put("expireActions",expireActions.toJson());
            // children is always written as an empty array here.
            json.put("children",new JSONArray());
            DebugLog.log("Action Complete : " + json);
            return json;
        }
        catch(Exception e)
        {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Spot positions come from the owner, not from these tabs.
     */
    public JSONObject getPackSettings()
    {
        return owner.getSpotsJson();
    }

    /**
     * Builds one panel per array, all sharing owner, then adds the tabs in this order, so tab
     * index 0 is Trigger and index 6 is Expired.
     */
    public ActionPackTabs(AssetPanel owner, JSONArray triggerActions, JSONArray enterActions, JSONArray idleActions, JSONArray clickActions, JSONArray buyActions, JSONArray failedPurchase, JSONArray expireActions)
    {
        this.owner=owner;
        this.triggerActions = new RuleTreePanel(owner,triggerActions);
        this.enterActions = new RuleTreePanel(owner,enterActions);
        this.idleActions = new RuleTreePanel(owner,idleActions);
        this.clickActions =  new RuleTreePanel(owner,clickActions);
        this.buyActions =  new RuleTreePanel(owner,buyActions);
        this.failedPurchaseActions =  new RuleTreePanel(owner,failedPurchase);
        this.expireActions =  new RuleTreePanel(owner,expireActions);
        addTab("Trigger",null,this.triggerActions,"These are the conditions for the pack to be visible");
        addTab("onStart",null,this.enterActions,"These are the Actions Fired when panel is ready to show");
        addTab("update",null,this.idleActions,"These are the Actions Fired when panel entry animation is complete");
        addTab("onClick",null,this.clickActions,"These are the Actions Fired when panel is clicked");
        addTab("Purchase Finished",null,this.buyActions,"These are the Actions Fired iap of the panel is complete");
        addTab("Purchased Cancelled",null,this.failedPurchaseActions,"These are the Actions Fired iap of the panel is cancelled");
        addTab("Expired",null,this.expireActions,"These are the Actions Fired pack is expired");
    }
}
