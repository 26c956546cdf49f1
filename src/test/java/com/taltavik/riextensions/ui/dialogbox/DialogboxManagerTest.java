package com.taltavik.riextensions.ui.dialogbox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.taltavik.riextensions.Host;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogboxManagerTest {
    Host host;
    final List<int[]> clicks = new ArrayList<>();

    @Before
    public void start() throws Exception {
        host = new Host(new DictionaryKeyValue());
    }

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void aPressedButtonReachesTheListenerWithItsIndex() {
        DialogboxManager.showDialog(7, "Restore", "Restore your purchases?", new String[]{"Yes", "No"}, new DialogboxListener() {
            @Override
            public void onDialogboxButtonClicked(int requestId, int buttonIndex, Runnable[] callbacks) {
                clicks.add(new int[]{requestId, buttonIndex});
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, clicks.size());
        assertArrayEquals(new int[]{7, 1}, clicks.get(0));
    }

    @Test
    public void aServerDialogsButtonRunsItsActions() throws Exception {
        DialogboxManager.showDialogFromJson(new JSONObject("{\"title\":\"News\",\"body\":\"Hi\",\"buttons\":[{\"text\":\"Open\",\"actions\":[{\"type\":\"url\",\"thread\":\"ui\",\"url\":\"https://example.org/news\"}]}]}"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://example.org/news", shadowOf(host.activity).getNextStartedActivity().getData().toString());
    }
}
