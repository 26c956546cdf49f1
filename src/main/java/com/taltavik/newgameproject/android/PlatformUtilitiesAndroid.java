/*
 * Implements the engine's platform interface on Android by routing game requests to the launcher
 * activity held in the static appContext. The constructor must run first: it stores the context
 * and caches total memory. initialize() then loads the audio-duration table that getSoundLength
 * uses outside debug mode. Work that touches views (spinner, text dialog, store page, view
 * invalidation) is posted to the UI or main thread, and dialog results come back later through
 * GameGDX.instance.onTextInput. Most methods cast appContext to Activity or AndroidLauncher and
 * print any exception instead of throwing it.
 */
package com.taltavik.newgameproject.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.MediaMetadataRetriever;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;
import com.taltavik.platform.GameGDX;
import com.taltavik.platform.PlatformUtilities;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.Array;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.InputStreamReader;

public class PlatformUtilitiesAndroid implements PlatformUtilities {
    /**
     * Static, so each new instance replaces the context for all of them. Several methods cast it
     * to AndroidLauncher, so it must be that activity.
     */
    public static Context appContext;
    public String enteredText = "";
    public boolean inputConfirmed;
    public View gameView;

    /**
     * Maps a normalised asset path to the integer duration from the "path;duration" lines of
     * audioDurationMapping.csv.
     */
    public DictionaryKeyValue<String, Integer> audioDurations = new DictionaryKeyValue<>();
    public float memoryGb;
    /**
     * Counts requestRender calls and goes back to 0 at 2.
     */
    public int frameCounter = 0;

    public PlatformUtilitiesAndroid(Context context) {
        // Reads the static field so that its class is initialised here
        Object preloaded = Vector3.X;
        appContext = context;
        // Runs after appContext is set, because readTotalMemoryGb asks that context for the
        // activity service.
        memoryGb = readTotalMemoryGb();
    }

    @Override
    public void platformHook() {
        // Nothing to do on Android
    }

