package com.taltavik.riextensions.admanager.promoanims;

import android.content.Context;

import com.taltavik.ext_gamemanager.ExtensionGDX;
import com.taltavik.ext_gamemanager.PromoAdEventListener;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.admanager.AdManager;
import com.taltavik.riextensions.pushmessage.PushMessageManager;
import com.taltavik.riextensions.ui.webView.implementations.PromoAdView;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Drives promo ads on fixed screen spots. All state is static. An instance exists only to act as
 * the listener for its own ad loads.
 */
public class PromoAnimationManager implements PromoAdEventListener
{
    public static float scaleX, scaleY;
    public static PromoAnimationManager instance;
    public static int spotIndex, previousIndex;
    public static PromoSpot currentSpot;
    public static PromoSpot[] spots;
    public static PromoAdEventListener listener;
    public static String promoDirectory;
    public static boolean isWaiting = true;

    public static void log(String s)
    {
        Debug.log("PromoAnimationManager.java >>> " + s);
    }

    public static String getDirectory(String directoryName)
    {
        return ((Context)(ExtensionManager.context)).getDir(directoryName,0).getPath();
    }

    public static PromoSpot findSpot(String spotId)
    {
        for(int i = 0; i< spots.length; i++)
        {
            if(spots[i].spotId.equals(spotId)) return spots[i];
        }
        return null;
    }
    /**
     * Rebuilds the ten fixed spots, then fills in each one whose id matches an entry's "name".
     * Entries with unknown names change nothing. A failing entry is skipped by the catch. A spot
     * whose files fail to load ends the whole method, so later entries stay not ready.
     */
    public static void loadSpots(JSONObject o) throws JSONException
    {
        JSONArray spotList =o.getJSONArray("spots");
        spots = new PromoSpot[]
                        {
                                new PromoSpot("menu",0,0),
                                new PromoSpot("level_select",0,0),
                                new PromoSpot("character_select",0,0),
                                new PromoSpot("level_loading",0,0),
                                new PromoSpot("level_pause",0,0),
                                new PromoSpot("level_complete",0,0),
                                new PromoSpot("level_over",0,0),
                                new PromoSpot("help",0,0),
                                new PromoSpot("credits",0,0),
                                new PromoSpot("gameplay",0,0)
                        };
        for(int i = 0; i< spotList.length(); i++)
        {
            try
            {
                JSONObject    spot        = spotList.getJSONObject(i);
                String        name        = spot.getString("name");
                String        promoUrl    = null;
                String        type        = null;
                DictionaryKeyValue echoData = new DictionaryKeyValue();

                if(spot.has("echoExtensions"))
                {
                    String echoList      = spot.getString("echoExtensions");
                    if(!echoList.equalsIgnoreCase("null"))
                    {
                        // Format is comma-separated "key:value" pairs, such as "a.js:3, b.js:7",
                        // which gives keys "a.js" and "b.js". Keys are matched against downloaded
                        // file names in PromoSpot.initializeFiles. A pair without ':' throws, and
                        // that entry is skipped.
                        String[] echoExtensionsArray;echoExtensionsArray=echoList.split(",");
                        for(String echoExtension : echoExtensionsArray)
                        {
                            String[] split=echoExtension.split(":");
                            echoData.put(split[0].trim(),split[1].trim());
                        }
                    }
                }

                if(spot.has("promo_url"))
                {
                    promoUrl    = spot.getString("promo_url");
                }
                if(spot.has("type"))
                {
                    type = spot.getString("type");
                }
                int adWidth     = 0;
                int adHeight    = 0;
                // "width,height", such as "320,50", gives 320 and 50. A missing, empty or "null"
                // value leaves both at 0.
                if(spot.has("adDimensions") && (!(spot.getString("adDimensions")).equalsIgnoreCase("") && !(spot.getString("adDimensions")).equalsIgnoreCase("null")))
                {
                    adWidth = Integer.parseInt((spot.getString("adDimensions")).split(",")[0]);
                    adHeight = Integer.parseInt((spot.getString("adDimensions")).split(",")[1]);
                }
                String fileId = "promoAnim";
                if(spot.has("file_id") && !spot.getString("file_id").equalsIgnoreCase("null"))
                {
                    fileId         = spot.getString("file_id");
                }

                JSONArray files;
                // A per-spot "files" list replaces the top-level one; it is not merged with it.
                if(spot.has("files"))
                {
                    files         = spot.getJSONArray("files");
                }
                else
                {
                    //  Load default files.
                    files         = o.getJSONArray("files");
                }
                // "position", "rotation" and "scale" are required, and a missing one skips the
                // entry. Rotation and scale are only logged; this local scaleX shadows the static
                // field.
                int posX        = Integer.parseInt(spot.getString("position").split(",")[0]);
                int posY        = Integer.parseInt(spot.getString("position").split(",")[1]);
                int rotation    = Integer.parseInt(spot.getString("rotation"));
                float scaleX    = Float.parseFloat(spot.getString("scale").split(",")[0]);
                float scaleY    = Float.parseFloat(spot.getString("scale").split(",")[1]);
                log("Spot to be loaded (" + name + "," + posX + ", " + posY + ", " + rotation + ", " + scaleX + ", " + scaleY + ")");

                for(int j = 0; j< PromoAnimationManager.spots.length; j++)
                {
                    PromoSpot _spot = PromoAnimationManager.spots[j];
                    if(_spot.spotId.equals(name))
                    {
                        _spot.fileId         = fileId;
                        // Fields are assigned only after the files load, so on failure the spot
                        // keeps isReady false.
                        if(!_spot.initializeFiles(files, type, echoData)) return; //  Did not load files..
                        _spot.echoExtensions = echoData;
                        _spot.adWidth        = adWidth;
                        _spot.adHeight       = adHeight;
                        _spot.positionX      = posX;
                        _spot.positionY      = posY;
                        _spot.promoUrl       = promoUrl;
                        // Always set to a transparent web view; the parsed "type" only reaches
                        // initializeFiles.
                        _spot.adType = PromoSpot.AdType.TRANSPARENT_WEB_VIEW;
                        _spot.isReady       = true;
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears spots and indices and re-arms the wait in initialize. It then installs a fresh
     * instance as listener.
     */
    public static void reset()
    {
        setWaiting(true);
        spots = null;
        currentSpot = null;
        previousIndex 	= -1;
        spotIndex 	    = -1;
        try
        {
            // Scale maps client coordinates to screen pixels; a 1920-pixel screen over a client
            // value of 960 gives 2.0. If this throws, the previous scales are kept.
            scaleX = ((float) Utility.getScreenWidth())/ExtensionGDX.getClientCount();
            scaleY = ((float) Utility.getScreenHeight())/ExtensionGDX.getClientInt();
        }
        catch(Throwable e)
        {
            e.printStackTrace();
        }

        setListener(instance = new PromoAnimationManager());
        PromoAdView.ensureInstance();
    }

    /**
     * Runs on the main thread. The listener is replaced even when no view exists. onPromoAction
     * fires right after loadAd is called, not from a load callback.
     */
    public static void showPromoAd(final String id, final String promoUrl, final PromoAdEventListener l)
    {
        Utility.runOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                String promoUrl2 = promoUrl;
                setListener(l);
                if(PromoAdView.instance!=null)
                {
                    PromoAdView.instance.loadAd(id,promoUrl2);
                    if (PromoAnimationManager.listener != null)
                    {
                        PromoAnimationManager.listener.onPromoAction(promoUrl2);
                    }
                }
            }
        });
    }

    public static void selectSpot(int index)
    {
        if(spots == null)
        {
            currentSpot = null;
            return;
        }
        // A repeat of the last shown index is turned into -1.
        if(previousIndex == index) index = -1;
        currentSpot = spots[index];
        // previousIndex advances only for ready spots, so a spot that is not ready is selected
        // again on the next change.
        if(currentSpot.isReady) previousIndex = index;
    }

    /**
     * Blocks the calling thread up to 10 seconds (20 polls of 500 ms) until isWaiting clears, so
     * it must not run on the main thread.
     */
    public static void initialize()
    {
        try
        {
            int count = 10000;

            while(isWaiting && count > 0)
            {
                count -= 500;
                Utility.sleepMillis(500);
            }

            // The default "null" marks that no promo JSON is stored.
            if(Utility.getStringPref("promo_action_json","null").equals("null")) {log("PROMO_ACTION_JSON is null");return;}

            JSONObject  o           = new JSONObject(Utility.getStringPref("promo_action_json",null));

            if(PushMessageManager.checkLaunchCount(new JSONObject(PushMessageManager.getStoredNotification()),"notification",false)) {log("launch count is expired");return;}
            promoDirectory          = getDirectory("promoAnim");
            // Spots load only if the stored JSON was registered on an earlier run. A newly
            // received JSON is registered below, and its spots load on a later initialize.
            if(o.has("promo_action_isregistered")) loadSpots(o);
            while(true)
            {
                // registerAction puts the flag into this same object, so the loop normally ends
                // after one pass.
                if(o.has("promo_action_isregistered")) return;
                log("Promo action not registered");
                registerAction(o);
                Utility.sleepMillis(50);
            }
        }
        catch(Exception e)
        {
            log("Some exception occured while initializing");
            e.printStackTrace();
        }
    }
    /**
     * Order matters: clearPromoFiles deletes the stored JSON and cached files before the flagged
     * copy is saved, and the waiter is released last.
     */
    public static void registerAction(JSONObject promoAction)
    {
        clearPromoFiles();
        log("Registering promoAction " + promoAction);
        try
        {
            promoAction.put("promo_action_isregistered","true");
            Utility.saveDefaultString("promo_action_json", promoAction.toString());
            isWaiting = false;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public static void resetIndices()
    {
        previousIndex = -1;
        spotIndex     = -1;
    }
    public static boolean isForced;
    /**
     * Also passes the flag to the client so both sides agree.
     */
    public static void setForced(boolean forced)
    {
        isForced = forced;
        ExtensionGDX.clientInterface.setPromoForced(forced);
    }


    public static void setListener(PromoAdEventListener l)
    {
        listener = l;
    }

    public static void setAdDimensions(final float width, final float height)
    {
        Utility.runOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    if(PromoAdView.instance != null) PromoAdView.instance.resizeAd(width,height);
                }
                catch (Exception e) { e.printStackTrace(); }
            }
        });
    }

