/*
 * Shows dialogs described by JSON objects. receivedNewDialog keeps one STICKY dialog in storage
 * under "dialog": it replaces the stored one when the signatures differ and otherwise shows the
 * stored copy. processDialog drops dialogs that are expired or past their launch count, interrupts
 * a previous dialog thread still alive, then starts a thread that waits the optional delay and
 * calls showDialogFromJson. That method builds the buttons and passes their texts to showDialog,
 * which creates the dialog on the main thread; a click calls onClick on the button at the same
 * index.
 */
package com.taltavik.riextensions.ui.dialogbox;

import com.taltavik.riextensions.pushmessage.PushMessageManager;
import com.taltavik.riextensions.ui.dialogbox.implementations.AndroidDialogbox;
import com.taltavik.riextensions.utilities.Debug;
import com.taltavik.riextensions.utilities.Storage;
import com.taltavik.riextensions.utilities.Utility;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DialogboxManager {


    /**
     * Holds only the most recently started dialog thread, which processDialog checks and
     * interrupts before replacing it.
     */
    public static Thread dialogThread;

    public static void receivedNewDialog(final JSONObject dlg) {
        logDialog("receivedNewDialog(" + dlg + ")");
        try {
            // A missing notification_type throws here and reaches the outer catch, so nothing is
            // shown.
            String type = dlg.getString("notification_type");
            JSONObject part = null;
            if (type.equals("STICKY")) {
                try {
                    if (Storage.getString("dialog", null) != null) {
                        part = new JSONObject(Storage.getString("dialog", null));
                        // Same signature: the stored copy stays in part and is shown instead of
                        // the incoming one. Different signature: the stored entry is removed and
                        // the new dialog is stored below.
                        if (!part.getString("signature").equals(dlg.getString("signature"))) {
                            PushMessageManager.removeStored("dialog");
                            part = null;
                        }
                    }

                    if (part == null) {
                        Storage.setString("dialog", dlg.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (type.equals("NON-STICKY")) {
                // non-sticky dialogs are not stored
            }
            try {
                // NON-STICKY and any other type fall through to show the incoming object
                // unchanged.
                processDialog(part != null ? part : dlg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void processDialog(final JSONObject dlg) {
        logDialog("processDialog(" + dlg + ")");
        if (dlg == null) {
            return;
        }
        try {
            boolean expired = PushMessageManager.isExpired(dlg, "dialog", true);
            boolean launchCountExceeded = PushMessageManager.checkLaunchCount(dlg, "dialog", true);

            // Either check returning true stops processing before any thread is started.
            if (expired || launchCountExceeded) {
                return;
            }

            try {
                if (dialogThread != null && dialogThread.isAlive()) {
                    dialogThread.interrupt();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            dialogThread = new Thread(new Runnable() {
                public void run() {
                    try {
                        // The delay arrives as a string, e.g. "3000" waits 3000 ms; a missing or
                        // non-numeric value skips the wait and the dialog shows at once.
                        Utility.sleepMillis(Integer.parseInt(dlg.getString("delay")));
                    } catch (Exception e) {
                        //delay tag not present
                    }

                    try {
                        DialogboxManager.showDialogFromJson(dlg);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            });
            dialogThread.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showDialog(final int requestId, final String title, final String body, final String[] buttonTitles, final DialogboxListener listener) {
        // Android views must be created on the main thread, and this method can be called from the
        // dialog worker thread.
        Utility.runOnMainThread(new Runnable() {
            public void run() {
                new AndroidDialogbox(requestId, title, body, buttonTitles, listener).show();
            }
        });
    }

    public static void showDialogFromJson(final JSONObject o) {
        logDialog("startURLOnUIThread(" + o + ")");

        final String title;
        final String body;
        final Button[] buttons;

        String titleAndroid = "Example Studio";
        String bodyAndroid;

        // A missing title leaves the default title and an empty body; a present title with a
        // missing body keeps the title and uses an empty body.
        try {
            titleAndroid = o.getString("title");
            bodyAndroid = o.getString("body");
        } catch (JSONException e) {
            e.printStackTrace();
            bodyAndroid = "";
         }

        title = titleAndroid;
        body = bodyAndroid;

        Button[] buttonsAndroid = null;


        try {
            JSONArray buttonData = o.getJSONArray("buttons");
            buttonsAndroid = new Button[buttonData.length()];

            for (int i = 0; i < buttonData.length(); i++) {

                try {
                    buttonsAndroid[i] = new Button(buttonData.getJSONObject(i));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        } catch (JSONException e) {
            // A missing buttons array falls back to a single OK button whose action is dismiss.
            e.printStackTrace();

            try {

                buttonsAndroid = new Button[]{new Button(new JSONObject("{\"text\": \"OK\",\"actions\": [{\"type\": \"dismiss\",\"thread\": \"ui\"}]}"))};

            } catch (JSONException e2) {
                e2.printStackTrace();
            }

        }

        buttons = buttonsAndroid;

        // Texts keep the order of buttons, so the index reported on click maps back to the
        // matching Button.
        final String buttonTexts[] = new String[buttons.length];
        for (int i = 0; i < buttons.length; i++) {
            buttonTexts[i] = buttons[i].text;
        }


        showDialog(-1, title, body, buttonTexts, new DialogboxListener() {
            @Override
            public void onDialogboxButtonClicked(int i, int index, Runnable[] r) {
                buttons[index].onClick();
            }
        });
    }

    static public void logDialog(String text){
        Debug.log("DialogBoxManager >>> "+text);
    }

}
