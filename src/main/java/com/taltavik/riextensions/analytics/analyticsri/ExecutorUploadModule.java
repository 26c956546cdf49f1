/*
 * Uploads pending analytics events on a background thread, combining one direct POST with
 * WorkManager jobs as a fallback. uploadAsync queues uploadPendingData on a single-thread
 * executor. That method pulls unsent events from RIAnalyticsAgent and encodes the first chunk. It
 * then either defers the upload as reliable work, when the time threshold has not passed and the
 * chunk is small, or schedules backup work and posts the chunk; on an "ok" reply it cancels the
 * backup and marks the events uploaded. lastUploadTime, persisted as a preference, is the time
 * base for the threshold check.
 */
package com.taltavik.riextensions.analytics.analyticsri;

import com.taltavik.riextensions.analytics.analyticsri.workmanagerutils.WorkManagerHelper;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class ExecutorUploadModule implements RIAnalyticsUploadModuleAbstract {

    /**
     * Single thread, so uploads queued by uploadAsync run one at a time in submission order.
     */
    public final ExecutorService executor;
    /**
     * Epoch millis of the last upload that passed the threshold check. It is restored from
     * preferences, where the default "0" makes the first check treat the threshold as long passed.
     */
    public long lastUploadTime;

    public ExecutorUploadModule() {
        executor = Executors.newSingleThreadExecutor();
        lastUploadTime = Long.parseLong(RIAnalyticsHelper.getPreference("lastUploadTimeForAnalytics", "0"));
    }

    public String getUploadUrl(){
        return AppInitializeConfig.getInstance().getAnalyticsUrl();
    }

    public final void markUploadTime(){
        // Persisted so the threshold window survives restarts; the constructor reads the same key
        // back.
        lastUploadTime = System.currentTimeMillis();
        RIAnalyticsHelper.savePreference("lastUploadTimeForAnalytics",""+ lastUploadTime);
    }

    @Override
    public void uploadAsync(){
        executor.submit(new Runnable() {
            @Override
            public void run() {
                // Errors are caught here because an exception thrown inside a submitted task is
                // otherwise held in its Future and never seen.
                try {
                    triggerUpload(ExecutorUploadModule.this);
                } catch (Exception e) {
                    RIAnalyticsDebug.log("Exception in sending Analytics Report.." + e.getCause(), "ExecutorUploader", "Error");
                }

            }
        });
    }

    public static void triggerUpload(ExecutorUploadModule uploadModule){
        uploadModule.uploadPendingData();
    }

    @Override
    public void onDataUploaded(String uploadedData,boolean sync){
       // Hands the decoded events to the agent, which records their ids, removes them from the
       // in-memory cache and writes the uploaded report; sync=false makes that report write run on
       // the calling thread.
       RIAnalyticsAgent.markUploaded(uploadedData,sync);
    }

    public final void scheduleChunks(String dataToUpload, String initialDataToUpload, long start, long delayGap, String params, String... tags) {
        // The 9728-byte budget covers params plus event data, so larger params leave less room for
        // events; if the params alone reach it, nothing is scheduled.
        int maximumAllowedDataSizeExcludingParams = 9728 - params.getBytes().length;
        if(maximumAllowedDataSizeExcludingParams<=0)
            return;

        // Only the first chunk's size is checked. When it is over budget, the full initial data is
        // re-chunked at the budget size, up to the configured maximum job count, and chunk k runs
        // at start + k*delayGap; for example, start 30 and gap 10 give 30, 40 and 50 for three
        // chunks.
        if(dataToUpload.getBytes().length>maximumAllowedDataSizeExcludingParams){
            String[] dataToUploadInChunks = RIAnalyticsAgent.chunkify(initialDataToUpload, maximumAllowedDataSizeExcludingParams, AppInitializeConfig.getInstance().getMaxWorkManagerJobs());
            for (int k = 0; k < dataToUploadInChunks.length; k++) {
                long workerExecutionTime = start + (k * delayGap);
                WorkManagerHelper.scheduleWork(dataToUploadInChunks[k], params, workerExecutionTime, getUploadUrl(), tags);
            }
        }else{
            //can schedule directly..
            WorkManagerHelper.scheduleWork(dataToUpload, params, start, getUploadUrl(), tags);
        }
    }

    public final synchronized void uploadPendingData(){
        long startTime = System.currentTimeMillis();
        RIAnalyticsDebug.log("Received upload request..." +startTime, "ExecutorUploader");
        // Start delay and gap are passed unchanged to scheduleChunks.
        int workerStartTime = AppInitializeConfig.getInstance().getWorkManagerDelay();
        int workerDelayGap = AppInitializeConfig.getInstance().getWorkManagerGap();
        long threshold = AppInitializeConfig.getInstance().getUploadTimeThreshold();
        // Seconds since the last marked upload. A negative value, from the clock moving backwards,
        // is set to the threshold, so the remaining wait becomes zero.
        long timeDiff = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis()-lastUploadTime);
        if(timeDiff<0) timeDiff = threshold;

        String dataToUpload = RIAnalyticsAgent.getDataToUpload();
        if(dataToUpload.length() ==0){
            RIAnalyticsDebug.log("Nothing to upload...returning", "ExecutorUploader");
            return;
        }

        // With maxChunks 1 only the first chunk is kept; events beyond it stay cached for a later
        // run.
        String[] dataToUploadInChunks = RIAnalyticsAgent.chunkify(dataToUpload, AppInitializeConfig.getInstance().getChunkSizeInBytes(), 1);
        DictionaryKeyValue params = RIAnalyticsHelper.getDefaultParams();
        String postDataStr = RIAnalyticsHelper.toPostData(params);

        // A null first chunk means chunkify stored nothing in that slot, for example when encoding
        // failed.
        if(dataToUploadInChunks[0]==null){
            RIAnalyticsDebug.log("No Data to upload...", "ExecutorUploader");
            return;
        }
        try {
            // Both tags are cleared first, so each run replaces the work scheduled by earlier runs
            // instead of adding to it.
            WorkManagerHelper.cancelWorkByTag("ri_analytics_reliable");
            WorkManagerHelper.cancelWorkByTag("ri_analytics");

            //If Data To Upload is less than chunkSize, means not enough conditions were available to extract a chunk
            //So wait till we reach the threshold(staying in threshold will just delay execution of work manager requests [ which we want to]..
            long remainingThreshold = threshold - timeDiff;
            // Deferral case: for example, a threshold of 300 with 120 s elapsed and a delay of 60
            // gives 180 remaining and work at 240. Here the upload time is not marked and no
            // direct POST is made.
            if(remainingThreshold>0 && dataToUploadInChunks[0].getBytes().length<AppInitializeConfig.getInstance().getChunkSizeInBytes()){
                long workerExecutionTime = remainingThreshold + AppInitializeConfig.getInstance().getFailedUploadAutoScheduleDelay();
                RIAnalyticsDebug.log("Scheduling auto remaining data dump after " +workerExecutionTime + "s, dataToUpload is :" + dataToUploadInChunks[0],"RIAnalyticsAgent");
                scheduleChunks(dataToUploadInChunks[0], dataToUpload, workerExecutionTime, workerDelayGap, postDataStr,
                        "ri_analytics_reliable", "ri_analytics");
                RIAnalyticsDebug.log("Can Schedule Actual Upload after " + remainingThreshold + "s, dataToUpload is :" + dataToUploadInChunks[0],"RIAnalyticsAgent");
                return;
            }
            try {
                //All good, just schedule work = threshold is passed or data to upload is enough
                scheduleChunks(dataToUploadInChunks[0], dataToUpload, workerStartTime, workerDelayGap, postDataStr, "ri_analytics");
            } catch (Exception e) {
                RIAnalyticsDebug.log("Exception in scheduling workers...", "ExecutorUploader","Error");
                e.printStackTrace();
            }

            //Setting initial bucket time
            markUploadTime();

            RIAnalyticsDebug.log("Uploading :-" + dataToUploadInChunks[0].getBytes().length + " Bytes Starting at " + System.currentTimeMillis(), "ExecutorUploader");

            String encData = dataToUploadInChunks[0];
            // The request reuses the default params from scheduling, adds the encoded chunk and
            // request metadata, and is then re-encoded as post data.
            params.put("data", encData);
            params.put("requestSource", "executor");
            params.put("requestTime", ""+System.currentTimeMillis());
            params.put("scheduleTime", ""+System.currentTimeMillis());
            params.put("simplifiedJSONResponse", "true");
            postDataStr = RIAnalyticsHelper.toPostData(params);

            String responseString = RIAnalyticsHelper.sendRequest(getUploadUrl(), AppInitializeConfig.getInstance().getResponseConnectionTimeout(), AppInitializeConfig.getInstance().getResponseConnectionTimeout(), postDataStr, "POST");
            RIAnalyticsDebug.log("Received Response:-" + responseString, "ExecutorUploader");
            // A null response leaves the backup work in place to deliver the data.
            if (responseString != null) {
                //saved...mark it,
                try {
                    JSONObject json = new JSONObject(responseString);
                    // Only a JSON reply whose response is "ok" counts as success. Anything else,
                    // including unparsable text, leaves the events cached and the backup work
                    // pending.
                    if (json.has("response") && json.getString("response").equals("ok")) {
                        //All Work Is Successful..
                        WorkManagerHelper.cancelWorkByTag("ri_analytics");
                        // The chunk is decoded back into newline-separated JSON so markUploaded
                        // can read event ids from it.
                        onDataUploaded(RIAnalyticsAgent.encoder.decode(dataToUploadInChunks[0]), false);
                    }
                } catch (Exception e) {
                    RIAnalyticsDebug.log("Response not valid");
                    e.printStackTrace();
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            RIAnalyticsDebug.log("Exception in Uploading Data...", "ExecutorUploader","Error");
        }
        RIAnalyticsDebug.log("Finished upload request..." + startTime, "ExecutorUploader");
    }

}
