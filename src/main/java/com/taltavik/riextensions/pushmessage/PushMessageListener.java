/*
 * Called with the message's whole payload as one dictionary; nothing is returned to the sender.
 */
package com.taltavik.riextensions.pushmessage;

import com.taltavik.riextensions.utilities.DictionaryKeyValue;

/**
 * The game's listener for push payloads, by key.
 */
public interface PushMessageListener {
    void onMessageReceived(DictionaryKeyValue payload);
}
