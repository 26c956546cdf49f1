package com.taltavik.riextensions.privacy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;

import com.taltavik.riextensions.ExtensionManager;
import com.taltavik.riextensions.Host;
import com.taltavik.riextensions.R;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;
import com.taltavik.riextensions.utilities.Utility;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class GDPRTest {
    Host host;

    @Before
    public void start() throws Exception {
        host = new Host(new DictionaryKeyValue());
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void theAnswerGivenInTheConsentDialogIsStored() {
        assertFalse(GDPR.initConsent());
        Dialog dialog = ShadowDialog.getLatestDialog();
        WebView page = dialog.findViewById(R.id.b);
        assertEquals("file:///android_asset/permission.html", shadowOf(page).getLastLoadedUrl());

        ((WebViewInterface) shadowOf(page).getJavascriptInterface("Android")).getConsentFromWebView(false);
        assertEquals("false", Utility.getStringPref("userConsent", "NA"));
        assertFalse(ExtensionManager.isGdprRegion);
        assertFalse(dialog.isShowing());
    }
}
