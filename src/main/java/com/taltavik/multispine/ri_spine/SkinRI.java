/*
 * Wraps whichever of four versioned Spine Skin objects it was built with and lists that skin's
 * attachments as AttachmentRI objects. Each constructor sets one skin field. getAttachments checks
 * the fields in a fixed order, reads attachments from the first non-null one, and wraps bounding
 * boxes as BoundingBoxAttachmentRI and the rest as plain AttachmentRI. The 4.1 and 3.8 skins hand
 * over their entry lists directly, while the 3.2 and 3.5 skins are queried slot by slot, so only
 * their constructors take a slot count.
 */
package com.taltavik.multispine.ri_spine;

import com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.Skin;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.attachments.Attachment;
import com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.attachments.BoundingBoxAttachment;

import com.badlogic.gdx.utils.Array;

public class SkinRI {

    public com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.Skin spine38Skin;
    public Skin spine32Skin;
    public com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.Skin spine41Skin;
    public com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.Skin spine35Skin;
    /** The 3.2 and 3.5 skins keep no list of all their attachments; they are gathered per slot. */
    public int slotCount;

    /**
     * Leaves slotCount at 0, since the 4.1 branch reads the skin's own entry list.
     */
    public SkinRI(com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.Skin skin41) {
        spine41Skin = skin41;
    }

    public SkinRI(com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.Skin skin35, int slotCount) {
        spine35Skin = skin35;
        this.slotCount = slotCount;
    }

    public SkinRI(Skin skin32, int slotCount) {
        spine32Skin = skin32;
        this.slotCount = slotCount;
    }

    public SkinRI(com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.Skin skin38) {
        spine38Skin = skin38;
    }

    /**
     * Returns a new array on each call; it is empty when no skin field is set.
     */
    public Array<AttachmentRI> getAttachments() {
        Array<AttachmentRI> attachments = new Array<>();
        if (spine41Skin != null) {
            Array list = spine41Skin.getAttachments();
            for (int i = 0; i < list.size; i++) {
                // Entries are SkinEntry objects, so the attachment is unwrapped before its type is
                // checked.
                Attachment att = ((com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.Skin.SkinEntry) list.get(i)).getAttachment();
                if (att instanceof BoundingBoxAttachment) {
                    attachments.add(new BoundingBoxAttachmentRI(att));
                } else {
                    attachments.add(new AttachmentRI(att));
                }
            }
        } else if (spine35Skin != null) {
            Array list = new Array();
            // Slots 0 to slotCount - 1 are each queried into the same list, so a slotCount of 0
            // gives an empty result.
            for (int slot = 0; slot < slotCount; slot++) spine35Skin.findAttachmentsForSlot(slot, list);
            for (int i = 0; i < list.size; i++) {
                com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.attachments.Attachment att = (com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.attachments.Attachment) list.get(i);
                // Each version has its own BoundingBoxAttachment class, so the check must use the
                // class from the same package as the skin.
                if (att instanceof com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.attachments.BoundingBoxAttachment) {
                    attachments.add(new BoundingBoxAttachmentRI(att));
                } else {
                    attachments.add(new AttachmentRI(att));
                }
            }
        } else if (spine32Skin != null) {
            Array list = new Array();
            for (int slot = 0; slot < slotCount; slot++) spine32Skin.findAttachmentsForSlot(slot, list);
            for (int i = 0; i < list.size; i++) {
                com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.attachments.Attachment att = (com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.attachments.Attachment) list.get(i);
                if (att instanceof com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.attachments.BoundingBoxAttachment) {
                    attachments.add(new BoundingBoxAttachmentRI(att));
                } else {
                    attachments.add(new AttachmentRI(att));
                }
            }
        } else if (spine38Skin != null) {
            // Follows the same path as the 4.1 branch, but with the 3.8 entry and attachment
            // classes.
            Array list = spine38Skin.getAttachments();
            for (int i = 0; i < list.size; i++) {
                com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.attachments.Attachment att = ((com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.Skin.SkinEntry) list.get(i)).getAttachment();
                if (att instanceof com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.attachments.BoundingBoxAttachment) {
                    attachments.add(new BoundingBoxAttachmentRI(att));
                } else {
                    attachments.add(new AttachmentRI(att));
                }
            }
        }
        return attachments;
    }
}
