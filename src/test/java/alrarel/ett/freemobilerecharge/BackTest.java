/*
 * Drives Back end to end. Each test logs a number in, sets the preferences Back reads, schedules
 * it with requestBackground and delivers the alarm's broadcast by hand. The first test checks
 * three things: installed offers are credited only once, referrals credit the rupee wallet, and
 * each event notifies. The second checks that a repeated signup gets the number logged out when
 * both safety flags are set. Results are awaited on both the local preferences and the backend's
 * record.
 */
package alrarel.ett.freemobilerecharge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

public class BackTest extends AppTest {

    @Before
    public void coinSound() {
        // Gives every media source empty media info, so playing a sound inside Back does not fail
        // under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
    }

    /** Schedules Back as the login does and fires the alarm. */
    void fireBack() {
        Globals.requestBackground(app, true);
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // The alarm's PendingIntent is unwrapped to its saved intent and sent as a broadcast,
        // since the alarm does not fire by itself in the test.
        Intent fired = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        app.sendBroadcast(fired);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void backCreditsInstalledOffersAndNewReferralsAndNotifies() throws Exception {
        String phone = "+919812345678";
        login(phone);
        // Read as a baseline because this fixed number keeps its backend record between runs.
        double w1 = record(phone).optDouble("w1", 0);
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.photoeditor";
        // Only the first offer's package is installed; the other two packages are not.
        shadowOf(app.getPackageManager()).installPackage(installed);
        Globals.savePreferences(app, "offerName", "Try Photo Editor;#Install Recipe Book;#Visit Our Website;#");
        Globals.savePreferences(app, "offerPackage", "com.example.photoeditor;#com.example.recipes;#app.not.found;#");
        Globals.savePreferences(app, "offerPrice", "0.75;#12;#5;#");
        Globals.savePreferences(app, "offerType", "dollar;#rupee;#rupee;#");
        fireBack();
        assertEquals(0.75f, Globals.loadWalletPreferences(app, "wallet_dollar"), 0.001);
        // The test expects the installed package and "app.not.found" to count as completed, while
        // the uninstalled recipes offer stays pending.
        assertEquals("com.example.photoeditor;#app.not.found;#", Globals.loadPreferences(app, "offerComp"));
        // Splitting after each ";#" keeps the separator, so entry [1] is the second notification
        // text.
        assertEquals("You earned Rs.5 for completing offer: Visit Our Website;#", Globals.loadPreferences(app, "offerNtfc").split("(?<=;#)")[1]);
        await(() -> Globals.loadIntPreferences(app, "ref_amount") == 1);
        // 5 from the third offer plus 15 for the one referral.
        assertEquals(5f + 15f, Globals.loadWalletPreferences(app, "wallet_rupee"), 0.001);
        assertTrue(Globals.loadPreferences(app, "offerNtfc").endsWith("You have made 1 referral.;#"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(3, shadowOf(notifications).getAllNotifications().size());
        // The backend's w1 must rise by exactly 0.75 over the baseline.
        await(() -> { try { return Math.abs(record(phone).getDouble("w1") - w1 - 0.75) < 0.001; } catch (Exception e) { return false; } });
        // A second run must not credit again: afterwards the dollar wallet and the notification
        // count must be unchanged.
        fireBack();
        // Waits until the backend lists at least two offers, so the second run's posts have landed
        // before comparing.
        await(() -> { try { return record(phone).getJSONArray("offers").length() >= 2; } catch (Exception e) { return false; } });
        assertEquals(0.75f, Globals.loadWalletPreferences(app, "wallet_dollar"), 0.001);
        assertEquals(3, shadowOf(notifications).getAllNotifications().size());
    }

    @Test
    public void aNumberSignedUpAgainIsLoggedOutWhenAdsAreSafe() throws Exception {
        String phone = newNumber();
        login(phone);
        // Both flags are set to "1" before the signup; the test's name ties the logout to them.
        Globals.savePreferences(app, "is_safe", "1");
        Globals.savePreferences(app, "locsafe", "1");
        Globals.DBSignUp(app);
        fireBack();
        // After the first run, the fixed sleep gives the backend's reply time to arrive before
        // asserting that the login still stands.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1", Globals.loadPreferences(app, "is_loggedin"));
        // A second signup for the same number should make the backend answer "blocked", which
        // checkNum turns into is_loggedin "0".
        Globals.DBSignUp(app);
        fireBack();
        await(() -> Globals.loadPreferences(app, "is_loggedin").equals("0"));
    }
}
