/*
 * Robolectric tests that plant a Timber tree collecting every logged message, start the Firebase
 * messaging services with hand-built intents, and compare the collected messages in order.
 * tearDown uproots all trees so that no tree outlives its test.
 */
package com.tortedor.emobility.messaging;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import timber.log.Timber;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest {

    private final List<String> logged = new ArrayList<>();

    private void plantTree() {
        Timber.plant(new Timber.Tree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                logged.add(message);
            }
        });
    }

    @After
    public void tearDown() {
        Timber.uprootAll();
    }

    @Test
    public void messagesAreLoggedWithTheirPayloads() {
        plantTree();
        // The first intent carries a sender, a notification body and one data entry. The second
        // carries only a sender, so it yields only its From line.
        Intent full = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("from", "sender-1").putExtra("notification_body", "Charge finished").putExtra("chargeId", "9001");
        Robolectric.buildService(EnioFirebaseMessagingService.class, full).create().startCommand(0, 1);
        Robolectric.buildService(EnioFirebaseMessagingService.class, new Intent().putExtra("from", "sender-2"))
                .create().startCommand(0, 2);

        // The expected order for each message is sender, then data payload, then notification
        // body.
        assertEquals(Arrays.asList("From: sender-1", "Message data payload: {chargeId=9001}",
                "Message Notification Body: Charge finished", "From: sender-2"), logged);
    }

    @Test
    public void aRefreshedTokenIsLogged() {
        plantTree();
        // The assertion allows exactly this one line, so the token value must not be logged.
        Robolectric.buildService(EnioFirebaseInstanceIDService.class, new Intent("com.google.firebase.INSTANCE_ID_EVENT"))
                .create().startCommand(0, 1);

        assertEquals(Arrays.asList("Refreshed token received"), logged);
    }
}
