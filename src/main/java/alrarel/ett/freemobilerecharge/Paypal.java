/*
 * Screen for entering the Paypal email used for payouts, prefilled from the "pmail" preference.
 * Each Save tap reloads the interstitial, then trims and validates the email and requires a
 * network connection before storing it and going back. Ad handling matches Payments: the static
 * Globals.interstitialAds is shown on arrival, up to three retries are made, and Globals.screenIn
 * is kept.
 */
package alrarel.ett.freemobilerecharge;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;

public class Paypal extends AppCompatActivity implements AdListener{

    Context ctx;
    AdView s1av1,s1av2;
    /**
     * One counter covers loads started from onCreate and from every Save tap.
     */
    int adRetries = 0;

    EditText pmail;
    Button pok;
    String paymail = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
        setContentView(R.layout.activity_paypal);
        setUpAds();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);

        pmail = (EditText) findViewById(R.id.pmail);
        // Prefills with the stored address so Save can be pressed unchanged.
        pmail.setText(Globals.loadPreferences(ctx,"pmail"));
        pok = (Button) findViewById(R.id.pok);

        toolbar.setTitle("Paypal");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        pok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every Save tap starts a fresh interstitial load, whatever the validation below
                // decides.
                setUpAds();
                paymail = pmail.getText().toString().trim();
                // The email is checked first and connectivity second; the address is stored only
                // if both pass, and otherwise the saved value stays as it was.
                if(!Globals.isValidEmail(paymail))
                    Globals.showAlert(ctx, "Oops..","Please enter valid Paypal Email Id");
                else if(!Globals.isOnline(ctx))
                    showNoInternet();
                else{
                    // The same key prefills this field next time and supplies the Crashlytics
                    // email at application start.
                    Globals.savePreferences(ctx,"pmail",paymail);
                    Globals.showAlertAndGoBack(ctx, "Wow!","Payment details saved");
                }

            }
        });
    }

    public void showNoInternet() {
        AlertDialog.Builder builder1 = new AlertDialog.Builder(ctx);
        builder1.setMessage("Internet not available");
        builder1.setCancelable(false);
        builder1.setPositiveButton("Connect",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,	int id) {
                        dialog.cancel();

                        // The dialog closes first, then the Wi-Fi settings open with request code
                        // 1.
                        startActivityForResult( new Intent(Settings.ACTION_WIFI_SETTINGS),1);
                    }
                });
        // Cancel only closes the dialog; nothing is saved.
        builder1.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,	int id) {
                        dialog.cancel();

                    }
                });

        AlertDialog alert11 = builder1.create();
        alert11.show();
    }

    public void setUpAds() {
        // Requests an interstitial only when both flags are "1"; otherwise it hides both banners.
        if (Globals.loadPreferences(ctx, "is_safe").equals("1") && Globals.loadPreferences(ctx, "locsafe").equals("1"))  // Shows an interstitial ad, otherwise hides the banner ads
        {
            Globals.interstitialAds = new InterstitialAd(Paypal.this, Globals.loadPreferences(ctx, "full"));
            Globals.interstitialAds.setAdListener(this);
            Globals.interstitialAds.loadAd(Globals.adr);
        } else {
            s1av1 = (AdView) findViewById(R.id.s1av1);
            s1av2 = (AdView) findViewById(R.id.s1av2);
            s1av1.setVisibility(View.GONE);
            s1av2.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReceiveAd(Ad ad) {
        Globals.interstitialAds.show();
    }

    @Override
    public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
        // Post-increment: three retries at most, for counter values 0, 1 and 2.
        if (!isFinishing() && adRetries++ < 3) setUpAds(); //Recall if an error occurs, three times at most
    }

    @Override
    public void onPresentScreen(Ad ad) {
        Globals.screenIn = 1;
        // Each time the interstitial is shown, it is reported with the saved phone number.
        Globals.clickBump(ctx, Globals.loadPreferences(ctx, "mPhone"));
    }

    @Override
    public void onDismissScreen(Ad ad) {
        // Dismissing the ad and leaving the app both set the flag back to 0.
        Globals.screenIn = 0;
    }

    @Override
    public void onLeaveApplication(Ad ad) {
        Globals.screenIn = 0;
    }
}
