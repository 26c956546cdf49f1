/*
 * Checks the round trip of a game dialog: asking for a rewarded video with none loaded shows an
 * Android alert titled "No Video" and registers popup 0 in GameManager. Pressing its positive
 * button removes that popup and dismisses the dialog.
 */
package com.taltavik.riextensions.ui.dialogbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.taltavik.gamemanager.GameManager;
import com.taltavik.newgameproject.Game;
import com.taltavik.riextensions.Host;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DialogboxManagerTest {
    Host host;

    @After
    public void stop() {
        host.stop();
    }

    @Test
    public void theGamesDialogIsShownAndItsAnswerReachesTheGame() throws Exception {
        // UnityAds is not filled here, which is why the show request below finds no video.
        host = new Host().start();
        // no video was loaded: the game tells the player through PlatformService.showDialog
        Game.showRewardedVideoWithoutListener("coins:50", "test");
        host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("No Video", org.robolectric.Shadows.shadowOf(dialog).getTitle().toString());
        // Popup 0 is held in the game's popup list while the dialog is open.
        assertTrue(GameManager.instance.popups.contains(Integer.valueOf(0)));

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The click's effect reaches the game asynchronously, so the removal is waited for, not
        // asserted at once.
        host.waitFor(() -> !GameManager.instance.popups.contains(Integer.valueOf(0)));
        assertFalse(dialog.isShowing());
    }
}
