/*
 * Records analytics events as newline-separated JSON in the static string cachedData and in the
 * append-only file analyticsReport_cached, and tracks which have been uploaded. initialize must
 * succeed first: it builds the encoder, executors and upload module, then restoreCache subtracts
 * events listed in analyticsReport_uploaded and starts an upload. logEvent builds an event, and
 * cacheEvent queues the file append on cacheExecutor and the in-memory append on updateExecutor.
 * After an upload, markUploaded records event ids, removes the events from cachedData and appends
 * them to the uploaded report for the next restoreCache to subtract.
 */
package com.taltavik.riextensions.analytics.analyticsri;

import androidx.annotation.NonNull;

import com.flurry.android.FlurryAgent;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.analytics.analyticsri.compression.Base64EncoderAndroid;
import com.taltavik.riextensions.analytics.analyticsri.compression.Encoder;
import com.taltavik.riextensions.analytics.analyticsri.workmanagerutils.WorkManagerHelper;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.utilities.ArrayList;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

public class RIAnalyticsAgent {
    /**
     * updateExecutor serializes changes to cachedData, and cacheExecutor serializes appends to the
     * cache file. uploadedExecutor writes the uploaded report when saveUploadedReport is asked to
     * run asynchronously. Each is single-threaded, so it keeps submission order.
     */
    public static ExecutorService updateExecutor;
    public static ExecutorService cacheExecutor;
    public static ExecutorService uploadedExecutor;
    public static ExecutorUploadModule uploadModule;
    /**
     * Ids of events uploaded in this process, filled by markUploaded. getDataToUpload skips them,
     * so an event whose asynchronous removal from cachedData has not run yet is not sent twice.
     */
    public static ArrayList<String> uploadedEvents;
    /**
     * Newline-separated event JSON awaiting upload. It is set by restoreCache, so it is null until
     * initialize reaches that point.
     */
    public static String cachedData;
    public static long firstSessionTime;
    public static long lastEventTime;
    public static Encoder encoder;
    public static DateFormat dateFormat;
    /**
     * Persisted under EVENT_COUNTER and incremented before each logged event, so numbering
     * continues across restarts.
     */
    public static int eventCounter;

    public static String getCachedData() {
        return cachedData;
    }

    public static String setCachedData(String cachedData) {
        RIAnalyticsAgent.cachedData = cachedData;
        return cachedData;
    }

    /**
     * Set only from restoreCache's result. A missing client, disabled analytics or an
     * out-of-memory error during restore leaves it false, and then logEvent, uploadCachedData and
     * queued cache tasks do nothing.
     */
    public static boolean initialized;


    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Handles setting up of objects ,each objects have its own purpose
     */
    public static void initialize() {
        // Without a client nothing is set up; the error toast only appears when the installer is
        // reported as UnknownSource.
        if(RIAnalyticsHelper.getClient()==null) {
            if(ExtensionManager.getInstallerPackageName().equals("UnknownSource"))
                Utility.showToast("RI ANALYTICS ERROR, Analytics Helper Client not set...", 10000);
            return;
        }
        if (!AppInitializeConfig.getInstance().isAnalyticsEnabled())
            return;


        //CONFIGURE DEBUG BUT CHECK CONFIG IN CASE OF RELEASE BUILD FOR RI_ANALYTICS.

        if (AppInitializeConfig.getInstance().isShowLogs())
            RIAnalyticsDebug.enable();

        // Fixed to UTC with an English locale, so formatted dates do not depend on device
        // settings.
        dateFormat = new SimpleDateFormat("yyyy_MM_dd", Locale.ENGLISH);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        encoder = new Base64EncoderAndroid();
        WorkManagerHelper.initialize();
        eventCounter = Integer.parseInt(RIAnalyticsHelper.getPreference("EVENT_COUNTER", "0"));
        firstSessionTime = Long.parseLong(RIAnalyticsHelper.getPreference("firstSessionTimeStamp", "-1"));
        // -1 means no stored value. The first session time then falls back to lastEventTime if it
        // is set, otherwise to now, and is saved so later starts reuse it.
        if (firstSessionTime == -1) {
            //log initial session time as initialize..
            firstSessionTime = getLastEventTime() == 0 ? System.currentTimeMillis() : getLastEventTime();
            RIAnalyticsHelper.savePreference("firstSessionTimeStamp", "" + firstSessionTime);
        }

        // The upload module must exist before restoreCache runs, because restoreCache may call
        // uploadAsync on it.
        updateExecutor = Executors.newSingleThreadExecutor();
        cacheExecutor = Executors.newSingleThreadExecutor();
        uploadedExecutor = Executors.newSingleThreadExecutor();
        uploadModule = new ExecutorUploadModule();
        uploadedEvents = new ArrayList();
        initialized = restoreCache();
    }


