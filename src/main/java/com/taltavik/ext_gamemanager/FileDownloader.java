/*
 * Fetches one file by splitting it into byte ranges, each handled by a DownloadPart on its own
 * thread and written to a file named after the target with ".tmp" and the part index. downloadFile
 * blocks the calling thread and polls the part states once a second. When all parts are done it
 * joins them into the target in order and deletes them; on failure or cancellation it returns
 * false. Foreground downloads also start a polling thread that reports progress, and on Android it
 * drives AndroidProgressDialogBox. The flag progressDialogShowing is static, so only one
 * downloader at a time shows progress.
 */
package com.taltavik.ext_gamemanager;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.riextensions.analytics.AnalyticsManager;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidProgressDialogBox;
import com.taltavik.riextensions.utilities.ArrayList;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;
import com.taltavik.platform.PlatformService;

public class FileDownloader
{
    /**
     * Overwritten by downloadFile when parts would be too small, so a reused downloader keeps the
     * smaller count.
     */
    public int partCount = 1;
    public ArrayList<DownloadPart> parts;
    /**
     * Shared by every downloader: set when a progress poller starts and cleared by hideProgress,
     * it keeps a second dialog from being opened over the first.
     */
    public static boolean progressDialogShowing = false;
    /** Cleared by AssetsBundleManager on reset. */
    public static boolean stopped = false;
    /** AssetsBundleManager gives foreground downloads 3. */
    public int priority;
    /**
     * Cleared to cancel: the waiting download then gives up as if a part had failed. It is cleared
     * too when the download ends, failed or done, and that ends the progress polling.
     */
    public boolean active = true;

    public FileDownloader(int partCount)
    {
        // The requested count is passed to GameManagerUtility.clamp with the bounds 1 and 10.
        this.partCount = (int) GameManagerUtility.clamp(1.0f, 10.0f, partCount);

    }

