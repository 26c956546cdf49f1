package com.taltavik.riextensions.admanager.promoanims;

import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

import org.json.JSONArray;

/**
 * One named placement. PromoAnimationManager sets isReady once its files exist on disk.
 */
public class PromoSpot
{
    public String spotId;
    public int positionX, positionY;
    public String fileId;
    public DictionaryKeyValue echoExtensions;
    public File[] files;
    public int adWidth, adHeight;
    public String promoUrl = null;

    public AdType adType;
    public boolean isReady = false;

    /**
     * adType stays null until loadSpots sets it. isReady starts false.
     */
    public PromoSpot(String spotId, int positionX, int positionY)
    {
        this.spotId = spotId;
        this.positionX = positionX;
        this.positionY = positionY;
        fileId = "promoAnim";
        echoExtensions = new DictionaryKeyValue();
        AdType type = AdType.TRANSPARENT_WEB_VIEW;
    }
    public final void log(String logText)
    {
        Debug.log("<<Promo Spot>> " + logText);
    }

    /**
     * Returns true only when every URL has a file on disk. Any exception returns false.
     */
    public boolean initializeFiles(JSONArray urls, String type, DictionaryKeyValue hashMap)
    {
        Debug.log("PromoSpot >> initalizeFiles");
        try
        {
            String dir = (PromoAnimationManager.promoDirectory != null) ? PromoAnimationManager.promoDirectory : PromoAnimationManager.getDirectory("promoAnim");
            File parentDir = new File(dir);
            File    fileDir = new File(parentDir,fileId);
            files = new File[urls.length()];
            for(int i = 0; i< urls.length(); i++)
            {
                String urlString    = urls.getString(i);
                // The last path segment, so ".../x/anim.js" gives "anim.js".
                String fileName     = urlString.substring(urlString.lastIndexOf('/')+1);
                String filePath     = dir + "/" + fileName;
                // Echo-mapped files are always fetched again by POST with the spot id, with no
                // cache check.
                if(hashMap.get(fileName) != null)
                {
                    //  Download extension with name and character id
                    String[] extensionAndName   = fileName.split("\\.");
                    // The part after the first dot is replaced by the mapped value. "anim.js"
                    // mapped to "7" becomes "anim.7", saved as "menu_anim.7" for spot "menu".
                    String fileNewName          = fileName.replace(extensionAndName[1],"" + hashMap.get(fileName));
                    filePath                    = dir + "/" + spotId + "_" + fileNewName;
                    File encryptedFile = null;
                    String returnValue = Utility.sendServerRequestText(urlString,Utility.buildUrlEncodedParams(Utility.buildPostParams(true)) + "&spotID=" + spotId,"POST");
                    encryptedFile = new File(filePath);
                    if(!encryptedFile.getParentFile().isDirectory()) encryptedFile.getParentFile().mkdirs();
                    // Only a response is written (FileWriter creates the file): a null one keeps an
                    // earlier download, or leaves no file and the check below fails.
                    if(returnValue != null)
                    {
                        FileWriter w = null;
                        BufferedWriter writer = null;
                        try
                        {
                            w = new FileWriter(encryptedFile);
                            writer = new BufferedWriter(w);
                            writer.write(returnValue);
                            writer.close();
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                            try
                            {
                                encryptedFile.delete();
                                if(w != null) w.close();
                                if(writer != null) writer.close();
                            }
                            catch (Exception e1)
                            {
                                e.printStackTrace();
                            }
                        }
                    }
                    files[i] = encryptedFile;
                }
                else
                {
                    //  Download extension directly.
                    files[i] = new File(filePath);
                    // An existing file is reused, so a changed file behind the same URL is not
                    // fetched again until clearPromoFiles runs.
                    if(!files[i].exists())
                    {
                        // URLs beginning with "assets/" are copied from the app's bundled assets
                        // instead of downloaded.
                        if(urlString.startsWith("assets/"))
                        {
                            if(!Utility.copyFileFromAssets2(urlString, filePath)){log("Failed to copy file " + urlString);return false;}
                        }
                        else if(!Utility.downloadFileFromServer2(urlString, filePath)){log("Failed to download file " + urlString);return false;}
                    }
                }

            }
            boolean canLoad = true;
            for(int k = 0; k< files.length; k++)
            {
                if(!files[k].exists()) canLoad = false;
            }
            return canLoad;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return false;
    }
    public String toString()
    {
        return "PromoSpot{" +
                "spotID='" + spotId + '\'' +
                ", positionX=" + positionX +
                ", positionY=" + positionY +
                '}';
    }

    public enum AdType
{
    TRANSPARENT_WEB_VIEW,
    SCROLLABLE
}
}
