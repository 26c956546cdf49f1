/*
 * Holds static state for dynamically configured in-app purchase packs. Parameters come from a
 * local test file, a dedicated server request or ExtensionManager.serverConfig; they are passed to
 * DynamicIAPManager.initialize, and their "save_data" entries are copied into default preferences.
 * Subclasses register themselves and receive onSpotChanged on a background thread whenever setSpot
 * maps a new spot number to a name. A separate pack-only request runs on a single-thread executor,
 * guarded by a pending or finished state. Results reach the static IAPPackListener or
 * DynamicConfigListener, and reset clears the shared static fields.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig;

import android.content.Context;

import com.taltavik.platform.PlatformService;
import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.InitTracker;
import com.taltavik.riextensions.iap.IAPPurchase;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPManager;
import com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicIAPProduct;
import com.taltavik.riextensions.remoteConfig.AppInitializeConfig;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import com.badlogic.gdx.Gdx;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class DynamicConfigManager {
    public static IAPPackListener iapPackListener;
    /**
     * setSpot iterates this list on a separate thread. reset assigns a new list rather than
     * clearing this one, so an iteration already running keeps walking the old list.
     */
    public static ArrayList<DynamicConfigManager> instances = new ArrayList<>();
    public static JSONObject iapParams;
    public static JSONObject subPack;
    /**
     * Last spot number delivered to instances; -1 means none.
     */
    public static int currentSpot = -1;
    public static DynamicConfigListener dynamicListener;
    /**
     * When true, loadRemoteConfig reads "iap_test.json" instead of contacting the server.
     */
    public static boolean useIapTestFile = false;
    /**
     * When true, the whole "sub_iap_test.json" file replaces subPack.
     */
    public static boolean useSubIapTestFile = false;
    public static String currentSpotName = "";
    public static boolean isDynamicReady = false;
    /**
     * Computed lazily and cached by getSubDir.
     */
    public String subDir;
    public DictionaryKeyValue extraParams;
    public abstract void onSpotChanged(String spotName);

    /**
     * Created on the first requestIapOnly call. Being single-threaded, it runs pack requests one
     * after another.
     */
    public static ExecutorService requestExecutor;

    public static IAPPackListener getIapPackListener() {
        return iapPackListener;
    }

    public static ArrayList getInstances() {
        return instances;
    }

    public static void registerInstance(DynamicConfigManager instance) {
        instances.add(instance);
    }

    public static void logMessage(String msg) {
        Debug.log("<<DynamicConfigManager>> " + msg);
    }

    /**
     * On desktop the path is cut at the last "assets" folder (with the platform's separator), so
     * the working directory must be one, or substring(0, -1) throws. On Android, getDir creates the
     * private directory when it does not exist.
     */
    public static String getAssetDir(String dirName) {
        if (PlatformService.isDesktop()) {
            // Example: a local storage path "/game/assets/" has "/assets" at index 5, giving
            // "/game/extensionAssetDir/" followed by dirName.
            return Gdx.files.getLocalStoragePath().substring(0, Gdx.files.getLocalStoragePath().lastIndexOf(File.separator + "assets")) + File.separator + "extensionAssetDir" + File.separator + dirName;
        } else {
            Context c = (Context) ExtensionManager.context;
            return c.getDir(dirName, Context.MODE_PRIVATE).getPath();
        }
    }

    public enum iapOnlyRequestStates {pending,finished}

    /**
     * Starts null, which is treated like finished.
     */
    public static iapOnlyRequestStates iapOnlyState;
    /**
     * A call made while a request is pending returns at once and is dropped, not queued. The
     * listener receives the response's "iap_pack" object, or null when the response is not valid
     * JSON. If "iap_pack" is missing, getJSONObject throws and the listener is not called. Both
     * the success path and the catch set the state to finished, so the next call can proceed.
     */
    public static void requestIapOnly(final DictionaryKeyValue params)
    {
        if(iapOnlyState == iapOnlyRequestStates.pending)return;
        iapOnlyState = iapOnlyRequestStates.pending;
        if (requestExecutor == null) {
            requestExecutor = Executors.newSingleThreadExecutor();
        }
        requestExecutor.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    String api = "https://backend.example/BackendManager/GalaxyWar1945SpaceShooter.php";
                    DictionaryKeyValue params2 = Utility.buildPostParams(true);
                    if(params!=null)params2.putAll(params);
                    params2.put("IAPPackOnlyRequest", "true");
                    String postString = Utility.buildUrlEncodedParams(params2);
                    String feedback = Utility.sendServerRequestText(api, postString, "POST");
                    Debug.log("IAPOnly Server Response " + feedback);

                    JSONObject object = null;
                    try {
                        object = new JSONObject(feedback);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if(DynamicConfigManager.getIapPackListener()!=null)DynamicConfigManager.getIapPackListener().onPackReceived(object!=null?object.getJSONObject("iap_pack"):object);
                    iapOnlyState = iapOnlyRequestStates.finished;
                } catch (Exception ignored) {
                    iapOnlyState = iapOnlyRequestStates.finished;
                }
            }
        });
    }

    /**
     * Also unregisters every instance and clears both listeners' data sources, so subclasses must
     * register again after a reset.
     */
    public static void reset(){
        currentSpot = -1;
        iapParams = null;
        subPack = null;
        dynamicListener = null;
        instances = new ArrayList<>();
        iapOnlyState = iapOnlyRequestStates.finished;
    }
    //------------------------------------------------------------------------------------------------------------------
    // User Functions
    //------------------------------------------------------------------------------------------------------------------
    // useIapTestFile shall be true to test
    public static void initDynamicIap() {
        loadRemoteConfig();
    }

    /**
     * With no server config, only iapPackListener is told, with null. With an "iap_pack", each
     * listener is called in its own try block, so a failure in one does not skip the other.
     * Without an "iap_pack", neither listener is called.
     */
    public static void notifyIapPackListener(){
        if(ExtensionManager.serverConfig == null) {
            if(iapPackListener!=null)iapPackListener.onPackReceived(null);
            return;
        }
        if (ExtensionManager.serverConfig.has("iap_pack")) {
            try {
                if(dynamicListener!=null)dynamicListener.onPackReceived(ExtensionManager.serverConfig.getJSONObject("iap_pack"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if(iapPackListener!=null)iapPackListener.onPackReceived(ExtensionManager.serverConfig.getJSONObject("iap_pack"));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * Spots 0 to 11 have fixed names; other values are looked up by hash. An unmapped value resets
     * currentSpot to -1 first, so every call with it notifies instances again with a null name.
     * currentSpot advances only while instances exist. For example, setSpot(10) twice notifies
     * "shop" once, and the second call only returns the name.
     */
    public static String setSpot(int spot) {
        String spotName = null;

        switch (spot) {
            case 0:
                spotName = "menu";
                break;
            case 1:
                spotName = "level_select";
                break;
            case 2:
                spotName = "character_select";
                break;
            case 3:
                spotName = "level_loading";
                break;
            case 4:
                spotName = "level_pause";
                break;
            case 5:
                spotName = "level_complete";
                break;
            case 6:
                spotName = "level_over";
                break;
            case 7:
                spotName = "help";
                break;
            case 8:
                spotName = "credits";
                break;
            case 9:
                spotName = "gameplay";
                break;
            case 10:
                spotName = "shop";
                break;
            case 11:
                spotName = "save_me";
                break;
            default:
                spotName = PlatformService.getStringByHash(spot);
                if(spotName==null)
                    currentSpot = -1;
        }
        currentSpotName = spotName;

        if (currentSpot != spot && !instances.isEmpty()) {
            logMessage("onSpotChanged");
            currentSpot = spot;
            final String spotName2 = spotName;
            // Each change starts its own thread, so callbacks run off the caller's thread and
            // successive changes may overlap.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    for (Object o : getInstances()) {
                        ((DynamicConfigManager) o).onSpotChanged(spotName2);
                    }
                }
            }).start();
        }
        return spotName;
    }


    //------------------------------------------------------------------------------------------------------------------
    // Internal functions
    //------------------------------------------------------------------------------------------------------------------
    public static void loadRemoteConfig() {
        try {
            JSONObject serverResponse = null;
            if (useIapTestFile) {
                String content = Utility.readFileText(true, "iap_test.json");
                try {
                    serverResponse = new JSONObject(content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                iapParams = serverResponse.getJSONObject("iap");
            }

            // Connect to server to get dynamic config
            if (serverResponse == null) {
                if (AppInitializeConfig.getInstance().useDynamicConfigOnlyRequest) {
                    String api = "https://backend.example/BackendManager/GalaxyWar1945SpaceShooter.php";
                    DictionaryKeyValue params = Utility.buildPostParams(true);
                    params.put("DynamicConfigOnlyRequest", "true");
                    String postString = Utility.buildUrlEncodedParams(params);

                    String feedback = Utility.sendServerRequestText(api, postString, "POST");
                    Debug.log("getDynamicFeedback Server Response " + feedback);

                    serverResponse = new JSONObject(feedback);

                    if (serverResponse.has("iap")) {
                        iapParams = serverResponse.getJSONObject("iap");
                    }
                } else {
                    if (ExtensionManager.serverConfig != null && ExtensionManager.serverConfig.has("iap_pack")) {
                        iapParams = ExtensionManager.serverConfig.getJSONObject("iap_pack").getJSONObject("params");
                    }
                }
            }
            // Read from the server config regardless of which source supplied the iap params.
            if(ExtensionManager.serverConfig != null && ExtensionManager.serverConfig.has("sub_pack")){
                subPack= ExtensionManager.serverConfig.getJSONObject("sub_pack").getJSONObject("params");
            }
            InitTracker.markSuccess("DynamicIap");
        } catch (Exception e) {
            try {
                InitTracker.markFailed("DynamicIap");
                Debug.log("getDynamicFeedback Server Response exception");
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
        try {
            // Unlike the server path, the test file is used whole rather than through its
            // "params".
            if (useSubIapTestFile) {
                String content = Utility.readFileText(true, "sub_iap_test.json");
                try {
                    subPack = new JSONObject(content);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            try {
                DynamicIAPManager.initialize(iapParams, subPack);
                // Runs only if initialize returned without throwing.
                saveDataToStorage();
            }catch (Exception e){e.printStackTrace();}
        }catch (Exception e){e.printStackTrace();}

    }
    /**
     * Cached per instance after the first call, which may create the directory on Android.
     */
    public String getSubDir(){
        if(subDir==null) subDir = getAssetDir("subdynamiciap");
        return subDir;
    }

    /**
     * Each key in "save_data" is written as a default string. getString turns non-string values
     * into text first.
     */
    public static void saveDataToStorage(){
        try {
            if (iapParams != null && iapParams.has("save_data")) {
                JSONObject save = iapParams.getJSONObject("save_data");
                Iterator<String> keys = save.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    if (save.getString(key) != null) {
                        Utility.saveDefaultString(key, save.getString(key));
                    }
                }
            }
        }catch (Exception e){e.printStackTrace();}
    }

    public static void setDynamicConfigListener(DynamicConfigListener listener) {
        dynamicListener = listener;
    }
    public static void setIapPackListener(IAPPackListener listener){
        DynamicConfigManager.iapPackListener = listener;
    }

    /**
     * Only onPackReceived is called in this file; the product callbacks are invoked from
     * elsewhere.
     */
    public interface DynamicConfigListener {
        void onPackReceived(JSONObject pack);
        void onProductUpdated(DynamicIAPProduct dynamicProduct, boolean withFetchedData);
        void onProductRemoved(DynamicIAPProduct dynamicProduct);
        boolean onProductPurchase(DynamicIAPProduct dynamicProduct, IAPPurchase purchase);
        void onProductError(DynamicIAPProduct dynamicProduct, String errorMsg);
        void onPurchaseSuccess(DynamicIAPProduct dynamicProduct, String productId);
        void onPurchaseCancelled(DynamicIAPProduct dynamicProduct);
    }

}
