/*
 * Adds no fields or behaviour to AttachmentRI. Each constructor passes its attachment to the
 * parent constructor of the same version, which sets the matching field there.
 */
package com.taltavik.multispine.ri_spine;

/**
 * An AttachmentRI whose attachment is a bounding box.
 */
public class BoundingBoxAttachmentRI extends AttachmentRI {

    /**
     * The static type of the argument at the call site picks the overload, and so decides which
     * parent field gets set.
     */
    public BoundingBoxAttachmentRI(com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.attachments.Attachment a) {
        super(a);
    }

    public BoundingBoxAttachmentRI(com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.attachments.Attachment a) {
        super(a);
    }

    public BoundingBoxAttachmentRI(com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.attachments.Attachment a) {
        super(a);
    }

    public BoundingBoxAttachmentRI(com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.attachments.Attachment a) {
        super(a);
    }
}
