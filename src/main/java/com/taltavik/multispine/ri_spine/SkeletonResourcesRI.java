/*
 * Picks the Spine runtime that matches a skeleton folder and loads that runtime's
 * SkeletonResources. The constructor calls loadSkeletonInfo, which looks for skeleton.skel and
 * then skeleton.json and reads the version string from whichever file it finds. It then parses
 * that version with parseVersionNumbers and fills at most one of the four resource fields. The
 * binary version is read through the inner SkeletonInput, a DataInput whose readString decodes
 * length-prefixed UTF-8. Other wrappers test these resource fields for null to learn which runtime
 * is in use.
 */
package com.taltavik.multispine.ri_spine;

import com.taltavik.ext_gamemanager.GameManagerUtility;
import com.taltavik.gamemanager.ListsToDisposeLists;
import com.taltavik.ext_gamemanager.assetbundles.AssetsBundleManager;
import com.taltavik.multispine.spine_4_1_00.SkeletonResources;
import com.taltavik.riextensions.utilities.Debug;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.DataInput;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

public class SkeletonResourcesRI {

    public SkeletonResources spine41Resources;
    public com.taltavik.multispine.spine_3_2_01.SkeletonResources spine32Resources;
    public com.taltavik.multispine.spine_3_5_51.SkeletonResources spine35Resources;
    public com.taltavik.multispine.spine_3_8_95.SkeletonResources spine38Resources;
    /**
     * Holds the version passed in explicitly, or otherwise the one read from the file.
     */
    public String version;

    public SkeletonResourcesRI(String path, float ppu) {
        this(path, ppu, null);
    }

    public SkeletonResourcesRI(String path, float ppu, String version) {
        this(path, ppu, true, version);
    }

    /**
     * includeBones is passed unchanged to whichever runtime is created; the shorter constructors
     * pass true and a null version.
     */
    public SkeletonResourcesRI(String path, float ppu, boolean includeBones, String version) {
        String[] skeletonInfo = loadSkeletonInfo(path);
        String fileType = skeletonInfo[0];
        String verInfo = skeletonInfo[1];
        // A non-null version overrides the file's, but the file is still probed because its type
        // decides isJson.
        if (version == null) version = verInfo;
        this.version = version;
        Integer[] versions = parseVersionNumbers(version);
        int major = versions[0];
        int minor = versions[1];
        // a three-part version is required
        versions[2].intValue();
        boolean isJson = fileType.equals("json");

        // Example: "3.6.12" gives major 3 and minor 6, so the 3.5 runtime is used. "2.1.27" and
        // "3.4.0" both fall to the 3.2 runtime, and a major below 2 creates none.
        if (major >= 4) {
            spine41Resources = new SkeletonResources(path, ppu, isJson, includeBones);
        } else if (major >= 3) {
            if (minor >= 8) {
                spine38Resources = new com.taltavik.multispine.spine_3_8_95.SkeletonResources(path, ppu, isJson, includeBones);
            } else if (minor >= 5) {
                spine35Resources = new com.taltavik.multispine.spine_3_5_51.SkeletonResources(path, ppu, isJson, includeBones);
            } else {
                spine32Resources = new com.taltavik.multispine.spine_3_2_01.SkeletonResources(path, ppu, isJson, includeBones);
            }
        } else if (major >= 2) {
            spine32Resources = new com.taltavik.multispine.spine_3_2_01.SkeletonResources(path, ppu, isJson, includeBones);
        }
        // Runs whichever branch was taken, including when every resource field stayed null.
        ListsToDisposeLists.addSkeletonResources(this);
    }

    /**
     * Splits on dots and parses each part as an int, so "3.8.99" gives [3, 8, 99] and "4.1.00"
     * gives [4, 1, 0]. A non-numeric part makes Integer.parseInt throw NumberFormatException.
     */
    public final Integer[] parseVersionNumbers(String version) {
        Debug.log("parsing..");
        String[] versionParts = GameManagerUtility.splitByDelimiter(version, ".");
        Integer[] versions = new Integer[versionParts.length];
        for (int i = 0; i < versionParts.length; i++) {
            versions[i] = Integer.parseInt(versionParts[i]);
        }
        return versions;
    }

    /**
     * Returns {type, version}, where type is "skel" or "json". A trailing slash is added first, so
     * "anims/hero" probes "anims/hero/skeleton.skel". The binary file wins when both exist, and
     * {null, null} comes back when neither does.
     */
    public final String[] loadSkeletonInfo(String path) {
        if (!path.endsWith("/")) {
            path = path + "/";
        }
        String skeletonPath = path + "skeleton";
        FileHandle jsonFile = AssetsBundleManager.resolveBundleFile(skeletonPath + ".skel");
        if (jsonFile.exists()) {
            return new String[]{"skel", readBinaryVersion(jsonFile)};
        } else {
            jsonFile = AssetsBundleManager.resolveBundleFile(skeletonPath + ".json");
            if (jsonFile.exists()) {
                return new String[]{"json", readJsonVersion(jsonFile)};
            } else {
                Debug.log("SKEL OR JSON NOT FOUND: " + skeletonPath);
            }
        }
        return new String[]{null, null};
    }

