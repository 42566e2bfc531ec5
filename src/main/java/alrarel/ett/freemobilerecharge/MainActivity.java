/*
 * Builds the home screen: onCreate saves a visit record to Parse, resets the daily scratch coupon,
 * shows three wallet balances read from preferences, and wires each tile to open another screen,
 * most with request code 1. setUpAds does one of two things. When the is_safe and locsafe
 * preferences are both "1", it loads a full-screen interstitial whose callbacks on this activity
 * show it and set Globals.screenIn. Otherwise it hides the two banner views. The wallet text is
 * refreshed in onResume and again in onActivityResult for request code 1, so balances changed on
 * other screens show up on return.
 */
package alrarel.ett.freemobilerecharge;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.demach.konotor.Konotor;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;
import com.parse.ParseObject;

import io.branch.referral.Branch;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, AdListener {
	
	/**
	 * Set to this activity first thing in onCreate; every listener and dialog below uses it for
	 * preference reads and alerts.
	 */
	Context ctx;
	RelativeLayout recappsrl,wallad1,wallad2,wallad3;
	TextView wttv2, wttv3, wttv4,reftxt;	
	TextView textView1,textView2;
	ImageView imageView;
	Button reffrnd,leader,myrefs;
	
	/**
	 * Menu tiles wired in onCreate: arl8 and arl11 start hidden, and arl6 is hidden by a
	 * preference check.
	 */
	RelativeLayout arl1,arl2,arl3,arl4,arl5,arl6,arl7,arl8,arl9,arl10,arl11;
	AdView s1av1,s1av2;
	/**
	 * Counts failed interstitial loads for this activity instance and is never reset; with the
	 * post-increment, values 0, 1 and 2 pass the check, so a screen retries at most three times in
	 * its whole life.
	 */
	int adRetries = 0;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		ctx = this;	
		// A new "Activity" row is saved in the background on every creation, holding the stored
		// phone number, the stored IP preference and the type "Main"; nothing here waits for or
		// checks the save.
		ParseObject testObject = new ParseObject("Activity");				
		testObject.put("number", Globals.loadPreferences(ctx, "mPhone"));
		testObject.put("type", "Main");
		testObject.put("ipa", Globals.loadPreferences(ctx, "IPADDR"));
		testObject.saveInBackground();
		
		// Daily scratch reset: the coupon is available again on any other date.
		if ((Globals.loadPreferences(ctx, "scratch_avail").equals("0"))
				&& (!Globals.loadPreferences(ctx, "scratch_date").equals(Globals.getDate()))) {
			// Example: avail "0" with a scratch_date of an earlier day becomes "1"; if
			// scratch_date equals today's getDate() string, it stays "0" and the arl4 tile shows
			// the sorry alert.
			Globals.savePreferences(ctx, "scratch_avail", "1");
		}
		
		// The layout must be set before setUpAds(), whose else branch looks up the banner views in
		// it.
		setContentView(R.layout.activity_main);		
		setUpAds();
		
		textView1 = (TextView)findViewById(R.id.textView1);		
		textView2 = (TextView)findViewById(R.id.textView2);		
		imageView = (ImageView)findViewById(R.id.imageView);	
		recappsrl = (RelativeLayout)findViewById(R.id.recappsrl);
		wallad1 = (RelativeLayout)findViewById(R.id.wallad1);
		wallad2 = (RelativeLayout)findViewById(R.id.wallad2);
		wallad3 = (RelativeLayout)findViewById(R.id.wallad3);
		
		// Each tap on these views runs setUpAds() again and requests a new interstitial.
		textView1.setOnClickListener(new View.OnClickListener() { @Override
		public void onClick(View v) {setUpAds();}});		
		textView2.setOnClickListener(new View.OnClickListener() { @Override
		public void onClick(View v) {setUpAds();}});		
		imageView.setOnClickListener(new View.OnClickListener() { @Override
		public void onClick(View v) {  setUpAds(); }
		});		
		recappsrl.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
			try {
				// Opens the "morea" link first; if no app handles it, it tries "moreb" with
				// request code 1, and if that also fails it shows an alert instead of crashing.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Globals.loadPreferences(ctx,"morea"))));
				} catch (android.content.ActivityNotFoundException anfe) {
					try {
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(Globals.loadPreferences(ctx,"moreb")));
						startActivityForResult(i, 1);
						} catch (android.content.ActivityNotFoundException anfe2) {
							Globals.showAlert(ctx, "No App Found", "Please Install browser to update app");						
						}
					}
			}
		});
		
		
		wallad1.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
			setUpAds();
			}
		});
		wallad2.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
				setUpAds();
			}
		});
		wallad3.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
				setUpAds();
			}
		});
				
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
	    toolbar.setTitle("Earn Dollars");
	    
	  //wallet setup
	    wttv2 = (TextView)findViewById(R.id.wttv2);		wttv3 = (TextView)findViewById(R.id.wttv3);	wttv4 = (TextView)findViewById(R.id.wttv4);
	    
		// %.2f rounds to two decimals in the default locale, so a stored 3.456 shows as "$ 3.46
		// "; the format needs a float, double or BigDecimal value.
		wttv2.setText("$ "+ String.format("%.2f", Globals.loadWalletPreferences(ctx, "wallet_dollar"))+"  ");
		wttv3.setText("Rs. "+ String.format("%.2f", Globals.loadWalletPreferences(ctx, "wallet_recharge"))+"  ");
		wttv4.setText("Rs. "+ String.format("%.2f", Globals.loadWalletPreferences(ctx, "wallet_rupee"))+"  ");
	    
		reftxt = (TextView)findViewById(R.id.reftxt);
		// Shows the stored integer count as is, with no formatting.
		reftxt.setText("Referrals made: "+Globals.loadIntPreferences(ctx, "ref_amount"));
		
		reffrnd = (Button)findViewById(R.id.reffrnd);
		leader = (Button)findViewById(R.id.leader);
		myrefs = (Button)findViewById(R.id.myrefs);
		
		reffrnd.setText("SHARE\nAPP");
		leader.setText("LEADER\nBOARD");
		myrefs.setText("REFERRAL\nPRIZES");
		
		reffrnd.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
			
			Intent sharingIntent = new Intent(Intent.ACTION_SEND); 
			sharingIntent.setType("text/plain");  
			sharingIntent.putExtra(Intent.EXTRA_SUBJECT, 
					"Hello Friend, Download \"Earn Dollars\" app and win many exciting gifts & talktime. You can also redeem your earnings to your bank.\n"+"\n"+"Advanced Features:\n"+"1) Scratch to Win\n"+"2) Referral Contest: Share app and win.");
			// The subject carries the invitation text and the body carries only the stored
			// referral link.
			sharingIntent.putExtra(Intent.EXTRA_TEXT, Globals.loadPreferences(ctx, "REFLINK"));
			startActivity(Intent.createChooser(sharingIntent, "Share via")); 
		
			}
		});	
		
		leader.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
			// Request code 1 makes the return from this screen trigger the wallet refresh in
			// onActivityResult.
			startActivityForResult(new Intent(MainActivity.this,Leaderboard.class),1);
			}
		});	
		
		myrefs.setOnClickListener(new View.OnClickListener() { @Override public void onClick(View v) {
			startActivityForResult(new Intent(MainActivity.this,Contest.class),1);
			}
		});	
		
		setSupportActionBar(toolbar);
	    DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
	    ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
	            this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
	    // The toggle follows drawer slides, and syncState sets the toolbar icon to the drawer's
	    // current open or closed state; it needs the toolbar already set as the action bar.
	    drawer.setDrawerListener(toggle);
	    toggle.syncState();	    
	    NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
	    navigationView.setNavigationItemSelectedListener(this);	    
	    arl1 = (RelativeLayout)findViewById(R.id.arl1);				arl2 = (RelativeLayout)findViewById(R.id.arl2);
	    arl3 = (RelativeLayout)findViewById(R.id.arl3);				arl4 = (RelativeLayout)findViewById(R.id.arl4);
	    arl5 = (RelativeLayout)findViewById(R.id.arl5);				arl6 = (RelativeLayout)findViewById(R.id.arl6);
	    arl7 = (RelativeLayout)findViewById(R.id.arl7);				arl8 = (RelativeLayout)findViewById(R.id.arl8);
	    // With arl8 gone from the start, its Contact listener below has no visible tile to receive
	    // taps.
	    arl8.setVisibility(View.GONE);
	    arl9 = (RelativeLayout)findViewById(R.id.arl9);				arl10 = (RelativeLayout)findViewById(R.id.arl10);
	    arl11 = (RelativeLayout)findViewById(R.id.arl11);
	    arl1.setOnClickListener(new View.OnClickListener() {	@Override	public void onClick(View v){
	    	startActivityForResult(new Intent(MainActivity.this,EarnDollars.class),1);
	    }	});
	    arl2.setOnClickListener(new View.OnClickListener() {	@Override	public void onClick(View v){
	    	startActivityForResult(new Intent(MainActivity.this,EarnRecharge.class),1);
	    }	});
	    arl3.setOnClickListener(new View.OnClickListener() {	@Override	public void onClick(View v){
	    	startActivityForResult(new Intent(MainActivity.this,EarnRupee.class),1);
	    }	});
	    arl4.setOnClickListener(new View.OnClickListener() {	@Override	public void onClick(View v){
	    	
	    	// The date is stored and availability cleared before ScratchOff starts, so opening the
	    	// scratch screen uses up the day's coupon even if the user leaves it early; onCreate
	    	// turns it back on another day.
	    	if (Globals.loadPreferences(ctx, "scratch_avail").equals("1")) {
				Globals.savePreferences(ctx, "scratch_date", Globals.getDate());
				Globals.savePreferences(ctx, "scratch_avail", "0");
				startActivityForResult(new Intent(MainActivity.this,ScratchOff.class),1);
			} else {
				Globals.showAlert(ctx, "Sorry", "You have already used today's coupon. Please try tomorrow");
			}
			
	    }	});
	    arl5.setOnClickListener(new View.OnClickListener() {	@Override	public void onClick(View v){
	    	startActivityForResult(new Intent(MainActivity.this,Payments.class),1);
	    }	});
		// The rating tile is hidden when is_safe is "0" or when wallet_rate is already "1"; any
		// other is_safe value keeps it visible.
		if (Globals.loadPreferences(ctx, "is_safe").equals("0")||Globals.loadPreferences(ctx, "wallet_rate").equals("1"))	arl6.setVisibility(View.GONE);		
	    arl6.setOnClickListener(new View.OnClickListener() {	@Override	public void onClick(View v){
	    	AlertDialog.Builder dialog = new AlertDialog.Builder(ctx);
			dialog.setTitle("Rs.5 more");
			dialog.setMessage("Rate this app with 5-star and win Rs.5. "
					+ "Comment your phone number while rating to receive your credits.");
			dialog.setCancelable(false);
			dialog.setNeutralButton("OK", new DialogInterface.OnClickListener() { @Override public void onClick(DialogInterface dialog, int which) {

				// Runs before the store is opened, whether or not either store link then succeeds.
				Globals.DBrate(ctx);
    			try {
    				// The market: URI targets the Play Store app; without it, the https page goes
    				// to a browser, and if both fail an alert is shown.
    				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="+getPackageName())));		
    				} catch (android.content.ActivityNotFoundException anfe) {
    					try {
    						Intent i = new Intent(Intent.ACTION_VIEW);
    						i.setData(Uri.parse("https://play.google.com/store/apps/details?id="+getPackageName()));
    						startActivityForResult(i, 1);
    						} catch (android.content.ActivityNotFoundException anfe2) {
    							Globals.showAlert(ctx, "No App Found", "Please Install browser to update app");
    							}
    					}
				
			}});
			// Any exception from showing the dialog is swallowed, so the tap then has no visible
			// effect.
			try {dialog.create().show();	} catch (Exception e) { }	    	
	    }	});
	    arl7.setOnClickListener(new View.OnClickListener() {	@Override	public void onClick(View v){
	    	startActivityForResult(new Intent(MainActivity.this,Notifications.class),1);
	    }	});
	    arl8.setOnClickListener(new View.OnClickListener() {	@Override	public void onClick(View v){
	    	startActivityForResult(new Intent(MainActivity.this,Contact.class),1);
	    }	});
	    arl9.setOnClickListener(new View.OnClickListener() {	@Override	public void onClick(View v){
	    	// Opens the feedback screen of the library that onResume configures with the user's
	    	// name, phone and email.
	    	Konotor.getInstance(getApplicationContext()).launchFeedbackScreen(MainActivity.this);
	    }	});
	    arl10.setOnClickListener(new View.OnClickListener() {	@Override	public void onClick(View v){
	    	
	    	startActivityForResult(new Intent(MainActivity.this,Help.class),1);
	    	
	    }	});
	    
	    // Hidden at start, like arl8, so this store link for the "share" package id has no visible
	    // tile to tap.
	    arl11.setVisibility(View.GONE);		
	    arl11.setOnClickListener(new View.OnClickListener() {	@Override	public void onClick(View v){
	    	try {
				startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("market://details?id="+Globals.loadPreferences(ctx,"share"))));
		      } catch (android.content.ActivityNotFoundException anfe) {
			   try {
					Intent i = new Intent(Intent.ACTION_VIEW);
	    			i.setData(Uri.parse("https://play.google.com/store/apps/details?id="+Globals.loadPreferences(ctx,"share")));
	    			startActivityForResult(i, 1);
			       } catch (android.content.ActivityNotFoundException anfe2) {
							Globals.showAlert(ctx, "No App Found", "Please Install browser to update app");
					   }
			   }
	    }	});
	}
	
	/**
	 * Back first closes an open drawer; only a press with the drawer closed leaves the activity.
	 */
	@Override public void onBackPressed() {		  
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

	/**
	 * Every menu item only closes the drawer and reports the selection as handled; no item opens a
	 * screen.
	 */
	@Override public boolean onNavigationItemSelected(MenuItem item) {
    	DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
    
    /**
     * Every startActivityForResult call in this activity uses code 1, so returning from any of
     * those screens re-reads the three balances.
     */
    @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {	
		super.onActivityResult(requestCode, resultCode, data);		
		if (requestCode==1) {			
			wttv2.setText("$ "+ String.format("%.2f", Globals.loadWalletPreferences(ctx, "wallet_dollar"))+"  ");
			wttv3.setText("Rs. "+ String.format("%.2f", Globals.loadWalletPreferences(ctx, "wallet_recharge"))+"  ");
			wttv4.setText("Rs. "+ String.format("%.2f", Globals.loadWalletPreferences(ctx, "wallet_rupee"))+"  ");
		}			
	}
    
  	/**
  	 * Both flags must be exactly "1". Each call builds a new InterstitialAd and replaces the
  	 * static Globals.interstitialAds, so overlapping requests leave only the newest in that field.
  	 * The else branch only hides the banners, so running it again changes nothing.
  	 */
  	public void setUpAds() {if (Globals.loadPreferences(ctx,"is_safe").equals("1") && Globals.loadPreferences(ctx, "locsafe").equals("1")) {
  		Globals.interstitialAds = new InterstitialAd(MainActivity.this, Globals.loadPreferences(ctx,"full")); 
		  Globals.interstitialAds.setAdListener(MainActivity.this); 
		  Globals.interstitialAds.loadAd(Globals.adr);
		} else {
			s1av1 = (AdView)findViewById(R.id.s1av1);
			s1av2 = (AdView)findViewById(R.id.s1av2);
			s1av1.setVisibility(View.GONE);	s1av2.setVisibility(View.GONE);
		}
	}
  	
  	@Override public void onReceiveAd(Ad arg0) {
  		// Shows the ad held in the shared static field rather than arg0, so it shows the newest
  		// one requested from any screen.
  		Globals.interstitialAds.show();
  		}
  	/**
  	 * A failed load calls setUpAds() again, three times at most and only while this screen is open.
  	 */
  	@Override public void onFailedToReceiveAd(Ad arg0, com.google.ads.AdRequest.ErrorCode arg1) {if (!isFinishing() && adRetries++ < 3) setUpAds();}
  	/**
  	 * screenIn stays 1 while the interstitial covers the screen, and clickBump is sent the stored
  	 * phone number; the two callbacks below set screenIn back to 0 on dismiss or on leaving the
  	 * app.
  	 */
  	@Override public void onPresentScreen(Ad arg0) {Globals.screenIn=1;
  		Globals.clickBump(ctx, Globals.loadPreferences(ctx, "mPhone")); 
  		}
  	@Override public void onDismissScreen(Ad arg0) {Globals.screenIn=0;}
  	@Override public void onLeaveApplication(Ad arg0) {Globals.screenIn=0;}
  	
  	
  	@Override public void onStop() {
  		super.onStop();
  		// Closes the Branch session every time this screen stops, including when another screen
  		// opens over it.
  		Branch.getInstance(getApplicationContext()).closeSession();
  	}
  	
  	//feedback
  	@Override protected void onResume() {
  		// Re-initialises the feedback library on every resume with the current name, phone
  		// identifier and email from preferences, so any changes made elsewhere are picked up.
  		super.onResume();  		  		
  		Konotor mKonotor = Konotor.getInstance(getApplicationContext()); 
  		mKonotor.withUserName(Globals.loadPreferences(ctx,"sname"))  
  				   .withIdentifier(Globals.loadPreferences(ctx,"mPhone"))
  				   .withUserEmail(Globals.loadPreferences(ctx,"pmail"))
  				   .withWelcomeMessage("Hello Friend,\nTell me what problem you are facing "
  				   		+ "and i will solve it in few minutes for you.")
  				   .withGcmProjectId("YOUR_GCM_PROJECT_ID")
  				   .withFeedbackScreenTitle("Support Team")
  				   .withLaunchMainActivityOnFinish(true)
  				   .init("YOUR_KONOTOR_APP_ID", "YOUR_KONOTOR_APP_KEY");
  		// The balances are also refreshed here, so they update after any return to this screen,
  		// not only after request code 1.
  		wttv2.setText("$ "+ String.format("%.2f", Globals.loadWalletPreferences(ctx, "wallet_dollar"))+"  ");
		wttv3.setText("Rs. "+ String.format("%.2f", Globals.loadWalletPreferences(ctx, "wallet_recharge"))+"  ");
		wttv4.setText("Rs. "+ String.format("%.2f", Globals.loadWalletPreferences(ctx, "wallet_rupee"))+"  ");
  	}
	
}
