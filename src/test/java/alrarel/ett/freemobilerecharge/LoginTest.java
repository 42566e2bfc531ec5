/*
 * Covers both login paths from Land, the Digits button and the SMS code screen AlterLogin, and
 * checks the code screen's input rules. Both successful paths end in loggedIn. It walks the shared
 * dialog sequence, then checks the saved login preferences, the repeating alarm for Back and the
 * signup count on the backend. That count is read before the login starts so the increase can be
 * compared.
 */
package alrarel.ett.freemobilerecharge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.telephony.SmsManager;
import android.view.View;

import com.digits.sdk.android.DigitsSession;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;

public class LoginTest extends AppTest {

    /** After "Logged in with": OK, the push message, then Home; Back is scheduled and the number signed up. */
    void loggedIn(Activity screen, String phone, int signupsBefore) throws Exception {
        // signupsBefore must be read before the login begins, since the last wait expects exactly
        // one more signup.
        await(() -> message().equals("Logged in with: " + phone));
        tap(AlertDialog.BUTTON_NEUTRAL);
        await(() -> message().equals("New offers are live"));
        tap(AlertDialog.BUTTON_POSITIVE);
        assertEquals(MainActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals("1", Globals.loadPreferences(app, "is_loggedin"));
        assertEquals(phone, Globals.loadPreferences(app, "mPhone"));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        // The alarm must repeat every six hours and fire Back.
        assertEquals(6 * AlarmManager.INTERVAL_HOUR, alarm.getIntervalMs());
        assertEquals(Back.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        await(() -> { try { return record(phone).getInt("signups") == signupsBefore + 1; } catch (Exception e) { return false; } });
        await(() -> { try { return parseFind("Signup", "instNum", phone).length() > 0; } catch (Exception e) { return false; } });
    }

    @Test
    public void digitsLoginSignsUpAndOpensHome() throws Exception {
        String phone = "+919812345678";
        int signups = record(phone).getInt("signups");
        Land land = open(Land.class);
        await(() -> land.auth_Button.getVisibility() == View.VISIBLE);
        land.auth_Button.performClick();
        // Clicking the button alone must not log in. The success callback is then called directly
        // with a new DigitsSession and the number.
        assertEquals("", Globals.loadPreferences(app, "is_loggedin"));
        land.auth_Button.getCallback().success(new DigitsSession(), phone);
        loggedIn(land, phone, signups);
        // A Digits signup leaves 15 in the rupee wallet.
        assertEquals(15f, Globals.loadWalletPreferences(app, "wallet_rupee"), 0.001);
    }

    @Test
    public void otpLoginSendsTheCodeBySmsAndOpensHome() throws Exception {
        String phone = "+919811122233";
        int signups = record(phone).getInt("signups");
        Land land = open(Land.class);
        await(() -> land.alter.getVisibility() == View.VISIBLE);
        land.alter.performClick();
        // AlterLogin is built from the intent Land started, so it gets whatever extras Land put
        // there.
        AlterLogin login = Robolectric.buildActivity(AlterLogin.class, shadowOf(land).getNextStartedActivity()).setup().get();
        // The ten local digits are expected to be sent to the full +91 number checked as the SMS
        // destination.
        login.numField.setText("9811122233");
        login.loginButton.performClick();
        String sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getText();
        assertEquals(phone, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams().getDestinationAddress());
        // The code is taken as the last four characters of the SMS text and typed into the same
        // field.
        login.numField.setText(sms.substring(sms.length() - 4));
        login.loginButton.performClick();
        loggedIn(login, phone, signups);
    }

    @Test
    public void otpLoginRefusesAShortNumberAndEndsAfterThreeWrongCodes() throws Exception {
        AlterLogin login = open(AlterLogin.class);
        // Five digits are refused before any SMS is sent.
        login.numField.setText("98111");
        login.loginButton.performClick();
        assertEquals("Please enter valid number", message());
        login.numField.setText("9811122233");
        login.loginButton.performClick();
        // back on the OTP step returns to the number
        login.onBackPressed();
        assertFalse(login.isFinishing());
        assertEquals("9811122233", login.numField.getText().toString());
        assertEquals("GO", login.loginButton.getText().toString());
        login.loginButton.performClick();
        // Chooses a code certain to differ from AlterLogin.otp, the static code set by the GO
        // click above.
        String wrong = AlterLogin.otp.equals("0000") ? "1111" : "0000";
        for (int i = 0; i < 2; i++) {
            login.numField.setText(wrong);
            login.loginButton.performClick();
            assertEquals("Please Check OTP", message());
        }
        // After two wrong codes, note reads "1". The third wrong code finishes the screen.
        assertEquals("1", login.note.getText().toString());
        login.numField.setText(wrong);
        login.loginButton.performClick();
        assertTrue(login.isFinishing());
    }
}
