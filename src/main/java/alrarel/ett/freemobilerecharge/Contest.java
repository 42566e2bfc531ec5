/*
 * Reuses Help's screen with its own title. Its text joins the bundled prize rules, the stored
 * "leadertext" and the stored referral count, which reads 0 until one is saved.
 */
package alrarel.ett.freemobilerecharge;

/** The referral prizes: how referrals pay, the server's prize text, and the referrals made. */
public class Contest extends Help {
    {
        title = "Referral Prizes";
    }

    @Override
    String text() {
        return getString(R.string.contest_text) + "\n\n" + Globals.loadPreferences(this, "leadertext")
                + "\n\nReferrals made: " + Globals.loadIntPreferences(this, "ref_amount");
    }
}
