/*
 * Checks the list and text screens by reading their adapters directly. row builds an item view
 * from the adapter without layout, text reads one TextView in it, and entry builds the HashMap
 * rows that Globals.eRef and Globals.eLeaderboard hold. Tests seed Globals lists or preferences
 * before opening a screen, because the screen reads them when it is created. The offer test first
 * opens Land so its config supplies the offers, and the contact test needs a logged-in number and
 * the backend state.
 */
package alrarel.ett.freemobilerecharge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class ScreensTest extends AppTest {

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    static View row(ListView list, int position) {
        // Asks the adapter for a fresh view with no recycled one, so it works even for rows not
        // laid out on screen.
        return list.getAdapter().getView(position, null, list);
    }

    static HashMap<String, String> entry(String... keysAndValues) {
        HashMap<String, String> entry = new HashMap<>();
        // Arguments alternate key, value. An odd count throws ArrayIndexOutOfBoundsException on
        // the last key.
        for (int i = 0; i < keysAndValues.length; i += 2) entry.put(keysAndValues[i], keysAndValues[i + 1]);
        return entry;
    }

    @Test
    public void leaderboardListsMyReferralsAndTheLeadersWithMyNumberHighlighted() {
        Globals.savePreferences(app, "mPhone", "+919812345678");
        Globals.eRef.add(entry("refname", "Neha", "reftime", "09:05 AM 02 Dec, 2026", "refamount", "15"));
        Globals.eLeaderboard.add(entry("image", "", "name", "Rahul", "num", "9876543210", "ref", "42"));
        Globals.eLeaderboard.add(entry("image", "", "name", "Priya", "num", "9812345678", "ref", "31"));
        Leaderboard board = open(Leaderboard.class);
        assertEquals("Referrals made: 1", board.refcount.getText().toString());
        // refamount "15" is shown as "1) Rs. 15", numbered from 1.
        assertEquals("1) Rs. 15", text(row(board.list, 0), R.id.tv2));
        assertEquals("09:05 AM 02 Dec, 2026", text(row(board.list, 0), R.id.tv3));
        // rightb switches the list to the leaders, and rightn then names the other view,
        // "Referrals".
        board.rightb.performClick();
        assertEquals("Referrals", board.rightn.getText().toString());
        assertEquals(2, board.list.getAdapter().getCount());
        View mine = row(board.list, 1);
        assertEquals(" 2.", text(mine, R.id.tv1));
        assertEquals("Priya", text(mine, R.id.tv2));
        // The leader whose num equals the saved mPhone without its +91 prefix is highlighted with
        // this colour value. Other rows have no background.
        assertEquals(0xFF14FD03, ((ColorDrawable) mine.findViewById(R.id.highlight).getBackground()).getColor());
        assertNull(row(board.list, 0).findViewById(R.id.highlight).getBackground());
    }

    @Test
    public void contestShowsThePrizesAndTheReferralsMade() {
        Globals.savePreferences(app, "leadertext", "Top referrers this week win Rs.500");
        Globals.saveIntPreferences(app, "ref_amount", 3);
        String shown = ((TextView) open(Contest.class).findViewById(R.id.text)).getText().toString();
        // The contest text must contain leadertext and end with the referral count line.
        assertTrue(shown.contains("Top referrers this week win Rs.500") && shown.endsWith("Referrals made: 3"));
    }

    @Test
    public void choosingAnOfferRecordsItAndOpensIt() throws Exception {
        Land land = open(Land.class);
        await(() -> land.alter.getVisibility() == View.VISIBLE);
        EarnRupee offers = open(EarnRupee.class);
        // Land's config gives three rupee offers. Idling the looper lets the ListView lay out its
        // three children.
        assertEquals(3, offers.list.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, offers.list.getChildCount());
        assertEquals("Rs. 5", text(row(offers.list, 2), R.id.tv3));
        // Clicking item 2 and then item 0 appends each to the ";#"-separated offer preferences in
        // click order. The started intent checked after this is the cricket offer's page.
        offers.list.performItemClick(row(offers.list, 2), 2, 2);
        offers.list.performItemClick(row(offers.list, 0), 0, 0);
        Map<String, String> recorded = Map.of("offerName", "Visit Our Website;#Install Cricket Scores;#",
                "offerPackage", "app.not.found;#com.example.cricket;#", "offerPrice", "5;#10;#", "offerType", "rupee;#rupee;#");
        for (Map.Entry<String, String> value : recorded.entrySet())
            assertEquals(value.getValue(), Globals.loadPreferences(app, value.getKey()));
        Intent opened = shadowOf(offers).getNextStartedActivity();
        assertEquals("https://example.com/offer/cricket", opened.getDataString());
        assertEquals("Earn Dollars", open(EarnDollars.class).getSupportActionBar().getTitle());
    }

    @Test
    public void notificationsListEachEntryWithItsDateAndTime() {
        Globals.savePreferences(app, "offerNtfc", "Welcome;#You won Rs.5 in Scratch & Win;#");
        // The three preferences are parallel ";#"-separated lists, and entry i of each forms row
        // i.
        Globals.savePreferences(app, "offerNtfcDate", "01 Dec, 2026;#02 Dec, 2026;#");
        Globals.savePreferences(app, "offerNtfcTime", "10:00 AM;#11:30 PM;#");
        Notifications list = open(Notifications.class);
        assertEquals(2, list.list.getAdapter().getCount());
        View second = row(list.list, 1);
        assertEquals("You won Rs.5 in Scratch & Win", text(second, R.id.ntfctv1));
        assertEquals("02 Dec, 2026", text(second, R.id.ntfctv2));
        assertEquals("11:30 PM", text(second, R.id.ntfctv3));
        // With offerNtfc empty, the list has no rows and the empty message is shown.
        Globals.savePreferences(app, "offerNtfc", "");
        Notifications none = open(Notifications.class);
        assertEquals(0, none.list.getAdapter().getCount());
        assertEquals("No Notifications Found", message());
    }

    @Test
    public void contactSendsTheMessageToTheBackend() throws Exception {
        login(newNumber());
        Contact contact = open(Contact.class);
        contact.findViewById(R.id.formok).performClick();
        assertEquals("Please write your message", message());
        // nanoTime makes the text unique, so the backend search can only match this run. The field
        // gets the text without its first eight characters, "Contact ", yet the search uses the
        // whole string, so the sent message is expected to carry that prefix.
        String text = "Contact my payment is late " + System.nanoTime();
        contact.message.setText(text.substring(8));
        contact.findViewById(R.id.formok).performClick();
        assertEquals("Your message has been sent", message());
        await(() -> { try { return get(BACKEND + "state").contains(text); } catch (Exception e) { return false; } });
    }

    @Test
    public void helpShowsTheHelpText() {
        // Help must show the help_text string resource unchanged.
        assertEquals(app.getString(R.string.help_text), ((TextView) open(Help.class).findViewById(R.id.text)).getText().toString());
    }
}
