/*
 * Loads named groups of spawner rows from one CSV and builds their BulletSpawners the first time
 * each group is asked for. loadVariants clears all three tables and fills the names and raw rows.
 * getSpawners turns a variant's rows into attribute maps and spawners and caches the list.
 * getCurrentVariant returns the first variant name the file listed.
 */
package com.taltavik.newgameproject;

import com.taltavik.platform.ArrayList;
import com.taltavik.platform.DictionaryKeyValue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

/**
 * Named sets of spawners that power-ups hand to the player and abilities fire (deathNova). The
 * table has a row "variant,attribute=value;attribute=value" per spawner (# starts a comment); a
 * variant's spawners are built the first time it is asked for. The first variant is the current one.
 */
public class BulletSpawnerPowerUpVariants {
    public static final String PATH = "Configs/GameObjects/BulletSpawnerPowerUpVariants.csv";
    public static ArrayList<String> variantNames = new ArrayList<>();
    public static DictionaryKeyValue<String, ArrayList<String>> variantRows = new DictionaryKeyValue<>();
    public static DictionaryKeyValue<String, ArrayList<BulletSpawner>> spawners = new DictionaryKeyValue<>();

    public static void loadVariants() {
        // All three tables are cleared together, so a reload also drops spawners built from the
        // old rows.
        variantNames.clear();
        variantRows.clear();
        spawners.clear();
        FileHandle file = Gdx.files.internal(PATH);
        // A missing file leaves every table empty; getCurrentVariant then returns an empty string
        // and getSpawners returns null.
        if (!file.exists())
            return;
        for (String row : file.readString().split("\n")) {
            // The limit of 2 splits only at the first comma: "hero,damage=5;speed=2" gives "hero"
            // and "damage=5;speed=2".
            String[] cells = row.trim().split(",", 2);
            // Rows with no comma, an empty name or a leading # are skipped.
            if (cells.length < 2 || cells[0].isEmpty() || cells[0].startsWith("#"))
                continue;
            // A variant is added to the name list when it first appears, so file order sets which
            // one is current.
            if (!variantRows.containsKey(cells[0])) {
                variantNames.add(cells[0]);
                variantRows.put(cells[0], new ArrayList<>());
            }
            variantRows.get(cells[0]).add(cells[1]);
        }
    }

    public static String getCurrentVariant() {
        return variantNames.isEmpty() ? "" : variantNames.get(0);
    }

    /** Null for a variant the table does not name. */
    public static ArrayList<BulletSpawner> getSpawners(String variant) {
        ArrayList<BulletSpawner> list = spawners.get(variant);
        ArrayList<String> rows = variantRows.get(variant);
        // A cached list is returned at once; an unknown variant has no rows and returns null.
        if (list != null || rows == null)
            return list;
        list = new ArrayList<>();
        for (int i = 0; i < rows.size(); i++) {
            DictionaryKeyValue<String, String> attributes = new DictionaryKeyValue<>();
            for (String pair : rows.get(i).split(";")) {
                // The limit of 2 keeps any later '=' inside the value; a piece with no '=' is
                // dropped.
                String[] keyValue = pair.split("=", 2);
                if (keyValue.length == 2)
                    attributes.put(keyValue[0].trim(), keyValue[1].trim());
            }
            EntityMapInfo info = new EntityMapInfo();
            // Spawners are named by variant and row index, such as "hero.0", at the origin with
            // unit scale and opaque white colour.
            info.init(variant + "." + i, new float[3], new float[3], new float[]{1, 1, 1}, new float[]{1, 1, 1, 1}, attributes);
            // Every spawner gets the same 50 by 50 box centred on its position.
            info.bounds = new float[]{-25, -25, 25, 25};
            list.add(new BulletSpawner(info));
        }
        // The cache means later calls return the same spawner objects, so changes to them are seen
        // by every caller.
        spawners.put(variant, list);
        return list;
    }
}
