/*
 * Robolectric tests of the support screen against a local backend server that setUp starts with
 * fresh seed data and tearDown stops. One test, under German qualifiers, checks both section rows
 * and the screens their clicks start. The other stops the server first and expects the generic
 * network error toast.
 */
package com.tortedor.emobility.features.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import com.tortedor.emobility.R;
import com.tortedor.emobility.app.App;
import com.tortedor.emobility.features.contact.ContactActivity;
import com.tortedor.emobility.model.HtmlSection;
import com.tortedor.emobility.testutil.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import at.norvatix.activities.A3WebActivity;
import backend.StandInBackend;

@RunWith(RobolectricTestRunner.class)
public class SupportActivityTest {

    private App app;
    private StandInBackend backend;

    @Before
    public void setUp() throws Exception {
        app = (App) RuntimeEnvironment.getApplication();
        // connect also stores this server as the app's backend and rebuilds the API, so the
        // screen's requests go to it.
        backend = StandIn.connect(app);
    }

    @After
    public void tearDown() {
        backend.close();
    }

    @Test
    @Config(qualifiers = "de")
    public void listsTheSectionsOfTheDeviceLanguageAndOpensThem() {
        // the drawer's "more" item starts the support screen
        Activity activity = Robolectric.buildActivity(SupportActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.list);
        // Rows appear only after the asynchronous load, so the test pumps the main looper until
        // both rows exist.
        StandIn.await(() -> list.getChildCount() == 2);

        assertEquals("Häufige Fragen", ((TextView) list.getChildAt(0)).getText().toString());
        assertEquals("Kontakt", ((TextView) list.getChildAt(1)).getText().toString());

        list.getChildAt(0).performClick();
        // Wait for the started intent before taking it, because getNextStartedActivity also
        // removes it from the queue.
        StandIn.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(A3WebActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("Häufige Fragen", page.getStringExtra("extra_title_string"));
        assertEquals("<h1>FAQ</h1><p>Anstecken, Zahlung wählen und Laden starten.</p>", page.getStringExtra("extra_data_string"));
        // the page takes the HTML as it is, not as a percent-encoded address
        WebView web = Robolectric.buildActivity(A3WebActivity.class, page).setup().get().getSupportFragmentManager()
                .findFragmentByTag("tag_fragment").getView().findViewById(android.R.id.content);
        // The shadow records the data last given to loadDataWithBaseURL, so this shows the extra
        // reached the WebView unchanged.
        assertEquals(page.getStringExtra("extra_data_string"), shadowOf(web).getLastLoadDataWithBaseURL().data);

        list.getChildAt(1).performClick();
        Intent contact = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContactActivity.class.getName(), contact.getComponent().getClassName());
        HtmlSection section = contact.getParcelableExtra(ContactActivity.EXTRA_CONTACT_SECTION);
        assertNotNull(section);
        assertEquals(3, section.getContactReasons().size());
    }

    @Test
    public void unreachableBackendShowsTheNetworkError() {
        // Stopping the server before the screen is built makes its load fail.
        backend.close();
        Robolectric.buildActivity(SupportActivity.class).setup();

        // Passes once the latest toast equals the generic network error text, and fails after ten
        // seconds otherwise.
        StandIn.await(() -> app.getString(R.string.network_error_generic).equals(ShadowToast.getTextOfLatestToast()));
    }
}
