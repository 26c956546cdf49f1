/*
 * Project-level pack with only Init and CleanUp rule lists, which the tab tips describe as run
 * once per session at pack init and invalidation. It uses the ActionPackTabs constructor that
 * builds none of the seven per-pack panels, so only these two tabs appear. Each getter returns its
 * panel's JSON.
 */
package app.editor;

import org.json.JSONArray;

import app.pack.ui.RuleTreePanel;

public class SessionActionPack extends ActionPackTabs
{
    public final RuleTreePanel initActions;
    public final RuleTreePanel cleanUpActions;

    public SessionActionPack(AssetPanel owner, JSONArray initActions, JSONArray cleanUpActions)
    {
        super(owner);
        this.initActions = new RuleTreePanel(owner,initActions);
        this.cleanUpActions =  new RuleTreePanel(owner,cleanUpActions);
        addTab("Init",null,this.initActions,"These are the conditions for the pack called once per session at pack init");
        addTab("CleanUp",null,this.cleanUpActions,"These are the Actions Fired when panel called once per session at pack invalidate");
    }
    public JSONArray getCleanUpActions()
    {
        return cleanUpActions.toJson();
    }

    public JSONArray getInitActions()
    {
        return initActions.toJson();
    }
}
