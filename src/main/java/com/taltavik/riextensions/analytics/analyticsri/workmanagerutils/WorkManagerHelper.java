/*
 * scheduleWork queues a chunk on one scheduler thread. After its delay the chunk is posted, and an
 * "ok" reply saves it as completed work. Every queued chunk stays in pending, guarded by the class
 * lock, until its run ends or cancelWorkByTag drops it. getDataInTransit decodes the chunks in
 * pending to list their event ids.
 */
package com.taltavik.riextensions.analytics.analyticsri.workmanagerutils;

import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsAgent;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsDebug;
import com.taltavik.riextensions.analytics.analyticsri.RIAnalyticsHelper;
import com.taltavik.riextensions.utilities.ArrayList;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Delayed uploads of encoded event chunks, tagged so that a newer upload request can cancel
 * them. A chunk the server takes is saved as completed work, which the agent subtracts from its
 * cache.
 */
public class WorkManagerHelper {
    public static ScheduledExecutorService scheduler;
    public static final java.util.ArrayList<Work> pending = new java.util.ArrayList<>();

    public static class Work {
        public String data;
        public String[] tags;
        public ScheduledFuture<?> future;
    }

    public static synchronized void initialize() {
        if (scheduler == null)
            scheduler = Executors.newSingleThreadScheduledExecutor();
    }

    /**
     * Sends what the agent has cached, as at the end of the app's start.
     */
    public static void scheduleWork() {
        RIAnalyticsAgent.uploadCachedData();
    }

    public static synchronized void scheduleWork(final String data, final String params, long delaySeconds, final String url, String... tags) {
        if (data == null)
            return;
        initialize();
        final Work work = new Work();
        work.data = data;
        work.tags = tags;
        work.future = scheduler.schedule(new Runnable() {
            @Override
            public void run() {
                // The post body is params, then the URL-encoded chunk, then the requestSource
                // marker. Both timeout arguments are 0 here.
                String response = RIAnalyticsHelper.sendRequest(url, 0, 0, params + "&data=" + encode(data) + "&requestSource=workmanager", "POST");
                try {
                    // Only a JSON reply whose "response" field is "ok" marks the chunk done. A
                    // null reply leaves it unsaved, and a reply that is not JSON is logged
                    // instead.
                    if (response != null && new JSONObject(response).optString("response").equals("ok")) {
                        ArrayList<String> completed = new ArrayList<>();
                        completed.add(data);
                        RIAnalyticsAgent.saveCompletedWork(completed);
                    }
                } catch (Exception e) {
                    RIAnalyticsDebug.log("Scheduled upload not taken: " + response, "WorkManagerHelper");
                }
                // The work leaves pending whatever the reply, so its events stop counting as in
                // transit. scheduleWork holds this same lock until it has added the work, so even
                // a zero delay cannot remove the work before it is added.
                synchronized (WorkManagerHelper.class) {
                    pending.remove(work);
                }
            }
        }, delaySeconds, TimeUnit.SECONDS);
        pending.add(work);
    }

    public static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            // If encoding fails, the text is sent unencoded.
            return value;
        }
    }

    public static synchronized void cancelWorkByTag(String tag) {
        for (Iterator<Work> iterator = pending.iterator(); iterator.hasNext(); ) {
            Work work = iterator.next();
            for (String workTag : work.tags) {
                if (workTag.equals(tag)) {
                    // cancel(false) does not interrupt a run already under way; that run's own
                    // removal then finds nothing to remove.
                    work.future.cancel(false);
                    iterator.remove();
                    break;
                }
            }
        }
    }

    /**
     * @return the ids of the events in scheduled uploads not yet done
     */
    public static synchronized ArrayList<String> getDataInTransit() {
        ArrayList<String> eventIds = new ArrayList<>();
        for (Work work : pending) {
            try {
                for (String line : RIAnalyticsAgent.encoder.decode(work.data).split("\n")) {
                    // Lines of one character or less, such as the empty text after a trailing
                    // newline, are skipped. A chunk that decodes to two event lines and a final
                    // newline gives two ids.
                    if (line.length() > 1)
                        eventIds.add(RIAnalyticsAgent.getEventId(new JSONObject(line)));
                }
            } catch (Exception e) {
                // A chunk that fails to decode or parse keeps the ids already taken from it, and
                // the loop moves on to the next chunk.
                e.printStackTrace();
            }
        }
        return eventIds;
    }
}