    /**
     * Keeps appending text until both the "spine" key and a following `",` appear in what has been
     * read. The key is matched with or without a space after the colon. For example, `"spine":
     * "3.8.99",` yields "3.8.99". Returns null if the file ends or can't be read first.
     */
    public String readJsonVersion(FileHandle file) {
        // Lines are appended with no separator, so a tag broken across lines still matches once
        // both halves are read. The whole buffer is searched again after every line.
        BufferedReader reader = file.reader(512);

        StringBuilder sb = new StringBuilder();

        while (true) {
            try {
                String line = reader.readLine();
                if (line == null) {
                    reader.close();
                    return null;
                }
                sb.append(line);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
            String SPINE_TAG = "\"spine\": \"";
            int index = sb.indexOf(SPINE_TAG);

            if (index == -1) {
                SPINE_TAG = "\"spine\":\"";
                index = sb.indexOf(SPINE_TAG);
            }

            if (index != -1) {
                String subString = sb.substring(index);

                index = subString.indexOf("\",");
                if(index != -1) {
                    // The value starts right after whichever tag form matched, so the tag length
                    // has to come from the same variable that was used for the match.
                    String version = subString.substring((SPINE_TAG).length(), index);
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    return version;
                }
            }
        }
    }

    /**
     * Returns the version string, or null if reading fails; only the first 512 bytes are buffered,
     * which also bounds how far reset can rewind.
     */
    public String readBinaryVersion(FileHandle file) {
        SkeletonInput reader = new SkeletonInput(file.read(512));
        String version = null;
        try {
            // the version string follows either a long or a string header
            reader.mark(512);
            // readLong consumes eight bytes. If the string after them holds anything but digits
            // and dots, reset rewinds to the mark and a whole string is skipped instead before the
            // version is read.
            reader.readLong();
            version = reader.readString();
            if (!isVersionString(version)) {
                reader.reset();
                reader.readString();
                version = reader.readString();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return version;
    }

    /**
     * True only if every character is a digit or a dot; an empty string also returns true.
     */
    public final boolean isVersionString(String s) {
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (!Character.isDigit(c) && c != '.') return false;
        }
        return true;
    }

    /**
     * The constructor sets at most one resource field, so at most one dispose call runs.
     */
    public void dispose() {
        if (spine41Resources != null) spine41Resources.dispose();
        else if (spine35Resources != null) spine35Resources.dispose();
        else if (spine32Resources != null) spine32Resources.dispose();
        else if (spine38Resources != null) spine38Resources.dispose();
    }

    /**
     * Reads Spine binary strings, using DataInput's variable-length int as the length prefix.
     */
    public class SkeletonInput extends DataInput {
        /**
         * Reused across calls and replaced with a larger array when a string needs more room.
         */
        public char[] charBuffer = new char[32 * 16];

        public SkeletonInput(InputStream input) {
            super(input);
        }

        @Override
        public String readString() throws IOException {
            // A stored length of 0 means null and 1 means empty. Any other value is the byte count
            // plus one, so 4 means three bytes, such as "3.8".
            int lengh = readInt(true);
            switch (lengh) {
                case 0:
                    return null;
                case 1:
                    return "";
            }
            lengh--;
            if (this.charBuffer.length < lengh) this.charBuffer = new char[lengh];
            char[] buffer = this.charBuffer;
            // lengh counts UTF-8 bytes, count counts decoded chars
            int i = 0, count = 0;
            while (i < lengh) {
                int b = read();
                // The high nibble picks the UTF-8 form: 12 or 13 starts a two-byte sequence, 14 a
                // three-byte one, and anything else is taken as a single byte. At end of stream,
                // read returns -1, and -1 shifted right stays -1.
                int code = b >> 4;
                if (code == -1) throw new EOFException();
                switch (code) {
                    case 12:
                    case 13:
                        buffer[count++] = (char) ((b & 0x1F) << 6 | read() & 0x3F);
                        i += 2;
                        break;
                    case 14:
                        buffer[count++] = (char) ((b & 0xF) << 12 | (read() & 0x3F) << 6 | read() & 0x3F);
                        i += 3;
                        break;
                    default:
                        buffer[count++] = (char) b;
                        i++;
                }
            }
            return new String(buffer, 0, count);
        }

    }
}
