/*
 * Holds the app's shared state and helpers: the offer lists the screens display, the ad objects,
 * and one private SharedPreferences file. Every screen and the background job exchange strings,
 * ints and wallet floats through that file. Each DB method builds a form map that starts with the
 * number and posts it to SERVER_URL plus a call name via backend. backend runs ServerMethod on an
 * AsyncTask and hands the reply to an Answer on the main thread. Wallets live both locally and at
 * the backend: DBgetBal overwrites the local copies from the server, while DBUpdBal adds locally
 * first and then posts the credit.
 */
package alrarel.ett.freemobilerecharge;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.telephony.SmsManager;
import android.util.Patterns;

import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Globals {

    /** The app's backend: other.html and the wallet calls. */
    public static String SERVER_URL = "http://127.0.0.1:8765/";
    /** The referral credit history. */
    public static String BRANCH_URL = SERVER_URL + "v1/credithistory";

    /**
     * The Earn screens take these list objects when they are created. An open screen therefore
     * sees changes made to the same list, but not a new list assigned to the field later.
     */
    public static ArrayList<HashMap<String, String>> eDollar = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> eRecharge = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> eRupee = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> eLeaderboard = new ArrayList<>();
    public static ArrayList<HashMap<String, String>> eRef = new ArrayList<>();

    public static InterstitialAd interstitialAds;
    public static AdRequest adr = new AdRequest();
    /** 1 while an interstitial is on screen. */
    public static int screenIn = 0;

    /**
     * All keys share the "earndollars" file in private mode. Missing keys load as "", 0 or 0f, and
     * callers treat those values as unset.
     */
    static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences("earndollars", Context.MODE_PRIVATE);
    }

    public static void savePreferences(Context ctx, String key, String value) {
        // apply writes to disk asynchronously but updates the in-memory values at once, so a load
        // right after a save sees the new value.
        prefs(ctx).edit().putString(key, value).apply();
    }

    public static String loadPreferences(Context ctx, String key) {
        return prefs(ctx).getString(key, "");
    }

    public static void saveIntPreferences(Context ctx, String key, int value) {
        prefs(ctx).edit().putInt(key, value).apply();
    }

    public static int loadIntPreferences(Context ctx, String key) {
        return prefs(ctx).getInt(key, 0);
    }

    public static void saveWalletPreferences(Context ctx, String key, Float value) {
        prefs(ctx).edit().putFloat(key, value).apply();
    }

    public static Float loadWalletPreferences(Context ctx, String key) {
        return prefs(ctx).getFloat(key, 0f);
    }

    public static void showAlert(Context ctx, String title, String message) {
        new AlertDialog.Builder(ctx).setTitle(title).setMessage(message).setPositiveButton("OK", null).show();
    }

    /** Like showAlert, and OK closes the screen. */
    public static void showAlertAndGoBack(final Context ctx, String title, String message) {
        // The dialog is not cancelable, so only OK dismisses it; ctx must be an Activity for the
        // cast in the listener to succeed.
        new AlertDialog.Builder(ctx).setTitle(title).setMessage(message).setCancelable(false)
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        ((Activity) ctx).finish();
                    }
                }).show();
    }

    public static ProgressDialog createProgressDialog(Context ctx) {
        ProgressDialog pd = new ProgressDialog(ctx);
        pd.setMessage("Please wait...");
        pd.setCancelable(false);
        return pd;
    }

    public static String getDate() {
        // The date is formatted in the device's default locale, so the short month name follows
        // the device language.
        return new SimpleDateFormat("dd MMM, yyyy").format(new Date());
    }

    public static String getTime() {
        return new SimpleDateFormat("hh:mm a").format(new Date());
    }

    /** The value written again in toPattern; the value as it is when it does not fit fromPattern. */
    public static String formatDateStr(String value, String fromPattern, String toPattern) {
        try {
            // parse reads from the start of value and may ignore trailing text. Text that does not
            // begin in fromPattern's form throws ParseException and is returned unchanged.
            return new SimpleDateFormat(toPattern).format(new SimpleDateFormat(fromPattern).parse(value));
        } catch (ParseException e) {
            return value;
        }
    }

    /** A network is connected. */
    public static boolean isOnline(Context ctx) {
        // getActiveNetworkInfo returns null when there is no default network. Connected means the
        // network is usable, not that the backend answers.
        NetworkInfo info = ((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isPackageInstalled(String packageName, Context ctx) {
        try {
            // Flags 0 only asks whether the package exists; NameNotFoundException means it is not
            // installed.
            ctx.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isValidEmail(CharSequence email) {
        // A null email returns false instead of throwing.
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static String getSourceCode(String url) {
        // A plain GET that returns "" on any failure or non-2xx status.
        return ServerMethod.request(url, null);
    }

    /** This device's IPv4 address, kept as the preference "IPADDR" that the screens read. */
    public static String getIp(Context ctx) {
        String ip = "";
        try {
            // Walks every interface and address, and the last non-loopback IPv4 address seen wins,
            // so with several networks the result depends on enumeration order.
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces()))
                for (InetAddress address : Collections.list(ni.getInetAddresses()))
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) ip = address.getHostAddress();
        } catch (Exception e) {
        }
        // The address is saved even when empty, replacing an earlier one, because an exception
        // keeps only what was found before it. DBSignUp sends this stored value.
        savePreferences(ctx, "IPADDR", ip);
        return ip;
    }

    /** local: a 10-digit Indian number, sent with +91 as the login stores it. */
    public static void SendSMS(boolean local, String number, String text) {
        // With local set, "9812345678" is sent to "+919812345678"; otherwise the number is used as
        // given. No sent or delivery callbacks are passed.
        SmsManager.getDefault().sendTextMessage(local ? "+91" + number : number, null, text, null, null);
    }

    /** Runs Back now and every 6 hours (on), or stops it. */
    public static void requestBackground(Context ctx, boolean on) {
        AlarmManager alarms = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        // The same request code and intent, with FLAG_UPDATE_CURRENT, give one shared
        // PendingIntent. Turning on again replaces the alarm rather than adding a second, and off
        // cancels whichever one is set.
        PendingIntent back = PendingIntent.getBroadcast(ctx, 0, new Intent(ctx, Back.class), PendingIntent.FLAG_UPDATE_CURRENT);
        // The first run is at the current time, then every 6 hours, and RTC_WAKEUP wakes the
        // device for it.
        if (on)
            alarms.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), 6 * AlarmManager.INTERVAL_HOUR, back);
        else
            alarms.cancel(back);
    }

    /**
     * Called on the main thread with the raw reply text.
     */
    interface Answer {
        void onAnswer(String answer);
    }

    /** Posts the values to the backend in the background; answer, if given, gets its reply ("" on failure). */
    static void backend(final String call, final HashMap<String, String> values, final Answer answer) {
        // doInBackground runs off the main thread and onPostExecute on it, so answers may touch
        // preferences and UI; execute must be called from the main thread.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return ServerMethod.postParams(SERVER_URL + call, values);
            }

            @Override
            protected void onPostExecute(String result) {
                // A failed post yields "", so every Answer must handle an empty string.
                if (answer != null) answer.onAnswer(result);
            }
        }.execute();
    }

    /**
     * Every call's form starts from this map, so the backend always gets a "number" field.
     */
    static HashMap<String, String> number(String number) {
        HashMap<String, String> values = new HashMap<>();
        values.put("number", number);
        return values;
    }

    /** Registers the logged-in number. */
    public static void DBSignUp(Context ctx) {
        // Sends the stored IP, which is "" unless getIp has run before.
        HashMap<String, String> values = number(loadPreferences(ctx, "mPhone"));
        values.put("ipa", loadPreferences(ctx, "IPADDR"));
        backend("signup", values, null);
    }

    /** Loads the number's three wallets from the backend. */
    public static void DBgetBal(final Context ctx) {
        backend("balance", number(loadPreferences(ctx, "mPhone")), new Answer() {
            public void onAnswer(String answer) {
                try {
                    // An empty or non-JSON reply throws here, and so does a missing w1, w2 or w3.
                    // Wallets saved before the throw stay updated: with w2 missing, only the
                    // dollar wallet changes.
                    JSONObject wallets = new JSONObject(answer);
                    // The doubles are narrowed to float, so a balance is stored as the nearest
                    // float value.
                    saveWalletPreferences(ctx, "wallet_dollar", (float) wallets.getDouble("w1"));
                    saveWalletPreferences(ctx, "wallet_recharge", (float) wallets.getDouble("w2"));
                    saveWalletPreferences(ctx, "wallet_rupee", (float) wallets.getDouble("w3"));
                } catch (JSONException e) {
                    // no answer: the stored wallets stay
                }
            }
        });
    }

    /** Credits wallet w1 (dollar), w2 (recharge) or w3 (rupee) for the offer, here and at the backend. */
    public static void DBUpdBal(Context ctx, String wallet, String amount, String offer) {
        // Any wallet other than "w1" or "w2" credits the rupee wallet.
        String key = wallet.equals("w1") ? "wallet_dollar" : wallet.equals("w2") ? "wallet_recharge" : "wallet_rupee";
        // parseFloat throws NumberFormatException on a non-numeric amount before anything is saved
        // or posted. A stored 0.75 plus "12" gives 12.75.
        saveWalletPreferences(ctx, key, loadWalletPreferences(ctx, key) + Float.parseFloat(amount));
        HashMap<String, String> values = number(loadPreferences(ctx, "mPhone"));
        values.put("wallet", wallet);
        values.put("amount", amount);
        values.put("offer", offer);
        // The local credit is already made, whatever the outcome of this post.
        backend("credit", values, null);
    }

    /** The rating reward request; Home hides the rating tile from then on. */
    public static void DBrate(Context ctx) {
        // The rating is marked "1" before the post, so the tile stays hidden whatever the reply.
        savePreferences(ctx, "wallet_rate", "1");
        backend("rate", number(loadPreferences(ctx, "mPhone")), null);
    }

    /** The payment request with the three wallets. */
    public static void DBsendWithdraw(Context ctx) {
        HashMap<String, String> values = number(loadPreferences(ctx, "mPhone"));
        // Each wallet is sent with two decimals, e.g. 0.75f as "0.75" and 12f as "12.00".
        values.put("w1", String.format("%.2f", loadWalletPreferences(ctx, "wallet_dollar")));
        values.put("w2", String.format("%.2f", loadWalletPreferences(ctx, "wallet_recharge")));
        values.put("w3", String.format("%.2f", loadWalletPreferences(ctx, "wallet_rupee")));
        backend("withdraw", values, null);
    }

    /** A number that the backend has blocked (signed up again after a re-install) is logged out. */
    public static void checkNum(final Context ctx, String number) {
        backend("check", number(number), new Answer() {
            public void onAnswer(String answer) {
                // Only the exact reply "blocked" logs out. A "" from a failure, or any other
                // reply, leaves the login as it is.
                if (answer.equals("blocked")) savePreferences(ctx, "is_loggedin", "0");
            }
        });
    }

    /** An interstitial was shown to this number. */
    public static void clickBump(Context ctx, String number) {
        backend("click", number(number), null);
    }

    /** Sends a screen's error report (or a message) to the backend. */
    public static void sendMail(Context ctx, String text) {
        HashMap<String, String> values = number(loadPreferences(ctx, "mPhone"));
        values.put("text", text);
        backend("mail", values, null);
    }
}
