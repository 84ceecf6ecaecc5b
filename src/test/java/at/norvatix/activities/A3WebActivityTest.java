/*
 * Checks with Robolectric that A3WebActivity, opened for a URL with reload on error enabled, still
 * reloads that URL from its first menu item after the activity is recreated. The test recreates
 * the activity, reports a load error to the fragment's web view and loads about:blank, so the last
 * loaded URL differs. It then clicks the menu item and expects the original URL again.
 */
package at.norvatix.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.tortedor.emobility.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class A3WebActivityTest {

    @Test
    public void reloadItemLoadsThePageAgainAfterRecreation() {
        String url = "http://127.0.0.1/pages/help";
        Intent intent = new A3WebActivity.Builder(RuntimeEnvironment.getApplication())
                .with(url, null).showReloadOnError(R.string.cannot_load_right_now, 0).build();
        ActivityController<A3WebActivity> controller = Robolectric.buildActivity(A3WebActivity.class, intent).setup();
        // Recreation comes before the error, so the URL has to survive the saved state.
        controller.recreate();
        A3WebActivity activity = controller.get();
        WebView page = activity.getSupportFragmentManager().findFragmentByTag("tag_fragment")
                .getView().findViewById(android.R.id.content);

        // the restored page fails to load and shows the web view's error page
        shadowOf(page).getWebViewClient().onReceivedError(page, -2, "offline", url);
        page.loadUrl("about:blank");
        shadowOf(activity).clickMenuItem(0);

        assertEquals(url, shadowOf(page).getLastLoadedUrl());
    }
}
