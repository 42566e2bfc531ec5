/*
 * Supplies the shared fixture for Robolectric tests that talk to a real local backend and Parse
 * Server. Each test gets the application with internet permission. Afterwards, the static lists,
 * the ad, the Parse state and the server urls are reset so nothing carries into the next test.
 * Helpers log a number in through preferences, open activities through their full lifecycle, drive
 * the latest alert dialog, and poll the main looper until background replies arrive. The backend's
 * state endpoint and Parse's REST query are read directly to check what the app sent.
 */
package alrarel.ett.freemobilerecharge;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;

import com.parse.ParseReset;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The app under Robolectric, against the servers that setup.sh starts. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /**
     * Captured when the class loads, so resetStatics can restore the backend url after a test
     * points Globals elsewhere.
     */
    static final String BACKEND = Globals.SERVER_URL;
    Application app;

    @Before
    public void grantInternet() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.INTERNET);
    }

    @After
    public void resetStatics() {
        ParseReset.destroy();
        // Statics outlive a test in the same JVM, so each list is cleared in place rather than
        // replaced, keeping any references held elsewhere valid.
        for (java.util.List<?> list : java.util.List.of(Globals.eDollar, Globals.eRecharge, Globals.eRupee, Globals.eLeaderboard, Globals.eRef))
            list.clear();
        Globals.interstitialAds = null;
        Globals.SERVER_URL = BACKEND;
        // BRANCH_URL is rebuilt by hand because Globals derives it from SERVER_URL only once.
        Globals.BRANCH_URL = BACKEND + "v1/credithistory";
    }

    /** Runs the main looper until done holds, giving background work up to 20 s. */
    static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            // Idling before each check delivers finished AsyncTask results to the main thread, so
            // done can see their effects.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return;
            Thread.sleep(50);
        }
        fail("timed out");
    }

    /** A number that neither server has seen: theirs outlive a run. */
    static String newNumber() {
        // The remainder of nanoTime keeps the number at ten digits starting with 9, e.g. a
        // remainder of 123456789 gives +919123456789.
        return "+91" + (9000000000L + System.nanoTime() % 1000000000L);
    }

    void login(String phone) {
        // Sets only the two preferences that mark a login; nothing is sent to the backend.
        Globals.savePreferences(app, "mPhone", phone);
        Globals.savePreferences(app, "is_loggedin", "1");
    }

    static <T extends Activity> T open(Class<T> screen) {
        // setup runs create, start, resume and the other setup steps, so every listener from
        // onCreate is in place.
        return Robolectric.buildActivity(screen).setup().get();
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Taps a button of the latest dialog; the dialog hands the tap on through the main looper. */
    static void tap(int button) {
        // button is a DialogInterface constant such as AlertDialog.BUTTON_POSITIVE.
        dialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String message() {
        AlertDialog dialog = dialog();
        // A missing or dismissed dialog reads as "", so after showAlertAndGoBack's OK the message
        // is empty.
        return dialog != null && dialog.isShowing() ? shadowOf(dialog).getMessage().toString() : "";
    }

    static String get(String url, String... headers) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        // headers alternate between name and value.
        for (int i = 0; i < headers.length; i += 2) conn.setRequestProperty(headers[i], headers[i + 1]);
        // getInputStream throws on an error status, so a failed read fails the calling test.
        try (InputStream in = conn.getInputStream(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            in.transferTo(out);
            return out.toString("UTF-8");
        }
    }

    /** The backend's record of a number (an empty one if it has none). */
    static JSONObject record(String number) throws Exception {
        JSONObject numbers = new JSONObject(get(BACKEND + "state")).getJSONObject("numbers");
        // A number the backend never saw reads as zero signups, so callers can compare counts
        // without checking whether the record exists.
        return numbers.has(number) ? numbers.getJSONObject(number) : new JSONObject("{\"signups\":0}");
    }

    /** The objects of a class on the Parse Server whose field holds value, read with the master key. */
    static JSONArray parseFind(String className, String field, String value) throws Exception {
        // where is a JSON object such as {"field":"value"}, URL-encoded into the query.
        String where = URLEncoder.encode(new JSONObject().put(field, value).toString(), "UTF-8");
        return new JSONObject(get("http://127.0.0.1:1337/parse/classes/" + className + "?where=" + where,
                "X-Parse-Application-Id", "earndollars", "X-Parse-Master-Key", "earndollarsmaster")).getJSONArray("results");
    }
}
