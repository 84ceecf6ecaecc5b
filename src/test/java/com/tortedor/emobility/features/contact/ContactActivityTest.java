/*
 * Robolectric tests of the contact form. Each test reaches ContactActivity through the support
 * screen's list, so the form gets the same intent the app would give it, then fills in the fields,
 * sends, and checks the message the backend recorded. Each test connects the app to a fresh
 * backend in setUp and closes it in tearDown. The first test covers a logged-out sender, who must
 * type an address. The second covers a logged-in sender, whose login is sent as the address, and a
 * send the backend refuses.
 */
package com.tortedor.emobility.features.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.ViewSwitcher;

import com.google.gson.JsonObject;
import com.tortedor.emobility.R;
import com.tortedor.emobility.app.App;
import com.tortedor.emobility.features.support.SupportActivity;
import com.tortedor.emobility.testutil.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import backend.StandInBackend;

@RunWith(RobolectricTestRunner.class)
public class ContactActivityTest {

    private App app;
    private StandInBackend backend;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        backend = StandIn.connect(app);
    }

    @After
    public void tearDown() {
        backend.close();
    }

    /** Opens the contact form as the support screen does, from its "Contact us" section. */
    private void open() {
        Activity support = Robolectric.buildActivity(SupportActivity.class).setup().get();
        RecyclerView list = support.findViewById(R.id.list);
        // The support list binds its rows asynchronously, so clicking before both rows exist would
        // hit a missing child; row 1 is the entry that opens the contact form.
        StandIn.await(() -> list.getChildCount() == 2);
        list.getChildAt(1).performClick();
        // Taking the intent the support screen actually started, rather than building one, gives
        // the form whatever extras that screen passes.
        Intent intent = shadowOf(support).getNextStartedActivity();
        activity = Robolectric.buildActivity(ContactActivity.class, intent).setup().get();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private boolean sendEnabled() {
        return activity.findViewById(R.id.contact_button_send_request).isEnabled();
    }

    private void send() {
        activity.findViewById(R.id.contact_button_send_request).performClick();
    }

    private boolean sent() {
        // Only a successful send switches the switcher to child 1; a refused send leaves it
        // unchanged, as the second test checks.
        return ((ViewSwitcher) activity.findViewById(R.id.viewswitcher)).getDisplayedChild() == 1;
    }

    @Test
    public void loggedOutUserSendsReasonMessageAndMail() {
        open();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.etContactEmail).getVisibility());
        assertFalse(sendEnabled());
        type(R.id.etContactMessage, "The display stays dark.");
        assertFalse(sendEnabled());
        type(R.id.etContactEmail, "someone");
        assertFalse(sendEnabled());
        type(R.id.etContactEmail, "someone@mail.example");
        assertTrue(sendEnabled());
        ((Spinner) activity.findViewById(R.id.contact_topic_reasons)).setSelection(1);
        // Idling the main looper lets the spinner deliver its selection. Spinner position 1
        // reaches the backend as reason id 2.
        ShadowLooper.idleMainLooper();
        // The copy switch starts on, as the second test shows, so this click turns it off and
        // senderCopy arrives false.
        activity.findViewById(R.id.swContactSendCopy).performClick();

        send();
        StandIn.await(this::sent);

        JsonObject message = backend.contactMessages().get(0);
        assertEquals("someone@mail.example", message.get("senderAddress").getAsString());
        assertEquals(2, message.get("contactReasonId").getAsInt());
        assertFalse(message.get("senderCopy").getAsBoolean());
        assertEquals("The display stays dark.", message.get("message").getAsString());
    }

    @Test
    public void loggedInUserSendsWithoutMailAndSeesFailures() {
        StandIn.logIn(app, StandIn.DRIVER, StandIn.DRIVER_PW);
        open();

        // With a session the address field is hidden, and the sender address comes from the login,
        // as the senderAddress assertion below shows.
        assertEquals(View.GONE, activity.findViewById(R.id.etContactEmail).getVisibility());
        type(R.id.etContactMessage, "  ");
        // Whitespace counts as text for enabling the button, so the blank message gets as far as
        // the backend.
        assertTrue(sendEnabled());
        send(); // the backend refuses a blank message
        StandIn.await(() -> app.getString(R.string.network_error_posting_failed_generic).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(sent());
        // After the failure the form is still shown and the button is usable again, so the user
        // can retry without reopening the screen.
        assertTrue(sendEnabled());

        type(R.id.etContactMessage, "Please send my invoice again.");
        send();
        StandIn.await(this::sent);

        JsonObject message = backend.contactMessages().get(0);
        assertEquals(StandIn.DRIVER, message.get("senderAddress").getAsString());
        // No spinner selection was made, so the default reason id 1 is sent, together with the
        // copy switch's default on state.
        assertEquals(1, message.get("contactReasonId").getAsInt());
        assertTrue(message.get("senderCopy").getAsBoolean());
    }
}
