/*
 * Holds a dialog button's label and optional action; run() does nothing without an action,
 * otherwise runs it directly or posts it through Utility.runOnMainThread.
 */
package com.taltavik.ext_gamemanager;

import com.taltavik.riextensions.utilities.Utility;

public class DialogBoxButtonInfo
{
    public String label;
    public Runnable action;
    public boolean runOnMainThread;

    public DialogBoxButtonInfo(String label)
    {
        this.label = label;
    }


    public void run()
    {
        if (action == null)  return;
        if (runOnMainThread) Utility.runOnMainThread(action);
        else action.run();
    }
}
