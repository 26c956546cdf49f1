/*
 * Wraps an attachment from one of four runtime packages behind a single type. Each constructor
 * sets one field and leaves the rest null, so the one non-null field shows which runtime the
 * attachment came from.
 */
package com.taltavik.multispine.ri_spine;

/**
 * Holds an attachment from one runtime version; the constructor used sets its field.
 */
public class AttachmentRI {
    /**
     * At most one of these four fields is set; a null argument leaves all four null.
     */
    public com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.attachments.Attachment spine41Attachment;
    public com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.attachments.Attachment spine35Attachment;
    public com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.attachments.Attachment spine32Attachment;
    public com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.attachments.Attachment spine38Attachment;

    public AttachmentRI(com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.attachments.Attachment a) {
        spine41Attachment = a;
    }

    public AttachmentRI(com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.attachments.Attachment a) {
        spine35Attachment = a;
    }

    public AttachmentRI(com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.attachments.Attachment a) {
        spine32Attachment = a;
    }

    public AttachmentRI(com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.attachments.Attachment a) {
        spine38Attachment = a;
    }
}
