/*
 * Runs on every broadcast it receives. If online and both "is_safe" and "locsafe" are "1", it
 * calls Globals.checkNum with the stored phone. It then walks the pending offers, which are stored
 * as parallel ";#"-separated preference lists. Any offer whose package is installed, or is marked
 * "app.not.found", and is not yet in "offerComp" is rewarded: the coin sound plays, the balance is
 * updated through DBUpdBal, a notification entry is logged and posted, and the package is added to
 * "offerComp". Finally it keeps the broadcast pending with goAsync while RefChecker fetches
 * referrals, credits and notifies about new ones, and finishes the broadcast.
 */
package alrarel.ett.freemobilerecharge;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class Back extends BroadcastReceiver {

    Context ctx;
    /**
     * Set once any offer is rewarded during this broadcast; it decides whether the offer lists are
     * rewritten.
     */
    boolean offerCompleted = false;
    /**
     * Holds the broadcast open until RefChecker's onPostExecute calls finish on it.
     */
    PendingResult pendingResult;

    @Override
    public void onReceive(final Context context, final Intent intent) {
        ctx = context;
        if (Globals.isOnline(ctx) && Globals.loadPreferences(context, "is_safe").equals("1")
                && (Globals.loadPreferences(context, "locsafe")).equals("1")) {
            Globals.checkNum(ctx, Globals.loadPreferences(ctx, "mPhone"));
        }
        // The five lists are matched by index. An empty preference splits to a single empty entry,
        // so the loop still runs once, and trailing ";#" separators produce no empty trailing
        // entries.
        String valName[] = Globals.loadPreferences(context, "offerName").split(";#");
        String valPack[] = Globals.loadPreferences(context, "offerPackage").split(";#");
        String valPrice[] = Globals.loadPreferences(context, "offerPrice").split(";#");
        String valType[] = Globals.loadPreferences(context, "offerType").split(";#");
        String valComp[] = Globals.loadPreferences(context, "offerComp").split(";#");

        List<String> strName = new ArrayList<>(Arrays.asList(valName));
        List<String> strPack = new ArrayList<>(Arrays.asList(valPack));
        List<String> strPrice = new ArrayList<>(Arrays.asList(valPrice));
        List<String> strType = new ArrayList<>(Arrays.asList(valType));
        List<String> strComp = new ArrayList<>(Arrays.asList(valComp));
        for (int i = 0; i < strName.size(); i++) {
            // "offerComp" is read again on each pass, so a package added at the end of this block
            // earlier in the same loop is not rewarded twice if it appears twice.
            if ((Globals.isPackageInstalled(strPack.get(i), context) || strPack.get(i).equals("app.not.found")) && !Arrays.asList(Globals.loadPreferences(ctx, "offerComp").split(";#")).contains(strPack.get(i))) {
                offerCompleted = true;
                // Each player releases itself when the sound ends, so overlapping rewards each get
                // their own player.
                MediaPlayer coin = MediaPlayer.create(context, R.raw.coin);
                coin.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                coin.start();
                StringBuilder sb = new StringBuilder();
                sb.append("You earned ");
                // The type picks the wallet code: "dollar" → "w1" with "$", "recharge" → "w2" and
                // "rupee" → "w3" with "Rs.". For any other type, no balance update is made but the
                // message is still built. The description passed on is the name with spaces turned
                // into "%20", then "*", then the package.
                if (strType.get(i).equals("dollar")) {
                    sb.append("$");
                    Globals.DBUpdBal(ctx, "w1", strPrice.get(i), strName.get(i).replace(" ", "%20") + "*" + strPack.get(i));
                } else if (strType.get(i).equals("recharge")) {
                    sb.append("Rs.");
                    Globals.DBUpdBal(ctx, "w2", strPrice.get(i), strName.get(i).replace(" ", "%20") + "*" + strPack.get(i));
                } else if (strType.get(i).equals("rupee")) {
                    sb.append("Rs.");
                    Globals.DBUpdBal(ctx, "w3", strPrice.get(i), strName.get(i).replace(" ", "%20") + "*" + strPack.get(i));
                }
                // Produces text such as "You earned $5 for completing offer: " followed by the
                // offer name; the same text goes to the log and the notification.
                sb.append(strPrice.get(i) + " for completing offer: " + strName.get(i));
                Globals.savePreferences(ctx, "offerNtfc", Globals.loadPreferences(ctx, "offerNtfc").concat(sb.toString() + ";#"));
                Globals.savePreferences(ctx, "offerNtfcDate", Globals.loadPreferences(ctx, "offerNtfcDate").concat(Globals.getDate() + ";#"));
                Globals.savePreferences(ctx, "offerNtfcTime", Globals.loadPreferences(ctx, "offerNtfcTime").concat(Globals.getTime() + ";#"));
                // Marking the package here is what stops later broadcasts from paying for the same
                // offer again.
                Globals.savePreferences(ctx, "offerComp", Globals.loadPreferences(ctx, "offerComp").concat(strPack.get(i) + ";#"));

                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(context)
                                .setSmallIcon(R.mipmap.ic_laun)
                                .setContentTitle("Congratulations")
                                .setContentText(sb.toString())
                                .setDefaults(Notification.DEFAULT_ALL)
                                .setAutoCancel(true);

                Intent notificationIntent = new Intent(context, Land.class);
                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                PendingIntent pintent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                mBuilder.setContentIntent(pintent);
                NotificationManager mNotifyMgr =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // The id comes from the current time in milliseconds, so successive notifications
                // normally get different ids and do not replace each other.
                int id = (int) System.currentTimeMillis();
                mNotifyMgr.notify(id, mBuilder.build());
            }
        }
        // Rebuilds the four offer lists entry by entry, each ending in ";#". Rewarded offers stay
        // listed and are skipped through "offerComp" instead. The lists are indexed by strName's
        // length, so the other lists must have at least as many entries.
        if (offerCompleted) {
            Globals.savePreferences(context, "offerName", "");
            Globals.savePreferences(context, "offerPackage", "");
            Globals.savePreferences(context, "offerPrice", "");
            Globals.savePreferences(context, "offerType", "");
            for (int j = 0; j < strName.size(); j++) {
                Globals.savePreferences(context, "offerName", Globals.loadPreferences(context, "offerName").concat(strName.get(j) + ";#"));
                Globals.savePreferences(context, "offerPackage", Globals.loadPreferences(context, "offerPackage").concat(strPack.get(j) + ";#"));
                Globals.savePreferences(context, "offerPrice", Globals.loadPreferences(context, "offerPrice").concat(strPrice.get(j) + ";#"));
                Globals.savePreferences(context, "offerType", Globals.loadPreferences(context, "offerType").concat(strType.get(j) + ";#"));
            }
        }
        // goAsync must be called before the task starts so the broadcast is not treated as
        // finished when onReceive returns.
        pendingResult = goAsync();
        new RefChecker().execute();
    }

    /**
     * Posts the branch key and stored phone to Globals.BRANCH_URL and compares the number of
     * returned referrals with the count stored under "ref_amount".
     */
    public class RefChecker extends AsyncTask<Void, String, String> {

        @Override
        protected String doInBackground(Void... params) {
            HashMap<String, String> values = new HashMap<>();
            values.put("branch_key", ctx.getResources().getString(R.string.branch_key));
            values.put("identity", Globals.loadPreferences(ctx, "mPhone"));
            return ServerMethod.postParams(Globals.BRANCH_URL, values);
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!result.equals("")) {
                try {
                    JSONArray jsonarray = new JSONArray(result);
                    // The amount comes from the first entry only and defaults to "0" when that
                    // entry lacks it, so the credit would then be zero.
                    String restr = "0";
                    try {
                        restr = jsonarray.getJSONObject(0).getJSONObject("transaction").get("amount").toString();
                    } catch (JSONException je) {
                    }
                    int refamt = Integer.parseInt(restr);
                    // For example, 4 returned, 2 stored and an amount of 10 adds 20 to the wallet,
                    // with the message "You have made 2 referrals.".
                    int ref_count = jsonarray.length() - Globals.loadIntPreferences(ctx, "ref_amount");
                    if (ref_count > 0) {
                        String ref_str;
                        if (ref_count > 1) ref_str = ref_count + " referrals.";
                        else ref_str = ref_count + " referral.";
                        Globals.saveWalletPreferences(ctx, "wallet_rupee", Globals.loadWalletPreferences(ctx, "wallet_rupee") + (ref_count * refamt));

                        Globals.savePreferences(ctx, "offerNtfc", Globals.loadPreferences(ctx, "offerNtfc").concat("You have made " + ref_str + ";#"));
                        Globals.savePreferences(ctx, "offerNtfcDate", Globals.loadPreferences(ctx, "offerNtfcDate").concat(Globals.getDate() + ";#"));
                        Globals.savePreferences(ctx, "offerNtfcTime", Globals.loadPreferences(ctx, "offerNtfcTime").concat(Globals.getTime() + ";#"));

                        NotificationCompat.Builder mBuilder =
                                new NotificationCompat.Builder(ctx)
                                        .setSmallIcon(R.mipmap.ic_laun)
                                        .setContentTitle("Congratulations")
                                        .setContentText("You have made " + ref_str)
                                        .setDefaults(Notification.DEFAULT_ALL)
                                        .setAutoCancel(true);

                        Intent notificationIntent = new Intent(ctx, Land.class);
                        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        PendingIntent pintent = PendingIntent.getActivity(ctx, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        mBuilder.setContentIntent(pintent);
                        NotificationManager mNotifyMgr = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                        int id = (int) System.currentTimeMillis();
                        mNotifyMgr.notify(id, mBuilder.build());

                        // Updated only when new referrals were credited, so a shorter list leaves
                        // the stored count unchanged.
                        Globals.saveIntPreferences(ctx, "ref_amount", jsonarray.length());
                    }
                } catch (JSONException jse) {
                    // A malformed response is reported through Globals.sendMail; the broadcast is
                    // still finished below.
                    Globals.sendMail(ctx, "Broadcast Receiver " + jse.toString());
                }
            }
            // Reached on every path, including an empty response and a JSON error, so the pending
            // broadcast is always released.
            pendingResult.finish();
        }
    }
}
