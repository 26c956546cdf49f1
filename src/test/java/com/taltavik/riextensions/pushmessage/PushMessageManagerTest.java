package com.taltavik.riextensions.pushmessage;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.taltavik.riextensions.Host;
import com.taltavik.riextensions.pushmessage.util.PushMessagingService;
import com.taltavik.riextensions.utilities.DictionaryKeyValue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PushMessageManagerTest {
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
    public void aPushPayloadReachesTheGamesListener() {
        List<DictionaryKeyValue> received = new ArrayList<>();
        PushMessageManager.setListener(received::add);
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT");
        message.putExtra("reward", "coins_50");
        Robolectric.buildService(PushMessagingService.class, message).create().startCommand(0, 1);
        assertEquals(1, received.size());
        assertEquals("coins_50", received.get(0).get("reward"));
    }
}