    public static void setWaiting(boolean waiting)
    {
        isWaiting = waiting;
    }

    public  static void clearPromoFiles()
    {
        try
        {
            Utility.deleteRecursively(new File(getDirectory("promoAnim")));
            Utility.removeDefaultPref("promo_action_json");
            // Resetting indices forces the next update to reselect and reload the spot.
            previousIndex = -1; spotIndex = -1;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * While interstitials are disabled, the ad is dismissed on every call and spots are not
     * tracked.
     */
    public void update()
    {
        if(AdManager.isInterstitialDisabled())
        {
            if(PromoAdView.instance != null) PromoAdView.instance.dismissAd();
            return;
        }
        try {updateCurrentSpot();} catch (Exception e){e.printStackTrace();}
    }

    public void render()
    {
        update();
    }

    public static void setAdOffset(final float x, final float y)
    {
        Utility.runOnMainThread(new Runnable()
        {
            @Override
            public void run()
            {
                if(PromoAdView.instance!=null) PromoAdView.instance.setPosition(x,y);
            }
        });
    }

    /**
     * True means updateCurrentSpot hides the ad; false unhides it.
     */
    public final boolean shouldShow()
    {
        return (ExtensionGDX.clientInterface.isPromoBlocked() || isForced );
    }

    /**
     * Called per frame. previousIndex holds the last shown spot so the ad is not reloaded every
     * frame. Any exception is ignored.
     */
    public void updateCurrentSpot()
    {
        if(ExtensionGDX.clientInterface.getCurrentScreen() == null) return;

        try
        {
            spotIndex    = ExtensionGDX.clientInterface.getCurrentPromoSpotIndex();
            if(shouldShow())
            {
                if(PromoAdView.instance!=null) PromoAdView.instance.hideAd();
            }
            else
            {
                if(PromoAdView.instance!=null) PromoAdView.instance.unhideAd();
            }

            if(spotIndex == -1)
            {
                //  There's no Promo spot on this screen
                previousIndex = spotIndex;
                if(PromoAdView.instance!=null) PromoAdView.instance.dismissAd();
                return;
            }
            if(spotIndex != previousIndex)
            {
                // The old ad is dismissed before the new spot is chosen.
                if(PromoAdView.instance!=null) PromoAdView.instance.dismissAd();
                //  User has entered a new spot
                selectSpot(spotIndex);
                if(spotIndex == -1) return; //  No Promo spot on this screen
                if(currentSpot == null) return;
                try
                {
                    if(currentSpot.isReady)
                    {
                        showPromoAd(currentSpot.spotId, currentSpot.promoUrl, this);
                    }
                }
                catch (Exception e1)
                {
                    e1.printStackTrace();
                }

            }
            if(currentSpot != null)
            {
                // The offset is reapplied every frame; positionX 100 at scaleX 2.0 gives 200
                // pixels.
                if(currentSpot.isReady) setAdOffset(currentSpot.positionX * scaleX, (currentSpot.positionY) * scaleY);
            }
            // With no current spot, the next call retries selection.
            if(currentSpot == null) previousIndex = -1;
        }
        catch (Exception e)
        {
        }
    }

    public enum PromoWebViewAction{
        LEFT_PRESSED,
        RIGHT_PRESSED,
        CLICKED
    }

    @Override
    public void onPromoAction(String promoUrl)
    {
        if(promoUrl==null || currentSpot==null) {return;}
        if(promoUrl.equalsIgnoreCase(currentSpot.promoUrl))setAdDimensions(currentSpot.adWidth*scaleX,currentSpot.adHeight*scaleY);
    }
    @Override
    public void onWebViewAction(PromoWebViewAction actionId, Object params)
    {

    }

}
