package com.taltavik.riextensions.admanager;

import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Utility;

public final class AdManager$3 extends Thread
{
    public String spot;

    @Override
    public void run()
    {
        try
        {

            if (AdManager.getAdCache().get(spot) instanceof String)
            {
                Debug.log("Admanager:" + spot+": (waiting for download to finish)");
            }
            // The wait has no time limit. The loop ends when the download either stores an Ad or
            // removes the entry.
            while (AdManager.getAdCache().get(spot) != null && AdManager.getAdCache().get(spot) instanceof String)
            {
                Utility.sleepMillis(1000);
            }

            // A failed download removes the entry, and then there is nothing to show.
            if (AdManager.getAdCache().get(spot) == null)
            {
                return;
            }

            AdManager.showCachedAd(spot);
        }
        catch (Exception e)
        {
            // On error the global listener receives a hidden notification, so the caller does not
            // wait for an ad that will never appear.
            if(AdManager.getAdManagerEvents() != null) { AdManager.notifyListenerRefresh(); }
            Debug.logException("AdManager->showAd->thread:"+ spot, e);
            Utility.logThrowable("AdManager->showAd->thread:" + spot, e);
        }

    }
}
