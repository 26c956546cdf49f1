/*
 * Parses a Spine skeleton file from a folder, either JSON or binary, and appends the names of its
 * animations, bones and events to three lists the caller owns. An AtlasAttachmentLoader over an
 * empty atlas is subclassed so that region and mesh attachments are built from their names alone,
 * without the atlas lookup the base loader does. This lets the file be read with no textures
 * present. threadId is a shared static that other code assigns, and loadSkeleton does not consult
 * it.
 */
package project;

import java.util.ArrayList;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.esotericsoftware.spine.Animation;
import com.esotericsoftware.spine.BoneData;
import com.esotericsoftware.spine.EventData;
import com.esotericsoftware.spine.SkeletonBinary;
import com.esotericsoftware.spine.SkeletonData;
import com.esotericsoftware.spine.SkeletonJson;
import com.esotericsoftware.spine.Skin;
import com.esotericsoftware.spine.attachments.AtlasAttachmentLoader;
import com.esotericsoftware.spine.attachments.MeshAttachment;
import com.esotericsoftware.spine.attachments.RegionAttachment;

/**
 * Reads the animation, bone and event names of a skeleton imported into the editor.
 */
public class AssetLoader {
    /**
     * The game's thread, where loads run inline. GameBridge.initImpl records it, since the game
     * creates the editor there.
     */
    public static long threadId = -1;

    /**
     * Returns -1 until threadId has been assigned.
     */
    public static long getThreadId() {
        return threadId;
    }

    /**
     * folder holds skeleton.json, or skeleton.skel when json is false. Attachments are read
     * without their images, which only the names don't need.
     */
    public static void loadSkeleton(String folder, float scale, boolean json, ArrayList<String> animations, ArrayList<String> bones, ArrayList<String> events) {
        // Both factory methods ignore path and skin and return bare attachments named after the
        // entry, so the empty atlas is never searched for regions.
        AtlasAttachmentLoader loader = new AtlasAttachmentLoader(new TextureAtlas()) {
            @Override
            public RegionAttachment newRegionAttachment(Skin skin, String name, String path) {
                return new RegionAttachment(name);
            }

            @Override
            public MeshAttachment newMeshAttachment(Skin skin, String name, String path) {
                return new MeshAttachment(name);
            }
        };
        SkeletonData data;
        // json picks the reader. Both readers get the same loader and scale, and the scale must be
        // set before readSkeletonData because it is applied to positions and sizes as they are
        // read.
        if (json) {
            SkeletonJson reader = new SkeletonJson(loader);
            reader.setScale(scale);
            // The file name is fixed and joined to folder with a forward slash. Any read failure
            // throws here, before any of the lists is touched.
            data = reader.readSkeletonData(new FileHandle(folder + "/skeleton.json"));
        } else {
            SkeletonBinary reader = new SkeletonBinary(loader);
            reader.setScale(scale);
            data = reader.readSkeletonData(new FileHandle(folder + "/skeleton.skel"));
        }
        // Names are appended in the skeleton data's order, with no clearing or deduplication. A
        // caller that passes non-empty lists gets its earlier contents followed by these names.
        for (Animation animation : data.getAnimations()) animations.add(animation.getName());
        for (BoneData bone : data.getBones()) bones.add(bone.getName());
        for (EventData event : data.getEvents()) events.add(event.getName());
    }
}
