/*
 * The constructor builds the JSON at once from the agent's session times and the current clock.
 * getJSON returns that same object, so a later change to it shows in every holder.
 */
package com.taltavik.riextensions.analytics.analyticsri;

import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One analytics event as the server takes it: eventName, eventNumber, the session it belongs to
 * (sessionTimestamp, the time of the session's first event), its offset in milliseconds from
 * that start (eventOffset), the UTC day and the parameters.
 */
public class RIEventJSON {
    public final JSONObject json = new JSONObject();

    public RIEventJSON(int eventNumber, String eventName, Map<String, String> parameters) throws JSONException {
        long now = System.currentTimeMillis();
        // With no event time yet, the agent's time is set first, so the first event starts the
        // session and its offset is close to 0.
        if (RIAnalyticsAgent.getLastEventTime() == 0)
            RIAnalyticsAgent.updateLastEventTime();
        long sessionTimestamp = RIAnalyticsAgent.getLastEventTime();
        json.put("eventName", eventName);
        json.put("eventNumber", eventNumber);
        json.put("sessionTimestamp", "" + sessionTimestamp);
        // Times are stored as text: a session started at 1000 with now at 1250 gives eventOffset
        // "250".
        json.put("eventOffset", "" + (now - sessionTimestamp));
        json.put("firstSessionTimestamp", "" + RIAnalyticsAgent.getFirstSessionTime());
        json.put("date", RIAnalyticsAgent.dateFormat.format(new Date(now)));
        json.put("params", new JSONObject(parameters));
    }

    public JSONObject getJSON() {
        return json;
    }
}
