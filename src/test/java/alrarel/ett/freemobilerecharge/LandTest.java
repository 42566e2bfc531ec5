/*
 * Tests the Land start screen against the backend the suite uses. A new user sees the login
 * buttons, while a logged-in user can proceed and has referral rewards credited only once. Config
 * errors from the server must map to fixed messages. The config test points Globals.SERVER_URL at
 * a local HttpServer, changes its reply body between openings, and collects the posted request
 * bodies to check what the app reports. Server calls finish off the main thread, so results are
 * awaited by polling.
 */
package alrarel.ett.freemobilerecharge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import com.parse.ParseInstallation;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;

import org.junit.Test;

public class LandTest extends AppTest {

    @Test
    public void appStartSavesTheInstallationAndLandShowsTheLoginsToANewUser() throws Exception {
        Land land = open(Land.class);
        // alter becoming visible shows that the config load has finished. At that point Digits
        // login is shown and Proceed stays hidden for a user who is not logged in.
        await(() -> land.alter.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, land.auth_Button.getVisibility());
        assertEquals(View.GONE, land.proceedbtn.getVisibility());
        // The default config is expected to give three rupee offers and leave is_safe at "0".
        assertEquals(3, Globals.eRupee.size());
        assertEquals("0", Globals.loadPreferences(app, "is_safe"));
        String id = ParseInstallation.getCurrentInstallation().getInstallationId();
        // The installation must be saved exactly once, and at least one Activity row of type Land
        // must be logged.
        await(() -> { try { return parseFind("_Installation", "installationId", id).length() == 1; } catch (Exception e) { return false; } });
        await(() -> { try { return parseFind("Activity", "type", "Land").length() > 0; } catch (Exception e) { return false; } });
    }

    @Test
    public void loggedInProceedCreditsReferralsShowsThePushMessageAndOpensHome() throws Exception {
        login("+919876543210");
        // -1 is planted so the wait below can tell when the server's wallet value has replaced it.
        Globals.saveWalletPreferences(app, "wallet_rupee", -1f);
        Land land = open(Land.class);
        await(() -> land.proceedbtn.getVisibility() == View.VISIBLE && Globals.loadWalletPreferences(app, "wallet_rupee") != -1f);
        float loaded = Globals.loadWalletPreferences(app, "wallet_rupee");
        land.proceedbtn.performClick();
        await(() -> message().equals("New offers are live"));
        assertEquals("10", Globals.eRef.get(0).get("refamount"));
        assertEquals("20", Globals.eRef.get(1).get("refamount"));
        // The local credit is 10 per referral, 2 × 10 = 20 on top of the loaded value, even though
        // the entries carry 10 and 20. ref_amount counts the referrals, giving 2.
        assertEquals(loaded + 2 * 10f, Globals.loadWalletPreferences(app, "wallet_rupee"), 0.001);
        assertEquals(2, Globals.loadIntPreferences(app, "ref_amount"));
        // the push message cancelled and Proceed pressed again: the same referrals are not credited twice
        AlertDialog push = dialog();
        // After the push dialog is cancelled and Proceed pressed again, a new dialog must appear.
        // The list must still hold two entries and the wallet must not change, so the same
        // referrals are not credited again.
        push.cancel();
        land.proceedbtn.performClick();
        await(() -> dialog() != push && message().equals("New offers are live"));
        assertEquals(2, Globals.eRef.size());
        assertEquals(loaded + 2 * 10f, Globals.loadWalletPreferences(app, "wallet_rupee"), 0.001);
        tap(AlertDialog.BUTTON_POSITIVE);
        // The positive button stores the push message in offerNtfc after "Welcome" and a blank
        // line, then starts MainActivity.
        assertTrue(Globals.loadPreferences(app, "offerNtfc").contains("Welcome\n\nNew offers are live"));
        assertEquals(MainActivity.class.getName(), shadowOf(land).getNextStartedActivity().getComponent().getClassName());
        // the next start loads the backend's wallets, which keep the referral rewards (each referral's own amount)
        Globals.saveWalletPreferences(app, "wallet_rupee", -1f);
        open(Land.class);
        await(() -> Globals.loadWalletPreferences(app, "wallet_rupee") != -1f);
        assertEquals(10f + 20f, Globals.loadWalletPreferences(app, "wallet_rupee"), 0.001);
    }

    @Test
    public void configErrorsAreShown() throws Exception {
        // Port 0 lets the OS choose a free port, which is read back through getAddress for the
        // URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A one-element array lets the handler lambda see each later replacement of the reply
        // body.
        String[] body = {"{\"status\":\"true\",\"app3\":\"2.0\"}"};
        StringBuilder posted = new StringBuilder();
        server.createContext("/", exchange -> {
            // Each request body is URL-decoded and appended, so the app's error reports can be
            // searched as plain text.
            posted.append(URLDecoder.decode(new String(exchange.getRequestBody().readAllBytes()), "UTF-8"));
            byte[] bytes = body[0].getBytes();
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        try {
            Globals.SERVER_URL = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            open(Land.class);
            // An app3 of "2.0" is expected to produce the update message, and status "false" the
            // offers error.
            await(() -> message().equals("App requires Update"));
            body[0] = "{\"status\":\"false\"}";
            open(Land.class);
            await(() -> message().equals("Error retrieving Offers. Please Try later"));
            body[0] = "{\"status\":\"true\",\"app3\":\"1.0\"}";
            open(Land.class);
            // With app3 "1.0" but no offer arrays, the JSON failure must be posted back as a log
            // text beginning "Land 1".
            await(() -> posted.toString().contains("text=Land 1 org.json.JSONException: No value for earndollar"));
            // Only with all four arrays present does the screen finish loading and show alter.
            body[0] = "{\"status\":\"true\",\"app3\":\"1.0\",\"earndollar\":[],\"earnrecharge\":[],\"earnrupee\":[],\"leaderboard1\":[]}";
            Land land = open(Land.class);
            await(() -> land.alter.getVisibility() == View.VISIBLE);
        } finally {
            server.stop(0);
        }
        // Once the server is stopped nothing answers at that address, which must give the
        // server-not-ready message. With no active network the offline message is shown at once,
        // without waiting.
        open(Land.class);
        await(() -> message().equals("We will inform you as soon as server is ready."));
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        open(Land.class);
        assertEquals("Internet not available", message());
    }
}
