package app.editor;

import java.util.ArrayList;
import java.util.Iterator;

import engine.core.AppInfo;
import app.extensions.util.KeyedStore;
import org.json.JSONObject;

/**
 * Two keyed caches: JSON entries keyed by their absolute "path", and string entries keyed by a
 * file-system path.
 */
public class ProjectCache {
    public KeyedStore<String, JSONObject> jsonEntries = new KeyedStore<>();
    public KeyedStore<String, String> stringEntries = new KeyedStore<>();

    /**
     * Any missing "path" key or non-string value throws, which is caught and printed, so nothing
     * is stored for that object.
     */
    public void saveJson(JSONObject json){
        try {
            JSONObject obj = new JSONObject();
            Iterator<String> keys = json.keys();
            while (keys.hasNext()){
                String key = keys.next();
                obj.put(key, json.getString(key));
            }
            // Example: workspace "C:\ws\" and path "C:\ws\img\a.png" give "img\a.png", then
            // "img/a.png".
            String path = json.getString("path").replace(AppInfo.workspace.getBasePath(),"").replace("\\","/");

            obj.put("path", path);
            // Keyed by the unmodified path, so saving the same file again replaces the earlier
            // copy.
            jsonEntries.put(json.getString("path"), obj);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public void saveFile(String root, String lastPath){
        try {

            // paths inside the project folder are mapped onto root, all others onto the workspace
            String trurePath = root + lastPath.replace("IapPackProjects/" + MainFrame.instance.getProjectName(), "");

            if (!lastPath.startsWith("IapPackProjects"))
                trurePath = AppInfo.workspace.getBasePath() + lastPath;

            // Example: root "C:\p", project "demo", lastPath "IapPackProjects/demo/sfx/a.ogg" give
            // "C:\p/sfx/a.ogg", then "C:/p/sfx/a.ogg".
            trurePath = trurePath.replace("\\", "/");
            // The original lastPath is kept as the value; getStrings returns these values, not the
            // keys.
            stringEntries.put(trurePath, lastPath);

        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    public ArrayList<String> getStrings(){
        Object[] keys = stringEntries.keyArray();
        ArrayList<String> strings = new ArrayList<>();
        for (int i = 0; i < keys.length; i++)
            strings.add(stringEntries.get((String) keys[i]));
        return strings;
    }

    /**
     * What save keeps when it clears stale folders: each stored file, such as a sound, and the
     * folder of each JSON entry, such as a font.
     */
    public ArrayList<String> getAssetFolders(){
        ArrayList<String> folders = getStrings();
        ArrayList<JSONObject> assets = getJsonObjects();
        for (int i = 0; i < assets.size(); i++) {
            String path = assets.get(i).optString("path");
            folders.add(path.substring(0, Math.max(0, path.lastIndexOf("/"))));
        }
        return folders;
    }

    /**
     * Null entries are skipped; null is returned only when an exception is caught.
     */
    public ArrayList<JSONObject> getJsonObjects(){
        try {
            ArrayList<JSONObject> data = new ArrayList<>();
            Object[] keys = jsonEntries.keyArray();
            for (int i = 0; i < keys.length; i++) {
                JSONObject jsonObject = jsonEntries.get((String)keys[i]);
                if (jsonObject != null)
                    data.add(jsonObject);
            }

            return data;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }
}