    /**
     * Returns events from cache which are not in transit with workmanager or have
     * not been uploaded already, as those will be formed as diff events.
     *
     * @return data to be sent
     */
    public static String getDataToUpload() {
        // Needs cachedData set by restoreCache. Lines in transit with WorkManager or already
        // uploaded are skipped. Parseable lines are re-serialized, unparseable ones are kept as
        // raw text, and any line of one character or less is dropped.
        String[] cachedEvents = cachedData.split("\n");
        ArrayList<String> completedWork = WorkManagerHelper.getDataInTransit();
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < cachedEvents.length; i++) {
            String rawData = cachedEvents[i];
            try {
                JSONObject jsonObject = new JSONObject(cachedEvents[i]);
                String eventId = getEventId(jsonObject);
                //Event Is already uploading in an async manner, continue..
                if (completedWork != null && completedWork.contains(eventId)) {
                    RIAnalyticsDebug.log("Data already in transit.."+eventId, "RIAnalyticsAgent");
                    continue;
                }
                //Event is already uploaded and cache clear failed this time probably , so skip this.
                if (uploadedEvents.contains(eventId)) {
                    RIAnalyticsDebug.log("Event Already uploaded.." + eventId, "RIAnalyticsAgent");
                    continue;
                }
                cachedEvents[i] = jsonObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
                RIAnalyticsDebug.log("Error parsing event: " + rawData, "ExecutorUploader");
            }
            if(cachedEvents[i].length()>1)
                builder.append(cachedEvents[i]).append("\n");
        }
        return builder.toString();
    }

    /**
     * Drops lines of length 0 or 1 and ends each kept line with a newline; for example,
     * "{a}\n\n}\n" becomes "{a}\n". On an exception it returns an empty string.
     */
    public static String cleanData(String cachedData) {
        try {
            String[] events = cachedData.split("\n");
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < events.length; i++) {
                if (events[i].length() > 1) {
                    builder.append(events[i]).append("\n");
                }
            }
            return builder.toString();
        } catch (Exception e) {
            e.printStackTrace();
            RIAnalyticsDebug.log("Error in formatting string " + cachedData, "Error");
        }
        return "";
    }


    /**
     * Each entry is an encoded chunk that is decoded and split into lines. A chunk that fails to
     * decode is logged and skipped without stopping the rest.
     */
    public static String decodeCompletedWork(ArrayList<String> completedWork) {
        StringBuilder cacheReport = new StringBuilder();
        for (int i = 0; i < completedWork.size(); i++) {
            try {
                String[] splittedCacheData = (encoder.decode(completedWork.get(i))).split("\n");
                for (int j = 0; j < splittedCacheData.length; j++) {
                    if (splittedCacheData[j].length() > 1) {
                        cacheReport.append(splittedCacheData[j]).append("\n");
                        System.out.println("Completed Work.." + splittedCacheData[j]);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                RIAnalyticsDebug.log("Error in decoding data while setting completed work..." + completedWork.get(i), "RIAnalyticsAgent","Error");
            }
        }
        return cleanData(cacheReport.toString());
    }

    /**
     * Builds event id out of an event, based on its type,timestamp,offset correctly
     *
     * @param jsonObject json object of the event
     */
    public static String getEventId(JSONObject jsonObject) {
        // Builds eventName_sessionTimestamp_eventOffset. If any key is missing the id stays an
        // empty string, so all such events share one id.
        String id = "";
        try {
            String timeStamp = jsonObject.getString("sessionTimestamp");
            id = jsonObject.getString("eventName") + "_" + timeStamp + "_" + jsonObject.getString("eventOffset");
        } catch (Exception e) {
            e.printStackTrace();
            RIAnalyticsDebug.log("Error in getting Event ID for event for json " + jsonObject.toString(), "RIAnalyticsAgent","Error");
        }
        return id;
    }


    public static long getFirstSessionTime() {
        return firstSessionTime;
    }

    public static long getLastEventTime() {
        return lastEventTime;
    }

    /**
     * Chunks and Encode data by balancing the chunk size..
     *
     * @param dataToUpload raw data to chunkify
     * @param chunkSize    chunk size to be obeyed while chunking
     * @param maxChunks    max number of chunks
     * @return array of encoded chunks of data
     */
    public static String[] chunkify(String dataToUpload, long chunkSize, int maxChunks) {
        // Slots that are never reached stay null, and lines after the last slot fills are dropped
        // by the break below.
        String[] result = new String[maxChunks];
        int currentChunk = 0;
        String[] cacheEvent = dataToUpload.split("\n");
        StringBuilder builder = new StringBuilder();
        long startTime = System.currentTimeMillis();
        for (int i = 0; i < cacheEvent.length; i++) {
            if (currentChunk >= maxChunks)
                break;
            try {
                //ensuring length is >1, means there is some data starting with \n
                if (cacheEvent[i].length() > 1) {
                    builder.append(cacheEvent[i]).append("\n");
                }
                // The block is encoded at every tenth index and at the last line, overwriting the
                // current slot each time. A slot therefore holds a growing block and moves on only
                // once the encoded size reaches chunkSize. For example, with 25 lines and a large
                // chunkSize, slot 0 is rewritten at indexes 10, 20 and 24 and ends with all 25
                // lines. A chunk can exceed chunkSize by the lines added since the previous check.
                if ((i > 0 && i % 10 == 0) || i == cacheEvent.length - 1) {
                    String compressedBlock = encoder.encode(builder.toString());
                    long compressedLength = compressedBlock.getBytes().length;
                    result[currentChunk] = compressedBlock;
                    if (compressedLength >= chunkSize) {
                        currentChunk++;
                        builder = new StringBuilder();
                    }
                }

            } catch (Exception e) {
                // On an encoding error the error is reported and the loop continues; the slot
                // keeps its last encoded value, and the builder keeps its lines for the next
                // check.
                FlurryAgent.onError("Error in encoding data for bucket", cacheEvent[i], e);
                e.printStackTrace();
            }
        }
        RIAnalyticsDebug.log("Took " + (System.currentTimeMillis() - startTime) + " ms, to chunkify data..compression time: 0", "ExecutorUploader");
        return result;
    }

    /**
     * Releases Resources held by sdk
     */
    public static void shutdown() {
        // Cleared first, so tasks already queued exit when they check isInitialized instead of
        // touching state being torn down; shutdownNow also interrupts running tasks.
        initialized = false;
        if (updateExecutor != null)
            updateExecutor.shutdownNow();
        updateExecutor = null;

        if (cacheExecutor != null)
            cacheExecutor.shutdownNow();
        cacheExecutor = null;

        if (uploadedExecutor != null)
            uploadedExecutor.shutdownNow();
        uploadedExecutor = null;

        RIAnalyticsDebug.disable();
    }

    public static boolean restoreCache() {
        boolean isCacheCorrupt = false;
        // Both files are created empty if missing, so the reads below have something to read.
        if (!RIAnalyticsHelper.fileExists("analyticsReport_cached"))
            RIAnalyticsHelper.writeFile("analyticsReport_cached","");
        if (!RIAnalyticsHelper.fileExists("analyticsReport_uploaded")) {
            RIAnalyticsHelper.writeFile("analyticsReport_uploaded","");
        }
        try {
            // The order matters. Uploaded events are first removed from memory synchronously, then
            // the uploaded report is emptied, and then the trimmed cache is rewritten. The file
            // ends up holding only events not yet confirmed as uploaded.
            cachedData = RIAnalyticsHelper.readFile("analyticsReport_cached");
            String completedUploadReport = RIAnalyticsHelper.readFile("analyticsReport_uploaded");

            //remove this processed data of uploadedReport from main cache-file file doing this
            removeFromCache(completedUploadReport, true);
            RIAnalyticsHelper.writeFile("analyticsReport_uploaded","");
            //All Good till here now, re-set last cache
            RIAnalyticsHelper.writeFile("analyticsReport_cached",cachedData);
        } catch (OutOfMemoryError e) {
            // Out of memory marks the cache corrupt: no upload is started and false is returned,
            // so initialize leaves the agent uninitialized. Other exceptions are only printed, and
            // the method still returns true.
            AnalyticsManager.logEvent("ri_analytics_oom", new DictionaryKeyValue(), false);
            e.printStackTrace();
            isCacheCorrupt = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            //If cache is highly corrupt, then should not sync it at all
            if (!isCacheCorrupt && cachedData.length() > 1)
                uploadModule.uploadAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return !isCacheCorrupt;
    }


    public static void logEvent(String eventName, Map<String, String> parameters, String eventOffset) {
        // An uninitialized agent or a null name drops the event. Null parameters are replaced by a
        // marker map instead.
        if (!initialized) {
            //if not initialised, wont log any event
            RIAnalyticsDebug.log("Agent not initialized, unable to log event", "RIAnalyticsAgent");
            return;
        }
        if (eventName == null) {
            RIAnalyticsDebug.log("Event Name is null, unable to log event", "RIAnalyticsAgent");
            return;
        }
        if (parameters == null) {
            parameters = new HashMap<>();
            parameters.put("params", "passed null");
            RIAnalyticsDebug.log("parameters passed to log event were null", "RIAnalyticsAgent");
        }
        try {
            // The counter is incremented before the event is built and saved right after, so each
            // event gets the next number.
            RIEventJSON riEventJSON = new RIEventJSON(++eventCounter, eventName, parameters);
            RIAnalyticsHelper.savePreference("EVENT_COUNTER", eventCounter + "");
            //setting offset,if value is not null
            if (eventOffset != null)
                riEventJSON.getJSON().put("eventOffset", eventOffset);
            JSONObject eventJSON = riEventJSON.getJSON();
            // cacheEvent only queues work, so the logged time covers queueing, not the file write.
            RIAnalyticsDebug.log("Log Event Scheduled[took " + cacheEvent(eventJSON.toString()) + " ms]" + eventJSON,"RIAnalyticsAgent");
        } catch (Exception e) {
            FlurryAgent.onError("RIAnalyticsAgent", "Error logging RI event: " + eventName, e);
            e.printStackTrace();
        }
    }

    public static void refreshLastEventTime() {
        updateLastEventTime();
    }

    /**
     * marks events as uploaded for each event, and removes those events from events present in cache
     *
     * @param uploadedData event data  uploaded
     */
    public static void markUploaded(final String uploadedData, boolean options) {
        // Ids are recorded before removal is queued, so getDataToUpload excludes these events even
        // while removal is still pending on updateExecutor. A line that does not parse is skipped.
        try {
            String[] cachedData = cleanData(uploadedData).split("\n");
            for (int i = 0; i < cachedData.length; i++) {
                try {
                    JSONObject jsonObject = new JSONObject(cachedData[i]);
                    uploadedEvents.add(getEventId(jsonObject));
                } catch (Exception e) {
                    RIAnalyticsDebug.log("Error Parsing uploaded JSON for event : " + cachedData[i]);
                    e.printStackTrace();
                }
            }
            removeFromCache(uploadedData, false);
            // options is passed as completedUpload: true writes the report on uploadedExecutor,
            // and false writes it on the calling thread.
            saveUploadedReport(uploadedData, options);
        } catch (Exception e) {
            FlurryAgent.onError("Error in writing uploaded data..",uploadedData,e);
            e.printStackTrace();
        }
    }

    public static void uploadCachedData(){
        if(!initialized)
            return;
        try {
            // Requires initialization; an upload is queued only when the cache holds more than one
            // character.
            if (cachedData.length() > 1)
                uploadModule.uploadAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Remove events from local cache if present
     * @param data data to remove from cache in json format
     * @param sync should sync or be asynchronous
     */
    public static void removeFromCache(final String data,boolean sync) {
        // Each line is re-serialized with JSONObject.toString to match the form stored by
        // cacheEvent, and every occurrence is replaced with an empty string. cleanData then
        // removes the blank lines left behind. Lines that do not parse are skipped.
        Runnable removeEventFromCacheRunnable = new Runnable() {
            @Override
            public void run() {
                String[] elementToRemoveFromCache = cleanData(data).split("\n");
                for (int i = 0; i < elementToRemoveFromCache.length; i++) {
                    try {
                        JSONObject jsonObject = new JSONObject(elementToRemoveFromCache[i]);
                        elementToRemoveFromCache[i] = jsonObject.toString();
                        //remove data from cache after upload success

                        setCachedData(getCachedData().replace(elementToRemoveFromCache[i], ""));
                    } catch (Exception e) {
                        RIAnalyticsDebug.log("Error Parsing JSON : " + elementToRemoveFromCache[i]);
                        e.printStackTrace();
                    }
                }
                setCachedData(cleanData(getCachedData()));
            }
        };
        // restoreCache runs this inline. markUploaded queues it on updateExecutor, so it is
        // ordered with cacheEvent's in-memory appends.
        if (sync)
            removeEventFromCacheRunnable.run();
        else
            updateExecutor.execute(removeEventFromCacheRunnable);
    }

    public static void saveCompletedWork(ArrayList<String> completedWork){
        // Decoded events of finished work are appended to the uploaded report, so the next
        // restoreCache removes them from the cache file.
        RIAnalyticsHelper.writeToFile("analyticsReport_uploaded", decodeCompletedWork(completedWork), true);
    }


    public static void updateLastEventTime() {
        lastEventTime = System.currentTimeMillis();
    }

    /**
     * Cache Event Asynchronously in 2 independent single thread executors, one for writing to file, and the other for maintaining bucket for upload
     *
     * @param eventToCache single event to store in cache
     */
    public static long cacheEvent(String eventToCache) {
        // escape line breaks inside the event
        final String escaped = eventToCache.replace("\n", "\\\n");
        final long updateTime = System.currentTimeMillis();
        // The file append and the in-memory append run on separate executors, so the two stores
        // are updated independently. Both re-check isInitialized when they run, so events queued
        // before shutdown are dropped.
        cacheExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (!isInitialized())
                    return;
                long executorUpdateCacheTime = System.currentTimeMillis();
                try {
                    RIAnalyticsHelper.writeToFile("analyticsReport_cached", escaped + "\n", true);
                } catch (Exception e) {
                    FlurryAgent.onError("Error in writing event to cache file...", eventToCache, e);
                    e.printStackTrace();
                }
                RIAnalyticsDebug.log("Cached Event in [" + (System.currentTimeMillis() - executorUpdateCacheTime) + " ms]" + eventToCache, "RIAnalyticsAgent_TIME");
            }
        });
        updateExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isInitialized())
                        return;
                    setCachedData(getCachedData() + escaped + "\n");
                    setCachedData(cleanData( getCachedData()));
                } catch (Exception e) {
                    FlurryAgent.onError("Error in updating cache bucket..", eventToCache, e);
                    RIAnalyticsDebug.log("Error updating cache bucket..", "RIAnalyticsAgent");
                }
            }
        });
        // Only the time spent queueing the two tasks is returned.
        return System.currentTimeMillis() - updateTime;
    }


    /**
     * Save report of data uploaded including raw items
     *
     * @param data            event data uploaded
     * @param completedUpload true if upload can be executed in an async manner
     */
    public static void saveUploadedReport(@NonNull final String data, boolean completedUpload) {
        Runnable saveUploadedReport = new Runnable() {
            @Override
            public void run() {
                try {
                    long currentTime = System.currentTimeMillis();
                    RIAnalyticsHelper.writeToFile("analyticsReport_uploaded", cleanData(data), true);
                    RIAnalyticsDebug.log("Uploaded Report Saved..in " + (System.currentTimeMillis() - currentTime) + " ms", "RIAnalyticsAgent");
                } catch (Exception e) {
                    FlurryAgent.onError("Event in writing in uploaded file..", data, e);
                    RIAnalyticsDebug.log("Error in writing in uploaded file..", "RIAnalyticsAgent", "Error");
                }
            }
        };
        // true hands the write to uploadedExecutor; false runs it on the caller's thread, which is
        // what the executor upload path does.
        if (completedUpload) {
            uploadedExecutor.execute(saveUploadedReport);
        } else {
            saveUploadedReport.run();
        }
    }

}
