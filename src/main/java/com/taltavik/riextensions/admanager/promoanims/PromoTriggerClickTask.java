package com.taltavik.riextensions.admanager.promoanims;

import com.taltavik.riextensions.ui.webView.implementations.PromoAdView;

 /**
  * Posted to trigger a click on the promo view, if one exists. Errors are printed, not thrown.
  */
 final class PromoTriggerClickTask implements Runnable
 {

    @Override
    public void run()
    {
        try
        {
            if (PromoAdView.instance != null) PromoAdView.instance.triggerClick();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
