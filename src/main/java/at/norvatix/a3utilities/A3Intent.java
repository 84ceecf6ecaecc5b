package at.norvatix.a3utilities;

import android.content.Intent;
import android.net.Uri;

/**
 * Intents that hand over to other apps: mail, dialer and map routing.
 */
public class A3Intent {

    private A3Intent() {
    }

    public static Intent newEmailIntent(String to, String subject, String body, String cc) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        intent.putExtra(Intent.EXTRA_CC, new String[]{cc});
        return intent;
    }

    public static Intent newDialIntent(String phoneNumber) {
        return new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
    }

    /**
     * Asks a maps app for a route from the current position to the given point.
     */
    public static Intent newMapsRoutingIntent(double latitude, double longitude) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("google.navigation:q=" + latitude + "," + longitude));
    }
}
