/*
 * Payments screen that links to the Paypal, Bank and Rech screens and handles redemption. Redeem
 * checks three locally stored wallet balances against fixed minimums. If any one of them is
 * reached, it uploads a "Redeem" object with all three balances, adds a history entry, confirms
 * and calls Globals.DBsendWithdraw. Otherwise it asks for a mode and reports the shortfall for
 * that wallet. An interstitial ad loads only when two preference flags are both "1", shows as soon
 * as it arrives and is retried up to three times; Globals.screenIn records whether it is on
 * screen.
 */
package alrarel.ett.freemobilerecharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;
import com.parse.ParseObject;

public class Payments extends AppCompatActivity implements AdListener {

    AdView s1av1, s1av2;
    /**
     * Counts ad retries for this activity instance; it is never reset here, so after three failed
     * retries in total the retrying stops.
     */
    int adRetries = 0;
    Context ctx;

    ImageView paypal,bank,rech;
    Button redeem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
        setContentView(R.layout.activity_payments);
        // Must run after ctx is set and the layout is inflated: it reads preferences through ctx,
        // and its else branch looks up the banner views.
        setUpAds();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        redeem = (Button) findViewById(R.id.redeem);
        paypal = (ImageView) findViewById(R.id.paypal);
        bank = (ImageView) findViewById(R.id.bank);
        rech = (ImageView) findViewById(R.id.rech);

        toolbar.setTitle("Payments");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        paypal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Payments.this, Paypal.class));
            }
        });

        bank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Payments.this, Bank.class));
            }
        });

        rech.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Payments.this, Rech.class));
            }
        });

        redeem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Any one wallet at its minimum is enough: with $40, Rs.1200 and Rs.0, the request
                // goes through because 1200 >= 1000.
                if (Globals.loadWalletPreferences(ctx, "wallet_dollar") >= 100.00 || Globals.loadWalletPreferences(ctx, "wallet_recharge") >= 1000.00 || Globals.loadWalletPreferences(ctx, "wallet_rupee") >= 5000.00) {
                    ParseObject testObject = new ParseObject("Redeem");
                    testObject.put("ipa", Globals.loadPreferences(ctx, "IPADDR"));
                    testObject.put("complete", Globals.loadPreferences(ctx, "offerComp"));
                    testObject.put("number", Globals.loadPreferences(ctx, "mPhone"));
                    // Each balance is formatted to two decimals with a currency prefix; a recharge
                    // balance of 1200 is sent as "Rs. 1200.00".
                    testObject.put("w1", "$ " + String.format("%.2f", Globals.loadWalletPreferences(ctx, "wallet_dollar")));
                    testObject.put("w2", "Rs. " + String.format("%.2f", Globals.loadWalletPreferences(ctx, "wallet_recharge")));
                    testObject.put("w3", "Rs. " + String.format("%.2f", Globals.loadWalletPreferences(ctx, "wallet_rupee")));
                    // The upload runs in the background; the steps below do not wait for it or
                    // check its result.
                    testObject.saveInBackground();
                    // Appends the same ";#"-terminated entry to the message, date and time lists
                    // that the scratch card win uses, so the three stay aligned.
                    Globals.savePreferences(ctx, "offerNtfc", Globals.loadPreferences(ctx, "offerNtfc").concat("Redeemption request sent. ;#"));
                    Globals.savePreferences(ctx, "offerNtfcDate", Globals.loadPreferences(ctx, "offerNtfcDate").concat(Globals.getDate() + ";#"));
                    Globals.savePreferences(ctx, "offerNtfcTime", Globals.loadPreferences(ctx, "offerNtfcTime").concat(Globals.getTime() + ";#"));

                    Globals.showAlertAndGoBack(ctx, "Congratulations", "You have successfully overcame redeemption limit. \n\nWe have received your request. You will receive your funds soon.");

                    Globals.DBsendWithdraw(ctx);

                }
                else{

                    // This dialog cannot be cancelled. Each button only shows the balance and
                    // minimum for its own wallet, and no request is sent.
                    AlertDialog.Builder builder1 = new AlertDialog.Builder(ctx);
                    builder1.setMessage("Select Redemption Mode");
                    builder1.setCancelable(false);
                    builder1.setPositiveButton("Paypal",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog,	int id) {
                                    dialog.cancel();
                                    Globals.showAlert(ctx, "Sorry", "Your Dollar Wallet has $"+String.format("%.2f",Globals.loadWalletPreferences(ctx,"wallet_dollar"))+". Minimum redemption amount is $100");

                                }
                            });
                    builder1.setNeutralButton("Recharge",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    Globals.showAlert(ctx, "Sorry", "Your Recharge Wallet has Rs."+String.format("%.2f",Globals.loadWalletPreferences(ctx,"wallet_recharge"))+". Minimum redemption amount is Rs.1000");
                                }
                            });
                    builder1.setNegativeButton("Bank",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    Globals.showAlert(ctx, "Sorry", "Your Rupee Wallet has Rs."+String.format("%.2f",Globals.loadWalletPreferences(ctx,"wallet_rupee"))+". Minimum redemption amount is Rs.5000");
                                }
                            });

                    AlertDialog alert11 = builder1.create();
                    alert11.show();

                }
            }
        });

    }

    public void setUpAds() {
        if (Globals.loadPreferences(ctx, "is_safe").equals("1") && Globals.loadPreferences(ctx, "locsafe").equals("1"))  // Shows an interstitial ad, otherwise hides the banner ads
        {
            // The interstitial lives in a static Globals field, so a later setUpAds call from any
            // screen replaces it, and onReceiveAd shows whichever instance is stored there.
            Globals.interstitialAds = new InterstitialAd(Payments.this, Globals.loadPreferences(ctx, "full"));
            Globals.interstitialAds.setAdListener(this);
            Globals.interstitialAds.loadAd(Globals.adr);
        } else {
            s1av1 = (AdView) findViewById(R.id.s1av1);
            s1av2 = (AdView) findViewById(R.id.s1av2);
            // When either flag is not "1", both banners are hidden and no interstitial is
            // requested.
            s1av1.setVisibility(View.GONE);
            s1av2.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReceiveAd(Ad ad) {
        // Shown the moment it arrives, with no user action in between.
        Globals.interstitialAds.show();
    }

    @Override
    public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
        // Post-increment: retries run while the counter is 0, 1 and 2; the fourth failure sees 3
        // and stops. isFinishing prevents a reload for a closing activity.
        if (!isFinishing() && adRetries++ < 3) setUpAds(); //Recall if an error occurs, three times at most
    }

    @Override
    public void onPresentScreen(Ad ad) {
        Globals.screenIn = 1;
        // Every time the interstitial is shown, it is reported with the saved phone number.
        Globals.clickBump(ctx, Globals.loadPreferences(ctx, "mPhone"));
    }

    @Override
    public void onDismissScreen(Ad ad) {
        // Both dismissing the ad and leaving the app through it reset the flag to 0.
        Globals.screenIn = 0;
    }

    @Override
    public void onLeaveApplication(Ad ad) {
        Globals.screenIn = 0;
    }
}
