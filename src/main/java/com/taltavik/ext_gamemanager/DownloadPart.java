/*
 * Downloads one inclusive byte range of a URL into its own part file, so that several parts can be
 * fetched in parallel and joined later. download() works out where to start, which resumes after
 * any bytes already in the part file. It then sends a ranged GET through
 * AssetsBundleManager.downloadQueue and returns without waiting. The response listener streams the
 * body into the file and updates progress and state, which the owning downloader polls from
 * another thread.
 */
package com.taltavik.ext_gamemanager;

import com.badlogic.gdx.Net;
import com.badlogic.gdx.files.FileHandle;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DownloadPart
{
    /**
     * Inclusive byte offsets into the whole resource; the last byte of the part is end, not end -
     * 1.
     */
    public long start, end;
    public FileHandle file;
    public String url;
    /**
     * Percent of the bytes requested in the current call, from 0 to about 100; a resumed part
     * counts only its remaining bytes, so it starts again from 0.
     */
    public int progress;

    // 1 = downloading,  2 = done,  3 = failed
    public int state;

    /**
     * Set when a part file already exists; together with the response status it chooses between
     * append and overwrite.
     */
    public boolean resuming = false;

    public DownloadPart(String url, FileHandle file, long start, long end)
    {
        this.url = url;
        this.file = file;
        this.start = start;
        this.end = end;
    }

    public void download()
    {
        System.out.println("DownloadPart->download:" + this.url + ", byte_range=" + start + "-" + end);

        state = 1;
        resuming = false;

        try
        {

            // When file.exists() holds, the request begins file.length() bytes after start and the later write appends.
            // Example: range 0-999,999 with file.length() = 300,000 requests 300,000-999,999.
            final long from = file.exists() ? start + file.length() : start;
            if (file.exists())
            {
                System.out.println("DownloadPart file detected: resuming..." + file.length());
                resuming = true;

                // A part file that already reaches end means the range was fetched earlier, so no
                // request is sent and the part is reported done at once.
                if (from >= end)
                {
                    progress = 100;
                    state = 2;

                    return;
                }
            }

            Net.HttpRequest req = new Net.HttpRequest("GET");

            // The range is inclusive on both ends, matching how start and end are set by the
            // caller.
            req.setHeader("Range", "Bytes=" + from + "-" + end);

            req.setUrl(url);

            req.setTimeOut(30 * 1000);


            AssetsBundleManager.downloadQueue.sendHttpRequest(req, new Net.HttpResponseListener()
            {


                @Override
                public void handleHttpResponse(Net.HttpResponse response)
                {
                    InputStream is = null;
                    OutputStream os = null;

                    try
                    {
                        int statusCode = response.getStatus().getStatusCode();
                        // 200 and 206 are the HTTP success codes for a full and a partial body;
                        // anything else ends the part as failed without touching the file.
                        if (statusCode != 200 && statusCode != 206)
                        {
                            // Handle bad status
                            System.out.print("Response Failed exception " + url);
                            state = 3;
                            return;
                        }

                        // write the response stream to the part file
                        final long length = end - from;
                        is = response.getResultAsStream();
                        // The flag set above and a partial (206) status decide append versus
                        // overwrite, so a resumed part keeps its earlier bytes.
                        os = file.write(resuming && statusCode == 206);

                        byte[] buffer = new byte[1024];
                        int read;
                        long total = 0;

                        while ((read = is.read(buffer, 0, buffer.length)) != -1)
                        {
                            os.write(buffer, 0, read);
                            total += read;
                            // Progress is the share of the requested span written so far, e.g.
                            // with length 700,000 and 350,000 bytes read, (350,000 / 700,000) *
                            // 100 gives 50.
                            final int progres = (int)((double)total/length* 100);

                            progress = progres;
                        }

                        is.close();
                        os.close();

                        state = 2;
                    }
                    catch (Throwable e)
                    {
                        // handle error
                        System.out.print("Response Failed exception " + url);

                        e.printStackTrace();
                        state = 3;
                    }
                    finally
                    {
                        if (is != null)
                        {
                            try
                            {
                                is.close();
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();

                            }
                        }
                        if (os != null)
                        {
                            try
                            {
                                os.close();
                            }
                            catch (IOException e)
                            {
                                e.printStackTrace();

                            }
                        }
                        // anything that did not complete counts as failed
                        if (state != 2) state = 3;

                    }
                }

                @Override
                public void failed(Throwable t)
                {
                    System.out.print("Response Failed Failed " + url);
                    t.printStackTrace();
                    state = 3;
                }

                @Override
                public void cancelled()
                {
                    // A cancelled request counts as failed, so the polling downloader stops
                    // instead of waiting for a part that will never finish.
                    state = 3;
                }

            });
        }
        catch (Exception pEx)
        {
            // Errors thrown while building or sending the request are only printed here, and state
            // keeps the value it was given above.
            pEx.printStackTrace();
        }
    }
}
