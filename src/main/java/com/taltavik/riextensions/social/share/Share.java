/*
 * Opens the studio's social pages by first sending an app-specific URI to the context cast to
 * Activity. Any exception, such as no app handling the scheme or a context that is not an
 * Activity, falls back to opening the web page through Utility.openUrl.
 */
package com.taltavik.riextensions.social.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.utilities.Utility;

public class Share {
    public static void openFacebookPage(){
        try {
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000000"));
            ((Activity) ExtensionManager.context).startActivity(browserIntent);
        } catch (Exception e) {
            Utility.openUrl("https://www.facebook.com/ExampleStudio");
        }

    }
    public static void openTwitterPage(){
        try {
            ((Activity) ExtensionManager.context).startActivity(new
                    Intent(Intent.ACTION_VIEW,
                    Uri.parse("twitter://user?screen_name=ExampleStudio")));
        } catch (Exception e) {
            Utility.openUrl("https://www.twitter.com/ExampleStudio");
        }
    }
}
