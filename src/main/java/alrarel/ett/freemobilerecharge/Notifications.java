/*
 * Lists stored notifications and shows full-screen ads. Three preferences hold parallel lists of
 * message, date and time separated by ";#", and row i shows piece i of each. Ads work as on the
 * home screen: setUpAds either loads an interstitial into the shared Globals field or hides the
 * two banners, and the callbacks show it, retry a failed load and set Globals.screenIn.
 */
package alrarel.ett.freemobilerecharge;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;

public class Notifications extends AppCompatActivity implements AdListener {	
	
	Context ctx;
	ListView list;
	NtfcAdapter adapter;	
	AdView s1av1,s1av2;
	/**
	 * Counts failed ad loads for this screen; post-increment lets 0, 1 and 2 through, so there are
	 * at most three retries.
	 */
	int adRetries = 0;
		
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		ctx = this;
		setContentView(R.layout.activity_listview);
		// Runs after setContentView because its else branch looks up the banner views in that
		// layout.
		setUpAds();
		
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
	    toolbar.setTitle("Notifications");
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);    
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		// The toolbar's up arrow finishes this activity; the home screen starts it with request
		// code 1, so its balances refresh on return.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {	finish();}});
		//Adapter for ListView
		list=(ListView)findViewById(R.id.list);
		list.setDividerHeight(0);		
		adapter=new NtfcAdapter(ctx);		
		list.setAdapter(adapter);
		// Called right after setAdapter, while the arrays are still the ones split when the
		// adapter was built.
		adapter.notifyDataSetChanged();
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {
				// Positions run from 0 to getCount()-1, so this is always true and every tap calls
				// setUpAds().
				if (position!=list.getCount()) setUpAds();		
			}
		}); 		
	}	
	
	//custom adapter
	class NtfcAdapter extends BaseAdapter {
			Context c;
			LayoutInflater li;
			/**
			 * Field initialisers run before the constructor body and read the outer activity's
			 * ctx, which onCreate sets before the adapter is built. Example: "Sale;#Bonus" splits
			 * into ["Sale", "Bonus"], giving a count of 2.
			 */
			String[] valNtfc = Globals.loadPreferences(ctx, "offerNtfc").split(";#");
			String[] valNtfcDate = Globals.loadPreferences(ctx, "offerNtfcDate").split(";#");
			String[] valNtfcTime = Globals.loadPreferences(ctx, "offerNtfcTime").split(";#");
			TextView ntfctv1,ntfctv2,ntfctv3;
		 NtfcAdapter (Context ctx) {
			li=LayoutInflater.from(ctx);
			c=ctx;
			// An empty preference splits into one empty piece: there are no notifications.
			if (Globals.loadPreferences(ctx, "offerNtfc").isEmpty()) {
				// An empty array makes getCount 0, so getView never runs; the date and time arrays
				// are left as split.
				valNtfc = new String[0];
				Globals.showAlertAndGoBack(ctx, "", "No Notifications Found");
			}
		}
		@Override public int getCount() {		
			// The count comes from the messages alone, while row i also reads date[i] and time[i],
			// so those two preferences need at least as many pieces.
			return valNtfc.length;
		}
		@Override public Object getItem(int position) {			
			return position;
		}
		@Override public long getItemId(int position) {			
			return position;
		}
		@Override public View getView(final int position, View arg1, ViewGroup arg2) {	
			// Inflates a new row on every call without reusing arg1; the ntfctv fields only point
			// to the views of the row built last.
			View view=li.inflate(R.layout.activity_ntfcs, null);
			ntfctv1=(TextView) view.findViewById(R.id.ntfctv1);
			ntfctv2=(TextView) view.findViewById(R.id.ntfctv2);	
			ntfctv3=(TextView) view.findViewById(R.id.ntfctv3);	
			if (position!=valNtfc.length) ntfctv1.setText(valNtfc[position]);
			ntfctv2.setText(valNtfcDate[position]);
			ntfctv3.setText(valNtfcTime[position]);
			return view;
		}
	}
	
  	public void setUpAds() {
  		if (Globals.loadPreferences(ctx,"is_safe").equals("1") && Globals.loadPreferences(ctx, "locsafe").equals("1")) {
  			// Replaces the shared static interstitial, so onReceiveAd shows the ad most recently
  			// requested from any screen.
  			Globals.interstitialAds = new InterstitialAd(Notifications.this, Globals.loadPreferences(ctx,"full"));
  			Globals.interstitialAds.setAdListener(Notifications.this); 
  			Globals.interstitialAds.loadAd(Globals.adr);
  		} else {
  			s1av1 = (AdView)findViewById(R.id.s1av1);
  			s1av2 = (AdView)findViewById(R.id.s1av2);
  			// These banners are hidden only when the flags are not both "1"; otherwise they keep
  			// their layout visibility.
  			s1av1.setVisibility(View.GONE);	s1av2.setVisibility(View.GONE);
  		}
  	}
  	
	@Override public void onReceiveAd(Ad arg0) {
  		// Shows the shared static ad rather than arg0.
  		Globals.interstitialAds.show();
  		}
  	/**
  	 * A failed load requests another ad, three times at most and only while this screen is open.
  	 */
  	@Override public void onFailedToReceiveAd(Ad arg0, com.google.ads.AdRequest.ErrorCode arg1) {if (!isFinishing() && adRetries++ < 3) setUpAds();}
  	/**
  	 * screenIn is 1 while the interstitial is on screen, and clickBump gets the stored phone
  	 * number; dismissing the ad or leaving the app sets it back to 0.
  	 */
  	@Override public void onPresentScreen(Ad arg0) {Globals.screenIn=1;
  		Globals.clickBump(ctx, Globals.loadPreferences(ctx, "mPhone")); 
  		}
  	@Override public void onDismissScreen(Ad arg0) {Globals.screenIn=0;}
  	@Override public void onLeaveApplication(Ad arg0) {Globals.screenIn=0;}
	
}
