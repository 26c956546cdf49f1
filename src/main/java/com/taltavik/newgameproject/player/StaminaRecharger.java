/*
 * On start, adds lives for the time that has passed and keeps the last refill time in Storage
 * under "stamina.last". With nothing saved, it defaults to now, so the first start grants nothing.
 */
package com.taltavik.newgameproject.player;

import com.taltavik.platform.PlatformService;
import com.taltavik.platform.Storage;

/**
 * Lives come back with time: one for every rechargeMinutes since the last refill, counted when the
 * game starts.
 */
public class StaminaRecharger {
    public static float rechargeMinutes = 30;

    public static void initialize() {
        long now = PlatformService.currentTimeMillis();
        long last = Long.parseLong(Storage.get("stamina.last", "" + now));
        long step = (long) (rechargeMinutes * 60000);
        // Only whole steps count. For example, 75 minutes at 30-minute steps gives 2 lives, and
        // last moves forward 60 minutes, so the 15 minutes left over count next time.
        int gained = (int) ((now - last) / step);
        if (gained > 0) {
            PlayerProfile.addLives(gained);
            last += gained * step;
        }
        // At or above the cap the clock resets to now, so time spent full banks no lives.
        if (PlayerProfile.getLives() >= PlayerProfile.MAX_LIVES) {
            last = now;
        }
        Storage.save("stamina.last", "" + last);
    }
}
