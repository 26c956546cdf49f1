/*
 * Wraps bone data from one of four Spine runtime packages so callers can read it without knowing
 * the version. Each constructor fills exactly one field and leaves the others null.
 */
package com.taltavik.multispine.ri_spine;

/**
 * Holds bone data from one runtime version.
 */
public class BoneDataRI {
    public  com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.BoneData spine32BoneData;
    public com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.BoneData spine35BoneData;
    public com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.BoneData spine38BoneData;
    public com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.BoneData spine41BoneData;

    public BoneDataRI(com.taltavik.multispine.spine_4_1_00.esotericsoftware.spine.BoneData spine41BoneData) {
        this.spine41BoneData = spine41BoneData;
    }

    public BoneDataRI(com.taltavik.multispine.spine_3_5_51.esotericsoftware.spine.BoneData spine35BoneData) {
        this.spine35BoneData = spine35BoneData;
    }

    public BoneDataRI(com.taltavik.multispine.spine_3_2_01.esotericsoftware.spine.BoneData spine32BoneData) {
        this.spine32BoneData = spine32BoneData;
    }

    public BoneDataRI(com.taltavik.multispine.spine_3_8_95.esotericsoftware.spine.BoneData spine38BoneData) {
        this.spine38BoneData = spine38BoneData;
    }

    public String getName(){
        // Fields are checked in the order 4.1, 3.5, 3.2, 3.8, and the first non-null one supplies
        // the name; if none is set, the result is null.
        String ret=null;
        if(spine41BoneData!=null){
             ret =spine41BoneData.getName();
        }else if(spine35BoneData!=null){
            ret=spine35BoneData.getName();
        }else if(spine32BoneData!=null){
            ret=spine32BoneData.getName();
        }else if(spine38BoneData!=null){
            ret=spine38BoneData.getName();
        }
        return ret;
    }
}
