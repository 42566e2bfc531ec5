/*
 * Drives the home screen, MainActivity, under Robolectric. Each test seeds preferences through
 * Globals, opens the activity, then clicks a view and checks the text shown or the intent started
 * next. The next helper turns each started intent into one string, so tile routing and outside
 * links are compared the same way. Tests that log in a fresh number poll the backend record until
 * a value changes, because those writes finish off the main thread. The ad test relies on the
 * shared static Globals.interstitialAds and counts retries by watching that field being replaced.
 */
package alrarel.ett.freemobilerecharge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.demach.konotor.Konotor;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;

import org.junit.Test;

public class HomeTest extends AppTest {

    String next(Activity screen) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction() + " " + intent.getDataString();
    }

    @Test
    public void homeShowsTheWalletsAndOpensEachScreenAndRefreshesOnReturn() throws Exception {
        // The wallets are seeded before the screen opens so it shows them at once. 3.5 comes back
        // with two decimals and two trailing spaces, "$ 3.50  ".
        Globals.saveWalletPreferences(app, "wallet_dollar", 3.5f);
        Globals.saveWalletPreferences(app, "wallet_rupee", 20.25f);
        Globals.saveIntPreferences(app, "ref_amount", 2);
        MainActivity home = open(MainActivity.class);
        assertEquals("$ 3.50  ", home.wttv2.getText().toString());
        // wallet_recharge is never set here, so the recharge wallet shows 0.00.
        assertEquals("Rs. 0.00  ", home.wttv3.getText().toString());
        assertEquals("Rs. 20.25  ", home.wttv4.getText().toString());
        assertEquals("Referrals made: 2", home.reftxt.getText().toString());
        // tiles and screens are parallel arrays: the tile at index i must start the activity at
        // index i, e.g. home.leader opens Leaderboard.
        View[] tiles = {home.arl1, home.arl2, home.arl3, home.arl5, home.arl7, home.arl10, home.leader, home.myrefs};
        Class<?>[] screens = {EarnDollars.class, EarnRecharge.class, EarnRupee.class, Payments.class,
                Notifications.class, Help.class, Leaderboard.class, Contest.class};
        for (int i = 0; i < tiles.length; i++) {
            tiles[i].performClick();
            assertEquals(screens[i].getName(), next(home));
        }
        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.drawer_layout);
        // With the drawer open, Back is expected to close the drawer rather than finish the
        // activity.
        drawer.openDrawer(GravityCompat.START, false);
        home.onBackPressed();
        assertFalse(home.isFinishing());
        Globals.saveWalletPreferences(app, "wallet_recharge", 12f);
        // Any result coming back from Payments, even RESULT_CANCELED, must make home read the
        // wallets again, so the 12 saved while home was open now appears.
        shadowOf(home).receiveResult(new Intent(home, Payments.class), Activity.RESULT_CANCELED, null);
        assertEquals("Rs. 12.00  ", home.wttv3.getText().toString());
    }

    @Test
    public void scratchTileOpensOncePerDay() throws Exception {
        // The first click is expected to open ScratchOff. The second click in the same run must
        // show the already-used message and start nothing.
        Globals.savePreferences(app, "scratch_avail", "0");
        Globals.savePreferences(app, "scratch_date", "01 Jan, 2026");
        MainActivity home = open(MainActivity.class);
        home.arl4.performClick();
        assertEquals(ScratchOff.class.getName(), next(home));
        home.arl4.performClick();
        assertEquals("You have already used today's coupon. Please try tomorrow", message());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void shareSendsTheReferralLink() {
        // The saved REFLINK must reach the share intent as EXTRA_TEXT, wrapped inside an
        // ACTION_CHOOSER intent.
        Globals.savePreferences(app, "REFLINK", "https://example.com/r/42");
        MainActivity home = open(MainActivity.class);
        home.reffrnd.performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://example.com/r/42", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateRequestsTheRewardOpensTheStoreAndHidesTheTile() throws Exception {
        String phone = newNumber();
        login(phone);
        MainActivity home = open(MainActivity.class);
        assertEquals(View.VISIBLE, home.arl6.getVisibility());
        home.arl6.performClick();
        // The neutral button of the rate dialog must open the store page for the app's own
        // package.
        tap(AlertDialog.BUTTON_NEUTRAL);
        assertEquals("android.intent.action.VIEW market://details?id=alrarel.ett.freemobilerecharge", next(home));
        // The reward is written to the backend asynchronously, so the test polls the number's
        // record until rate is 1. An exception while fetching counts as "not yet".
        await(() -> { try { return record(phone).optInt("rate") == 1; } catch (Exception e) { return false; } });
        assertEquals(View.GONE, open(MainActivity.class).arl6.getVisibility());
        // Even with wallet_rate cleared and is_safe "0", a freshly opened home must keep the rate
        // tile hidden once the reward has been recorded.
        Globals.savePreferences(app, "wallet_rate", "");
        Globals.savePreferences(app, "is_safe", "0");
        assertEquals(View.GONE, open(MainActivity.class).arl6.getVisibility());
    }

    @Test
    public void feedbackOpensTheSupportChatForTheLoggedInNumber() {
        login("+919800000017");
        MainActivity home = open(MainActivity.class);
        home.arl9.performClick();
        assertEquals("Support Team", shadowOf(dialog()).getTitle().toString());
        // Opening the support chat sets Konotor's identifier to the logged-in number.
        assertEquals("+919800000017", Konotor.getInstance(app).identifier);
    }

    @Test
    public void moreAppsOpensTheStorePageOrItsWebPage() {
        // The morea preference is the exact link the tile opens as a VIEW intent.
        Globals.savePreferences(app, "morea", "market://search?q=pub:EarnApps");
        MainActivity home = open(MainActivity.class);
        home.recappsrl.performClick();
        assertEquals("android.intent.action.VIEW market://search?q=pub:EarnApps", next(home));
    }

    @Test
    public void adsAreRequestedWhenTheServerSaysSafeElseBannersAreHidden() throws Exception {
        String phone = newNumber();
        login(phone);
        // is_safe and locsafe both set to "1", plus an ad unit id under full, are the conditions
        // under which every listed screen must create an interstitial bound to itself.
        Globals.savePreferences(app, "is_safe", "1");
        Globals.savePreferences(app, "locsafe", "1");
        Globals.savePreferences(app, "full", "ca-app-pub-interstitial");
        for (Class<? extends Activity> screen : new Class[]{MainActivity.class, Leaderboard.class, Notifications.class, Payments.class, Paypal.class}) {
            Activity shown = open(screen);
            // Each screen must be both the activity and the listener of the new ad, and it must
            // reuse the shared Globals.adr request.
            assertSame(shown, Globals.interstitialAds.activity);
            assertSame(shown, Globals.interstitialAds.listener);
            assertEquals("ca-app-pub-interstitial", Globals.interstitialAds.adUnitId);
            assertSame(Globals.adr, Globals.interstitialAds.request);
            assertEquals(View.VISIBLE, shown.findViewById(R.id.s1av1).getVisibility());
            // a failed load is requested again three times at most
            int requests = 0;
            // A new Globals.interstitialAds object after a failure marks one retry. Five failures
            // must give exactly three retries. requests restarts for each screen, so the limit of
            // three applies per screen.
            for (int i = 0; i < 5; i++) {
                InterstitialAd failed = Globals.interstitialAds;
                failed.listener.onFailedToReceiveAd(failed, AdRequest.ErrorCode.NO_FILL);
                if (Globals.interstitialAds != failed) requests++;
            }
            assertEquals(3, requests);
        }
        // and not once the screen is closed
        Leaderboard closed = open(Leaderboard.class);
        closed.finish();
        InterstitialAd failed = Globals.interstitialAds;
        // A failure delivered to a Leaderboard that has already been finished must leave the field
        // untouched.
        closed.onFailedToReceiveAd(failed, AdRequest.ErrorCode.NO_FILL);
        assertSame(failed, Globals.interstitialAds);
        // onPresentScreen is expected to raise Globals.screenIn to 1 and to record one click on
        // the backend, which is polled below.
        Globals.interstitialAds.listener.onPresentScreen(Globals.interstitialAds);
        assertEquals(1, Globals.screenIn);
        await(() -> { try { return record(phone).getInt("clicks") == 1; } catch (Exception e) { return false; } });
        // With is_safe back to "0", home hides both banner views.
        Globals.savePreferences(app, "is_safe", "0");
        MainActivity home = open(MainActivity.class);
        assertEquals(View.GONE, home.s1av1.getVisibility());
        assertEquals(View.GONE, home.s1av2.getVisibility());
    }
}