    public boolean downloadFile(final String bundleName, final String url, final FileHandle file, final long contentLength, final boolean downloadingAdditionalContent)
    {

        try
        {
            // Parts are kept to at least 500,000 bytes where possible. E.g. 1,200,000 bytes over 4
            // parts gives 300,000 each, so partCount becomes 1,200,000 / 500,000 = 2; a
            // 300,000-byte file gives 0, which becomes 1.
            if ((contentLength / partCount) < 500* 1000)
            {
                //  500 kb  for each part
                if ((partCount = (int) (contentLength / (500* 1000))) == 0)
                {
                    partCount = 1;
                }
            }

            long chunk = contentLength / partCount;

            parts = new ArrayList<DownloadPart>();

            for (int i = 0; i < partCount; i++)
            {
                long start = i * chunk;
                // The last part takes the remainder left by integer division, e.g. 1,000,001 bytes
                // in 2 parts gives 0-499,999 and 500,000-1,000,000.
                long end = (i == partCount - 1) ? contentLength - 1 : start + chunk - 1;

                // Part file names depend only on the target path and index, so a later call with
                // the same split finds the files left by a failed attempt and resumes them.
                DownloadPart part = new DownloadPart(url, Gdx.files.local(file.path() + ".tmp" + i), start, end);
                parts.add(part);
            }

            showProgress(bundleName, downloadingAdditionalContent, parts, contentLength);

            for (int i = 0; i < partCount; i++)
            {
                final DownloadPart p = parts.get(i);

                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            p.download();
                        }
                        catch (Exception pEx)
                        {
                            pEx.printStackTrace();
                            // A part whose download() throws is marked failed so the polling loop
                            // below stops waiting for it.
                            p.state = 3;
                        }
                    }
                }).start();
            }

            while (true)
            {
                boolean failed = false;
                boolean completed = true;

                for (int i = 0; i < partCount; i++)
                {
                    int state = parts.get(i).state;

                    // Any part in state 3 or 4 fails the whole download at once; a part in any
                    // state other than 2 keeps the loop waiting.
                    if (state == 4
                            || state == 3)
                    {
                        failed = true;
                        break;
                    }

                    else if (state != 2)
                    {
                        completed = false;
                    }
                }
                // Clearing active from outside ends the wait here within about a second. Part
                // files are left on disk for a later resume.
                if (failed || !active)
                {
                    active = false;
                    hideProgress(downloadingAdditionalContent);


                    return false;
                }

                if (completed)
                {
                    PlatformService.sleepThread(2000);

                    // join the part files into the target file
                    for (int i = 0; i < partCount; i++)
                    {
                        DownloadPart p = parts.get(i);

                        // Part 0 overwrites the target and later parts append, in index order, so
                        // bytes keep their range order. p.file.delete() is then called on each part
                        // file.
                        if (i == 0) file.write(p.file.read(), false);
                        else
                        {
                            file.write(p.file.read(), true);
                        }

                        p.file.delete();
                    }

                    active = false;
                    hideProgress(downloadingAdditionalContent);

                    System.out.println("File successfully downloaded: " + url);

                    return true;
                }

                PlatformService.sleepThread(1000);
            }
        }
        catch (Exception pEx)
        {
            pEx.printStackTrace();
            return false;
        }
    }

    public final void trackDownloadShown(String bundleName, boolean downloadingAdditionalContent, boolean foregroundToBackGround)
    {
        DictionaryKeyValue params = new DictionaryKeyValue();
        params.put("isForegroundToBackground", foregroundToBackGround);
        params.put("bundle", bundleName);
        params.put("isBackground", downloadingAdditionalContent);
        AnalyticsManager.logEvent("downloadShown", params, false);
    }

    /**
     * Background downloads never showed a dialog, so there is nothing to hide and the shared flag
     * is left alone.
     */
    public void hideProgress(boolean downloadingAdditionalContent)
    {
        if (downloadingAdditionalContent) return;

        progressDialogShowing = false;

        if (Gdx.app.getType() == Application.ApplicationType.Android)
        {
            System.out.println("Hiding progress bar");

            Utility.runOnMainThread(new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    AndroidProgressDialogBox.hideProgress();
                }
            }));

        }
    }

    /**
     * Same as showProgress, but reads the parts field and logs the event as a move from background
     * to foreground. Returns without effect while another dialog is showing or before downloadFile
     * has built the parts.
     */
    public void updateProgress(String bundleName, boolean downloadingAdditionalContent)
    {
        if (downloadingAdditionalContent) return;
        if (parts == null || parts.size() == 0) return;
        if (progressDialogShowing) return;
        int totalProgress = 0;

        for (int i = 0; i < partCount; i++)
        {
            // Each part's share is rounded down before summing, e.g. 3 parts at 50% give 16 + 16 +
            // 16 = 48; this is why 99 rather than 100 is taken as finished.
            totalProgress += (parts.get(i).progress / partCount);

        }

        if (totalProgress >= 99) return;

        trackDownloadShown(bundleName, downloadingAdditionalContent,true);
        progressDialogShowing = true;

        try
        {
            if (Gdx.app.getType() == Application.ApplicationType.Desktop)
            {
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {

                        try
                        {
                            int totalProgress = 0;


                            while (true)
                            {
                                totalProgress = 0;
                                for (int i = 0; i < partCount; i++)
                                {
                                    totalProgress += (parts.get(i).progress / partCount);

                                }

                                // The poller ends at 99% or once the download is no longer active.
                                if (totalProgress >= 99 || !active) return;

                                PlatformService.sleepThread(1000);
                            }

                        }
                        catch (Exception pEx)
                        {
                            pEx.printStackTrace();
                        }
                    }
                }).start();
            }
            else if (Gdx.app.getType() == Application.ApplicationType.Android)
            {
                AndroidProgressDialogBox.showProgress();
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {

                        try
                        {

                            int totalProgress = 0;


                            while (true)
                            {
                                totalProgress = 0;
                                int i;
                                for (i = 0; i < partCount; i++)
                                {
                                    totalProgress += (parts.get(i).progress / partCount);

                                }

                                // The total is copied to a final local so the main-thread runnable
                                // can read it.
                                final int x = totalProgress;
                                Utility.runOnMainThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        AndroidProgressDialogBox.getInstance().setProgress(x);

                                    }
                                });
                                Debug.log("Setting progress of AAndroid progress dialog "+totalProgress);

                                if (totalProgress >= 99 || !active)
                                {
                                    return;
                                }
                                PlatformService.sleepThread(1000);
                            }

                        }
                        catch (Exception pEx)
                        {
                            pEx.printStackTrace();
                        }
                    }
                }).start();
            }
        }
        catch (Exception pEx)
        {
            pEx.printStackTrace();
        }
    }

    /**
     * Called by downloadFile before the part threads start, so progress is normally 0 and the
     * check against 99 passes. The parts parameter hides the field of the same name; downloadFile
     * passes that field.
     */
    public final void showProgress(String bundleName, boolean downloadingAdditionalContent, ArrayList<DownloadPart> parts, final long contentLength)
    {
        if (downloadingAdditionalContent) return;
        if (progressDialogShowing) return;

        int totalProgress = 0;

        for (int i = 0; i < partCount; i++)
        {
            totalProgress += (parts.get(i).progress / partCount);

        }


        if (totalProgress >= 99) return;

        // Logged with foregroundToBackGround false, unlike updateProgress, so the two entry points
        // can be told apart in analytics.
        trackDownloadShown(bundleName, downloadingAdditionalContent,false);
        progressDialogShowing = true;

        try
        {
            if (Gdx.app.getType() == Application.ApplicationType.Desktop)
            {
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {

                        try
                        {
                            int totalProgress = 0;


                            while (true)
                            {
                                totalProgress = 0;
                                for (int i = 0; i < partCount; i++)
                                {
                                    totalProgress += (parts.get(i).progress / partCount);

                                }

                                if (totalProgress >= 99 || !active) return;

                                PlatformService.sleepThread(1000);
                            }

                        }
                        catch (Exception pEx)
                        {
                            pEx.printStackTrace();
                        }
                    }
                }).start();
            }
            else if (Gdx.app.getType() == Application.ApplicationType.Android)
            {
                AndroidProgressDialogBox.showProgress();

                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {

                        try
                        {
                            int totalProgress = 0;


                            while (true)
                            {
                                totalProgress = 0;
                                int i;
                                for (i = 0; i < partCount; i++)
                                {
                                    totalProgress += (parts.get(i).progress / partCount);

                                }

                                final int x = totalProgress;

                                Utility.runOnMainThread(new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                        AndroidProgressDialogBox.getInstance().setProgress(x);

                                    }
                                });

                                System.out.println("Setting progress of AAndroid progress dialog "+totalProgress);

                                // The last value sent to the dialog may be below 100, since
                                // polling ends as soon as 99 is reached; hideProgress closes the
                                // dialog.
                                if (totalProgress >= 99 || !active)
                                {
                                    return;
                                }
                                PlatformService.sleepThread(1000);
                            }

                        }
                        catch (Exception pEx)
                        {
                            pEx.printStackTrace();
                        }
                    }
                }).start();
            }
        }
        catch (Exception pEx)
        {
            pEx.printStackTrace();
        }


    }

    /**
     * Blocks until the download finishes, fails or is cancelled, so it should not be called on the
     * render thread.
     */
    public boolean download(String bundleName, String url, FileHandle file, long contentLength, boolean inBackground)
    {
        return downloadFile(bundleName, url, file, contentLength, inBackground);
    }

    public void setActive(boolean active)
    {
        this.active = active;
    }

    /**
     * A background download brought to the foreground shows its progress from here on.
     */
    public void setInBackground(String bundleName, boolean inBackground)
    {
        updateProgress(bundleName, inBackground);
    }
}
