/*
 * Runnable that asks atlas to preload name when data is null, and otherwise adds the Pixmap data
 * under name, then calls Bitmap.confirmUpdate(true).
 */
package com.taltavik.ext_gamemanager;

import com.badlogic.gdx.graphics.Pixmap;

public final class AtlasTextureTask implements Runnable {
   public String name;
   public Pixmap data;
   public PixmapAtlas atlas;

   @Override
   public void run() {
      if (this.data == null) {
         this.atlas.preload(this.name);
      } else {
         this.atlas.addTexture(this.name, this.data);
      }

      Bitmap.confirmUpdate(true);
   }
}
