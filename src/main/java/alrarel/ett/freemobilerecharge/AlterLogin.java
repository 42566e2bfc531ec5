/*
 * Runs a two-step phone login: the first tap takes a 10-digit number, texts it a four-digit code
 * through Globals.SendSMS and turns the field into code entry, and later taps compare what is
 * typed with that code, allowing three wrong tries before the screen closes. On a match,
 * digitsSuccess stores the number with a "+91" prefix and shows a success dialog. Its OK button
 * seeds the notification preferences, saves a Parse "Signup" record, sets the number as the Branch
 * identity and asks Branch for a short link. If the device is online it then starts Verchecker2,
 * which fetches referrals, credits the wallet for new ones, shows any unseen push message and
 * opens MainActivity. The count field holds the stage, and onBackPressed steps it back.
 */
package alrarel.ett.freemobilerecharge;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdView;
import com.parse.ParseObject;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.BranchShortLinkBuilder;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlterLogin extends AppCompatActivity {

    /**
     * Static, so the entered number and the current code are shared by every instance of this
     * screen.
     */
    public static String number="";
    public static String otp="";
    EditText numField;
    static ProgressBar progressBar;
    Button loginButton;
    Context ctx;
    TextView note,note1;
    AdView firstAdView;
    AdView secondAdView;
    /**
     * Stage flag: 0 while a phone number is being entered, 1 once a code has been sent;
     * onBackPressed decrements it.
     */
    int count=0;
    /**
     * Wrong-code allowance; it is not reset when the user goes back and asks for a new code.
     */
    int remainingChances=3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ctx = this;
        setContentView(R.layout.alterlogin);

        numField = (EditText)findViewById(R.id.numField);
        progressBar = (ProgressBar)findViewById(R.id.pb);
        loginButton = (Button)findViewById(R.id.lb1);

        note = (TextView) findViewById(R.id.note);
        note1 = (TextView) findViewById(R.id.note1);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same button serves both stages, so this flag decides whether a tap sends a
                // code or checks one.
                if(count==0) {
                    number = numField.getText().toString();
                    // Only the length is tested, so any 10-character entry moves on to the code
                    // stage.
                    if (number.length() == 10) {
                        count = 1;
                        // The code is drawn from 0..9999 and zero-padded, so a draw of 42 becomes
                        // "0042", which the user must type exactly.
                        progressBar.setVisibility(View.VISIBLE);
                        // four-digit one-time password
                        otp=String.format(Locale.US, "%04d", new SecureRandom().nextInt(10000));
                        // After the text is sent, the field is cleared and relabelled for code
                        // entry, and the counter shows the full allowance of 3.
                        Globals.SendSMS(true, number, "Your OTP for Earn dollars login is " + otp);
                        numField.setText("");
                        note.setText(remainingChances+"");
                        note1.setText("chances left");
                        numField.setHint("Enter OTP");
                        loginButton.setText("Verify");
                    } else {
                        Globals.showAlert(ctx, "Error", "Please enter valid number");
                    }
                }
                else{

                    // Plain string equality, so leading zeros in the code matter and surrounding
                    // spaces make the check fail.
                    if(numField.getText().toString().equals(otp)) {
                        progressBar.setVisibility(View.GONE);
                        note.setVisibility(View.GONE);
                        note1.setVisibility(View.GONE);
                        // The stored identity is "+91" followed by the ten digits that were
                        // entered.
                        digitsSuccess("+91"+number);
                    }
                    else{
                        // Each miss uses one chance: 3 goes to 2, then 1, and at 0 the toast is
                        // shown and the activity closes.
                        remainingChances--;
                        if(remainingChances==0){
                            Toast.makeText(ctx,"Sorry, You have exceeded 3 chances. Please try later.",Toast.LENGTH_SHORT).show();
                            finish();
                        }
                        else {
                            note.setText(remainingChances + "");
                            Globals.showAlert(ctx, "Error", "Please Check OTP");
                        }
                    }
                }
            }
        });
    }

    /**
     * Stores the number and resets "ref_amount" to 0. Because of that reset, the first referral
     * check in Verchecker2 treats every referral the server returns as new. For example, two
     * referrals of amount 10 add 20 to the wallet.
     */
    public void digitsSuccess(final String phoneNumber) {
        Globals.savePreferences(ctx, "mPhone", phoneNumber);
        Globals.requestBackground(ctx, true);
        Globals.saveIntPreferences(ctx, "ref_amount", 0);
        AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
        dialog.setTitle("Success");
        dialog.setMessage("Logged in with: " + phoneNumber);
        // Not cancelable, so the only way forward is the OK button, which runs the rest of the
        // setup.
        dialog.setCancelable(false);
        dialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                // The login flag and the remaining setup are written only when OK is tapped, not
                // when the code matches.
                Globals.savePreferences(ctx, "is_loggedin", "1");
                Globals.savePreferences(ctx, "scratch_avail", "1");
                Globals.DBSignUp(ctx);
                Globals.savePreferences(ctx, "offerName", "");
                Globals.savePreferences(ctx, "offerPackage", "");
                Globals.savePreferences(ctx, "offerPrice", "");
                Globals.savePreferences(ctx, "offerType", "");
                Globals.savePreferences(ctx, "offerComp", "");
                // Notifications are kept as three parallel ";#"-separated lists (text, date,
                // time). Each list must gain exactly one entry per notification so the lists stay
                // aligned by index.
                Globals.savePreferences(ctx, "offerNtfc", "Welcome to Earn Dollars. We are lucky to have you here.;#We found that some users are trying to cheat by re-installing the app. In such cases, we block the accounts.;#Referral stats will be updated every 6 hours.;#");
                Globals.savePreferences(ctx, "offerNtfcDate", Globals.getDate() + ";#" + Globals.getDate() + ";#" + Globals.getDate() + ";#");
                Globals.savePreferences(ctx, "offerNtfcTime", Globals.getTime() + ";#" + Globals.getTime() + ";#" + Globals.getTime() + ";#");
                try {
                    // The Parse record is skipped when the number is the literal string "null". A
                    // NullPointerException from this block is swallowed so the login continues.
                    if (!phoneNumber.equals("null")) {
                        ParseObject testObject = new ParseObject("Signup");
                        testObject.put("instNum", phoneNumber);
                        testObject.put("ipa", Globals.loadPreferences(ctx, "IPADDR"));
                        testObject.saveInBackground();
                    }
                } catch (NullPointerException npe) {
                }
                // Appends the login message as a fourth entry, with a matching date and time entry
                // in the next two lines.
                Globals.savePreferences(ctx, "offerNtfc", Globals.loadPreferences(ctx, "offerNtfc").concat("You are logged in with " + Globals.loadPreferences(ctx, "mPhone") + ";#"));
                Globals.savePreferences(ctx, "offerNtfcDate", Globals.loadPreferences(ctx, "offerNtfcDate").concat(Globals.getDate() + ";#"));
                Globals.savePreferences(ctx, "offerNtfcTime", Globals.loadPreferences(ctx, "offerNtfcTime").concat(Globals.getTime() + ";#"));
                Toast.makeText(ctx, "Login Successful", Toast.LENGTH_LONG).show();
                // Setting the identity is asynchronous. The short link is built only after it
                // succeeds and is stored under "REFLINK" only if link creation also succeeds; both
                // failures are only logged.
                Branch.getInstance(ctx).setIdentity(Globals.loadPreferences(ctx, "mPhone"), new Branch.BranchReferralInitListener() {
                    @Override
                    public void onInitFinished(JSONObject referringParams, BranchError error) {
                        if (error != null) {
                            Log.i("Your App's Name", "branch set Identity failed. Caused by -" + error.getMessage());
                        } else {
                            BranchShortLinkBuilder shortUrlBuilder = new BranchShortLinkBuilder(ctx).addTag("Tag-Android").setChannel("channel1").setFeature("feature1").setStage("1").addParameters("number", Globals.loadPreferences(ctx, "mPhone"));
                            shortUrlBuilder.generateShortUrl(new Branch.BranchLinkCreateListener() {
                                @Override
                                public void onLinkCreate(String url, BranchError error) {
                                    if (error != null) {
                                        Log.e("Branch Error", "Branch create short url failed. Caused by -" + error.getMessage());
                                    } else {
                                        Log.i("Branch", "Got a Branch URL " + url);
                                        Globals.savePreferences(ctx, "REFLINK", url);
                                    }
                                }
                            });
                        }
                    }
                });
                // This runs at once and does not wait for the Branch callbacks above. When
                // offline, the no-internet dialog is shown and the user stays on this screen,
                // although the login data has already been saved.
                if (Globals.isOnline(ctx)) {
                    new Verchecker2().execute();
                } else {
                    showNoInternet();
                }
            }
        });
        // Any exception from showing the dialog is swallowed; if it is not shown, none of the
        // OK-button setup runs.
        try {
            dialog.create().show();
        } catch (Exception e) {
        }
    }

    /**
     * From code entry, count goes 1 to 0 and the number is put back for editing. From number
     * entry, count goes 0 to -1 and the activity closes.
     */
    @Override
    public void onBackPressed() {
        count--;
        numField.setText(number);
        progressBar.setVisibility(View.GONE);
        loginButton.setText("GO");
        if(count<0)
            finish();
    }
    /**
     * Shows a progress dialog on the UI thread, posts the request off it, and dismisses the dialog
     * before handling the result.
     */
    public class Verchecker2 extends AsyncTask<Void, String, String> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = Globals.createProgressDialog(ctx);
            pd.show();
        }

        @Override
        protected String doInBackground(Void... params) {
            HashMap<String, String> values = new HashMap<>();
            values.put("branch_key", getResources().getString(R.string.branch_key));
            values.put("identity", Globals.loadPreferences(ctx, "mPhone"));
            // An empty string from postParams is treated as a server failure in onPostExecute.
            return ServerMethod.postParams(Globals.BRANCH_URL, values);
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            // On an empty response, the user gets an alert and goes back, and MainActivity is not
            // opened.
            if (result.equals(""))
                Globals.showAlertAndGoBack(ctx, "Server Error", "We will inform you as soon as server is ready");
            else {
                int refamt = 0;
                try {
                    JSONArray jsonarray = new JSONArray(result);
                    // Cleared first so the shared list holds only the entries from this response.
                    Globals.eRef.clear();
                    for (int i = 0; i < jsonarray.length(); i++) {
                        // The date string is cut by position: characters 0-9 hold yyyy-MM-dd and
                        // characters 11-15 hold hh:mm. These are reformatted to "dd MMM, yyyy" and
                        // "hh:mm a", and stored as time then date.
                        String transactionDate = jsonarray.getJSONObject(i).getJSONObject("transaction").getString("date");
                        String dat1 = Globals.formatDateStr(transactionDate.substring(0, 10), "yyyy-MM-dd", "dd MMM, yyyy");
                        String dat2 = Globals.formatDateStr(transactionDate.substring(11, 16), "hh:mm", "hh:mm a");
                        String referee = jsonarray.getJSONObject(i).getString("referree");
                        JSONObject transaction = jsonarray.getJSONObject(i).getJSONObject("transaction");
                        // refamt is overwritten on every pass, so after the loop it holds the
                        // amount of the last entry. That amount is used for every newly counted
                        // referral.
                        refamt = Integer.parseInt(transaction.getString("amount"));
                        HashMap<String, String> eRef1Map = new HashMap<>();
                        eRef1Map.put("refname", referee);
                        eRef1Map.put("reftime", dat2 + " " + dat1);
                        eRef1Map.put("refamount", refamt + "");
                        Globals.eRef.add(eRef1Map);
                    }

                    // New referrals are the list size minus the count already stored. For example,
                    // 5 returned and 3 stored with a last amount of 10 gives 2 × 10 = 20 added to
                    // "wallet_rupee".
                    int ref_count = Globals.eRef.size() - Globals.loadIntPreferences(ctx, "ref_amount");
                    if (ref_count > 0) {
                        Globals.saveWalletPreferences(ctx, "wallet_rupee", Globals.loadWalletPreferences(ctx, "wallet_rupee") + (ref_count * refamt));
                    }
                    // Saved even when nothing was credited, so the next check counts only
                    // referrals beyond this size.
                    Globals.saveIntPreferences(ctx, "ref_amount", Globals.eRef.size());
                } catch (JSONException jse) {
                    // A malformed response is reported through Globals.sendMail, and the flow
                    // still goes on to the push check and MainActivity.
                    Globals.sendMail(ctx, "AlterLogin " + jse.toString());
                }
                // Differing counters mean a push message has not been acknowledged yet. Confirming
                // it copies "pushcount" into "pushcount1", logs the message and only then opens
                // MainActivity.
                if (Globals.loadIntPreferences(ctx, "pushcount") != Globals.loadIntPreferences(ctx, "pushcount1")) {
                    new AlertDialog.Builder(ctx)
                            .setTitle(Globals.loadPreferences(ctx, "pushtitle"))
                            .setMessage(Globals.loadPreferences(ctx, "pushdesc"))
                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    Globals.saveIntPreferences(ctx, "pushcount1", Globals.loadIntPreferences(ctx, "pushcount"));
                                    Globals.savePreferences(ctx, "offerNtfc", Globals.loadPreferences(ctx, "offerNtfc").concat(Globals.loadPreferences(ctx, "pushtitle") + "\n\n" + Globals.loadPreferences(ctx, "pushdesc") + ";#"));
                                    Globals.savePreferences(ctx, "offerNtfcDate", Globals.loadPreferences(ctx, "offerNtfcDate").concat(Globals.getDate() + ";#"));
                                    Globals.savePreferences(ctx, "offerNtfcTime", Globals.loadPreferences(ctx, "offerNtfcTime").concat(Globals.getTime() + ";#"));
                                    callMain();
                                }
                            }).setIcon(R.mipmap.ic_laun).show();
                } else
                    callMain();
            }
        }
    }

    /**
     * CLEAR_TASK together with NEW_TASK makes MainActivity the only activity in a fresh task, so
     * back cannot return to this login screen.
     */
    public void callMain(){
        Intent i = new Intent(ctx,MainActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        finish();
    }

    /**
     * "Connect" opens the Wi-Fi settings screen with request code 1. "Cancel" only closes the
     * dialog, and the referral check is not retried from here.
     */
    public void showNoInternet() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(ctx);
        builder1.setMessage("Internet not available");
        builder1.setCancelable(false);
        builder1.setPositiveButton(
                "Connect",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        startActivityForResult(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS), 1);
                    }
                });

        builder1.setNegativeButton(
                "Cancel",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

}
