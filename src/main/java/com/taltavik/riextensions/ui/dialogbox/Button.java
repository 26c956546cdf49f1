/*
 * The constructor throws JSONException when "text" is missing, while "actions" is optional; a
 * click without actions does nothing, otherwise they are run through
 * PushMessageManager.doActions2.
 */
package com.taltavik.riextensions.ui.dialogbox;

import com.taltavik.riextensions.pushmessage.PushMessageManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A button of a server-sent dialog: its text and the notification actions it runs.
 */
public class Button {
    public String text;
    public JSONArray actions;

    public Button(JSONObject data) throws JSONException {
        text = data.getString("text");
        actions = data.optJSONArray("actions");
    }

    public void onClick() {
        if (actions != null)
            PushMessageManager.doActions2(actions, false);
    }
}
