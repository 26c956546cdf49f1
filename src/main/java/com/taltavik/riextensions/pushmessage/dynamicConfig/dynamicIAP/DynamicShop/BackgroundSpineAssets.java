/*
 * Plain holder that groups the atlas, skeleton and texture files with a scale, animation names and
 * a frame count.
 */
package com.taltavik.riextensions.pushmessage.dynamicConfig.dynamicIAP.DynamicShop;

import java.io.File;

public class BackgroundSpineAssets {
    public File atlasFile;
    public File skeletonFile;
    public File textureFile;
    public float scale = 1;
    public String[] animationNames;
    public int frameCount;
}
