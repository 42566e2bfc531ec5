/*
 * Exercises the payment screens. Payments redeems below and above the limits, and the Paypal, Bank
 * and Rech forms save details to preferences and refuse bad input. Rech is opened as a Bank
 * subclass, and both expose fields in the order the arrays here fill them, so one loop serves both
 * forms. The over-limit test logs in a fresh number and polls the backend and Parse for the
 * recorded withdrawal.
 */
package alrarel.ett.freemobilerecharge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;

import org.json.JSONArray;
import org.junit.Test;

public class PaymentsTest extends AppTest {

    @Test
    public void redeemUnderEveryLimitShowsTheModesWithTheWalletAmounts() {
        Globals.saveWalletPreferences(app, "wallet_dollar", 1.5f);
        // Below every limit the mode chooser is shown. Its positive button then reports the dollar
        // wallet against a 100 minimum, e.g. 1.5 shown as "$1.50".
        open(Payments.class).redeem.performClick();
        assertEquals("Select Redemption Mode", message());
        tap(AlertDialog.BUTTON_POSITIVE);
        assertEquals("Your Dollar Wallet has $1.50. Minimum redemption amount is $100", message());
    }

    @Test
    public void redeemPastALimitRecordsTheRequest() throws Exception {
        String phone = newNumber();
        login(phone);
        // 5000 in the rupee wallet passes a limit, so the request goes through straight away
        // without the mode chooser.
        Globals.saveWalletPreferences(app, "wallet_rupee", 5000f);
        open(Payments.class).redeem.performClick();
        assertTrue(message().startsWith("You have successfully overcame redeemption limit."));
        // The notification list gains the request text, closed by the ";#" separator.
        assertTrue(Globals.loadPreferences(app, "offerNtfc").endsWith("Redeemption request sent. ;#"));
        await(() -> { try { return record(phone).getJSONArray("withdrawals").length() == 1; } catch (Exception e) { return false; } });
        JSONArray withdrawals = record(phone).getJSONArray("withdrawals");
        // The backend stores w3 as "5000.00", while the Parse Redeem row stores "Rs. 5000.00".
        assertEquals("5000.00", withdrawals.getJSONObject(0).getString("w3"));
        await(() -> { try { return parseFind("Redeem", "number", phone).length() == 1; } catch (Exception e) { return false; } });
        assertEquals("Rs. 5000.00", parseFind("Redeem", "number", phone).getJSONObject(0).getString("w3"));
    }

    @Test
    public void paymentDetailsAreSavedAndShownAgain() {
        Paypal paypal = open(Paypal.class);
        paypal.pmail.setText("me@example.com");
        paypal.pok.performClick();
        assertEquals("Payment details saved", message());
        // Reopening the screen must reload the saved email into the field.
        assertEquals("me@example.com", open(Paypal.class).pmail.getText().toString());
        // Rows match screens by index: Bank takes name, account number and IFSC, and Rech takes
        // mobile and operator.
        String[][] forms = {{"Asha Rao", "123456789012", "SBIN0001234"}, {"9811122233", "Airtel"}};
        Class<?>[] screens = {Bank.class, Rech.class};
        for (int s = 0; s < forms.length; s++) {
            Bank form = open(screens[s].asSubclass(Bank.class));
            for (int i = 0; i < forms[s].length; i++) form.fields[i].setText(forms[s][i]);
            form.findViewById(R.id.formok).performClick();
            assertEquals("Payment details saved", message());
            form = open(screens[s].asSubclass(Bank.class));
            for (int i = 0; i < forms[s].length; i++) assertEquals(forms[s][i], form.fields[i].getText().toString());
        }
        // The Bank holder name is stored under sname.
        assertEquals("Asha Rao", Globals.loadPreferences(app, "sname"));
    }

    @Test
    public void paymentFormsRefuseEmptyOrWrongFieldsAndNeedInternet() {
        Paypal paypal = open(Paypal.class);
        paypal.pmail.setText("me@example");
        paypal.pok.performClick();
        assertEquals("Please enter valid Paypal Email Id", message());
        // Each row breaks exactly one field, in field order, so refused[s] names the field
        // reported: an empty name, letters in the account number, or a short IFSC.
        String[][] wrong = {{"", "123456789012", "SBIN0001234"}, {"Asha", "12AB", "SBIN0001234"}, {"Asha", "123456789012", "SBIN1234"}};
        String[] refused = {"Account holder name", "Account number", "IFSC code"};
        Bank bank = open(Bank.class);
        for (int s = 0; s < wrong.length; s++) {
            for (int i = 0; i < 3; i++) bank.fields[i].setText(wrong[s][i]);
            bank.findViewById(R.id.formok).performClick();
            assertEquals("Please enter valid " + refused[s], message());
        }
        Rech rech = open(Rech.class);
        // Nine digits are refused as a mobile number.
        rech.fields[0].setText("981112223");
        rech.fields[1].setText("Airtel");
        rech.findViewById(R.id.formok).performClick();
        assertEquals("Please enter valid Mobile number", message());
        // With no active network, a valid number gets the offline message and rnum stays empty, so
        // nothing is saved until the connectivity check passes.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        rech.fields[0].setText("9811122233");
        rech.findViewById(R.id.formok).performClick();
        assertEquals("Internet not available", message());
        assertEquals("", Globals.loadPreferences(app, "rnum"));
    }
}