    @Override
    public void showProgressSpinner(final int virtualX, final int virtualY) {
        try {
            ((Activity)appContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // While the spinner is visible, further calls are ignored, so it keeps its
                    // first position.
                    if (!AndroidLauncher.progressBar.isShown()) {
                        try {
                            // Maps virtual coordinates to screen pixels and centres the spinner.
                            // For example, virtualX 640 with GameManager.screenWidth 1280 on a
                            // 1920-pixel screen gives 960, minus half of a 96-pixel-wide bar gives
                            // 912. Multiplying before dividing keeps integer precision.
                            ProgressSpiner.layoutParams.leftMargin = (((virtualX * Utility.getScreenWidth()) / GameManager.screenWidth) - (AndroidLauncher.progressBar.getWidth() / 2));
                            ProgressSpiner.layoutParams.topMargin = (((virtualY * Utility.getScreenHeight()) / GameManager.screenHeight) - (AndroidLauncher.progressBar.getHeight() / 2));

                            AndroidLauncher.progressBar.setVisibility(View.VISIBLE);

                            // A view that already has a parent cannot be added again.
                            // hideProgressSpinner removes it, so the next show adds it back with
                            // the new margins.
                            if(AndroidLauncher.progressBar.getParent() == null){
                                ((AndroidLauncher) appContext).layout.addView(AndroidLauncher.progressBar, ProgressSpiner.layoutParams);
                            }
                        } catch (IllegalStateException e){
                            e.printStackTrace();
                        }
                    }
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void hideProgressSpinner() {
        try{
            ((Activity)appContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try{
                        // Removing the bar from the layout is what lets showProgressSpinner re-add
                        // it and re-apply its margins.
                        AndroidLauncher.progressBar.setVisibility(View.INVISIBLE);
                        ((AndroidLauncher) appContext).layout.removeView(AndroidLauncher.progressBar);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void initialize() {
        try{
            // initializedCount goes up only when both the duration table and the SDK setup finish
            // without an exception.
            loadAudioDurations(appContext);
            ((AndroidLauncher) appContext).initSdks();
            GameGDX.initializedCount++;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public String getDeviceModel() {
        return android.os.Build.MODEL;
    }


    @Override
    public void showTextInputDialog(int showID, String text) {
        // Stays null until Ok is pressed, so a caller can tell a pending dialog from an answered
        // one.
        enteredText = null;
        final int _showID = showID;
        final String _text = text;
        try {
            ((Activity)appContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
            AlertDialog.Builder builder = new AlertDialog.Builder(appContext);
            builder.setTitle("");
            builder.setMessage(_text);

// Set up the input
            final EditText input = new EditText(appContext);
            // Limits the typed answer to 8 characters.
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(8)});

            builder.setView(input);

// Set up the buttons
            builder.setCancelable(false);
            // Only a positive button is set and the dialog is not cancelable, so Ok is the only
            // way to close it.
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    enteredText = input.getText().toString();
                    inputConfirmed = true;

                    // Empty or whitespace-only input is reported as null. Any other text is passed
                    // untrimmed.
                    if(enteredText != null && enteredText.trim().equals("")){
                        GameGDX.instance.onTextInput(_showID, null);
                    }
                    else{
                        GameGDX.instance.onTextInput(_showID, enteredText);
                    }
                }
            });
                    // Skips showing the dialog when the activity is already closing.
                    if(!((Activity) appContext).isFinishing()){
                        builder.show();
                    }
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void openStorePage() {
        try {
            ((Activity) appContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((Activity) appContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Builds a market URI from the application's package name so the
                                // store app opens this app's page.
                                Utility.openUrl("market://details?id=" + appContext.getApplicationContext().getPackageName());
                            } catch (android.content.ActivityNotFoundException e){
                                e.printStackTrace();
                            } catch (Exception e2){
                                e2.printStackTrace();
                            }
                        }
                    });
                }
            });
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public String getVersionCode(){
        PackageInfo packageInfo = null;
        // Stays -1 if the package lookup fails, so the method then returns "-1".
        int versionCode = -1;
        try {
            packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (Exception e) {
        }

        return (versionCode + "");
    }

    @Override
    public String getAppName() {
        try {
            ApplicationInfo applicationInfo = appContext.getApplicationInfo();
            // When the label is not a string resource this id is 0, the lookup throws, and the
            // method returns "".
            int stringId = applicationInfo.labelRes;
            return (appContext.getString(stringId));
        } catch (Exception e){
            e.printStackTrace();
        }

        return "";
    }

    @Override
    public void sendFeedbackEmail() {
        Intent email = new Intent(Intent.ACTION_SEND);
        email.setType("plain/text");
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@support.example"});
        // Produces a subject such as "Name v42 Android Feedback".
        email.putExtra(Intent.EXTRA_SUBJECT, getAppName() + " v" + getVersionCode() +" Android Feedback");
        try{
            // If no installed app handles the send intent, the exception is printed and nothing is
            // shown.
            appContext.startActivity(email);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void setGameView(Object gameView) {
        // The argument must be an Android View, otherwise the cast throws.
        this.gameView = (View)gameView;
    }

    public static View getGameView(PlatformUtilitiesAndroid pu) {
        return pu.gameView;
    }

    @Override
    public void requestRender() {
        // Invalidates the game view on every second call
        frameCounter++;
        // For calls 1, 2, 3 and 4, invalidation is posted on calls 2 and 4.
        if (frameCounter == 2) {
            frameCounter = 0;

            Utility.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // Guards against a view that was never set through setGameView.
                        if (getGameView(PlatformUtilitiesAndroid.this) != null) {
                            getGameView(PlatformUtilitiesAndroid.this).invalidate();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    public int getSoundLength(String fileName) {
        try{
            // In debug mode the duration is read directly from the asset file. Otherwise it comes
            // from the table built by loadAudioDurations.
            if (com.taltavik.debug.Debug.debugMode) {
                // For example, "/sfx/jump" becomes "sfx/jump.ogg".
                if (fileName.startsWith("/")) fileName = fileName.substring(1);
                if (!fileName.contains(".")) fileName = fileName + ".ogg";

                fileName = fileName.replace("\\", "/");

                Debug.log("Loading sound length: " + fileName);

                AssetFileDescriptor afdDescripter = null;
                // The asset is read through a descriptor plus offset and length because it is
                // stored inside the application package.
                afdDescripter = appContext.getAssets().openFd(fileName);
                FileDescriptor fileDescriptor = afdDescripter.getFileDescriptor();
                long startOffset = afdDescripter.getStartOffset();
                long length = afdDescripter.getLength();
                MediaMetadataRetriever mmRetriever = new MediaMetadataRetriever();
                mmRetriever.setDataSource(fileDescriptor, startOffset, length);
                String durationString = mmRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                // The duration metadata is a millisecond count as text. A missing or non-numeric
                // value throws and ends in -1.
                return Integer.parseInt(durationString);
            } else {
                // Normalises a path such as "\sfx\jump.ogg/" to "sfx/jump.ogg" so it matches the
                // CSV keys. No extension is added here.
                fileName = fileName.replace("\\", "/");
                if (fileName.startsWith("/")) fileName = fileName.substring(1);

                if (fileName.endsWith("/")) {
                    fileName = fileName.substring(0, fileName.length() - 1);
                }

                return audioDurations.get(fileName);
            }
        }catch(Exception e){
        }

        // Any exception in either branch yields -1.
        return -1;
    }

    public final void loadAudioDurations(Context appContext) {
        // Loads the table only outside debug mode, which is the only case where getSoundLength
        // reads it.
        if(!com.taltavik.debug.Debug.debugMode){
            try{
                AssetManager assetManager = appContext.getAssets();
                BufferedReader reader = null;
                reader = new BufferedReader(
                        new InputStreamReader(assetManager.open("audioDurationMapping.csv")));

                String line;

                while ((line = reader.readLine()) != null) {
                    // Blank lines are skipped. A line without a ";" or with a non-numeric second
                    // field throws, which stops loading the rest and keeps the earlier entries.
                    if(line.trim().equals("")) continue;
                    String[] split = line.split(";");
                    audioDurations.put(split[0], Integer.parseInt(split[1]));
                }
                reader.close();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public Array<Runnable> getRunnables() {
        try {
            // Returns null when appContext is not an AndroidLauncher.
            return ((AndroidLauncher) appContext).getRunnables();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public boolean listPngFiles(String workspaceFamilyPath, ArrayList<FileHandle> arrayList, boolean texturePack) {
        FileHandle textureFolder;
        // Lists from the "assets_bundles_extracted/" copy of the path when its handle passes exists().
        // Otherwise it lists from the handle given by internal(workspaceFamilyPath).
        if (Gdx.files.local("assets_bundles_extracted/"+workspaceFamilyPath).exists()) {
            textureFolder = Gdx.files.local("assets_bundles_extracted/"+workspaceFamilyPath);
            collectPngFiles(textureFolder, arrayList);
        } else {
            textureFolder = Gdx.files.internal(workspaceFamilyPath);
            collectPngFiles(textureFolder, arrayList);
        }
        // false is returned on every path. The found files come back through arrayList.
        return false;
    }

    //A recursive function to filter out PNG files
    public void collectPngFiles(FileHandle folder, ArrayList<FileHandle> pngFileHandleArray) {
        // Recursion depth follows folder depth. An entry is kept when extension() contains "png" anywhere,
        // not only when it is exactly "png".
        FileHandle[] filesOrDirectories = folder.list();

        for (FileHandle fileOrDir : filesOrDirectories) {
            if (fileOrDir.isDirectory()) {
                collectPngFiles(fileOrDir, pngFileHandleArray);
            } else {
                if (fileOrDir.extension().contains("png")) {
                    pngFileHandleArray.add(fileOrDir);
                }
            }
        }
    }

    @Override
    public Object runExternalProcess(String path) {
        // Unsupported here, so callers receive null instead of a process handle.
        Debug.log("runExternalProcess currently not supported on Android");
        return null;
    }

    @Override
    public void sendInputToProcess(Object process, String command) {
        Debug.log("sendInputToProcess currently not supported on Android");
    }

    public final float readTotalMemoryGb() {
        ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();

        am.getMemoryInfo(memoryInfo);

        // totalMem is the device's total RAM in bytes.
        return bytesToGb(memoryInfo.totalMem);
    }

    @Override
    public float getTotalMemoryGb() {
        return memoryGb;
    }

    public float bytesToGb(long bytes) {
        // Uses float division, so 4294967296 bytes gives 4.0 and 3221225472 bytes gives 3.0.
        return bytes / 1024f / 1024f / 1024f;
    }
}
