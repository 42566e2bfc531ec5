/*
 * Landing screen that, on every resume, downloads a remote configuration, checks the installed
 * version against it, and fills the shared Globals lists and preferences with offers and settings.
 * It then shows either a proceed button (when already logged in) or phone-login controls.
 * Proceeding, or confirming a fresh login, runs a second task that posts the stored phone identity
 * to a referral endpoint, rebuilds the referral list, credits the wallet for new referrals, may
 * show a pending push message, and finally replaces the task with MainActivity. Steps pass state
 * through string-keyed preferences such as "mPhone", "is_loggedin", "ref_amount" and "pushcount".
 */
package alrarel.ett.freemobilerecharge;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.digits.sdk.android.AuthCallback;
import com.digits.sdk.android.DigitsAuthButton;
import com.digits.sdk.android.DigitsException;
import com.digits.sdk.android.DigitsSession;
import com.parse.ParseObject;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.branch.referral.BranchShortLinkBuilder;

import java.util.HashMap;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The LocationListener callbacks at the end only log the position or do nothing.
 */
public class Land extends Activity implements LocationListener{
	/**
	 * Filled in Verchecker.onPostExecute and read there to compare versionName with the server's
	 * version string.
	 */
	PackageInfo packageInfo;
	/**
	 * Set to this in onCreate; every preference, dialog and task below uses it as its Context.
	 */
	Context ctxland;
	/**
	 * showProceedOrLogin makes proceedbtn visible, and showLogin makes alter visible, after the
	 * configuration has loaded.
	 */
	Button proceedbtn,alter;
	Button tb1;
	DigitsAuthButton auth_Button;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctxland=this;
		// locsafe becomes "1" when the default zone ID, lower-cased, contains "asia/":
		// "Asia/Kolkata" gives "1" and "Europe/London" gives "0". It is recomputed on every
		// creation.
		String tz = TimeZone.getDefault().getID();
		if(tz.toLowerCase().contains("asia/")){
			Globals.savePreferences(ctxland, "locsafe", "1");
		}else{
			Globals.savePreferences(ctxland, "locsafe", "0");
		}
		
		// Records an "Activity" entry with the stored phone. For the IP it uses the stored
		// "IPADDR" and falls back to Globals.getIp only when that preference is the empty string.
		ParseObject testObject = new ParseObject("Activity");
		testObject.put("number", Globals.loadPreferences(ctxland, "mPhone"));
		testObject.put("type", "Land");
		
		if(!Globals.loadPreferences(ctxland, "IPADDR").equals(""))
			testObject.put("ipa", Globals.loadPreferences(ctxland, "IPADDR"));
		else 
			testObject.put("ipa", Globals.getIp(ctxland));
		// saveInBackground returns at once, so onCreate never waits on the network here.
		testObject.saveInBackground();
		
		// Identity is set to the stored phone before the session starts. The intent's data URI is
		// passed to initSession so an opening deep link can be matched; errors are only logged.
		Branch branch = Branch.getInstance(getApplicationContext());
		Branch.getInstance(ctxland).setIdentity(Globals.loadPreferences(ctxland, "mPhone"));
		branch.userCompletedAction("");branch.initSession(new Branch.BranchReferralInitListener() {
			@Override
			public void onInitFinished(JSONObject referringParams,
					BranchError error) {
				if (error != null) {
					Log.i("MyApp", error.getMessage());
				}
			}
		}, this.getIntent().getData(), this);
		
		// View lookups must follow setContentView, because findViewById searches the layout it
		// installs.
		setContentView(R.layout.activity_land);
		proceedbtn=(Button)findViewById(R.id.proceedbtn);
		tb1=(Button)findViewById(R.id.tb1);
		auth_Button = (DigitsAuthButton) findViewById(R.id.auth_Button);
		alter=(Button)findViewById(R.id.alter);
		// The contact button works whether or not the user is logged in.
		tb1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view){
				startActivity(new Intent(Land.this,Contact.class));
			}
		});
		
	}
	/**
	 * Replacing the intent matters because createsession, run from onStart, reads
	 * getIntent().getData(); without this it would keep seeing the first link.
	 */
	@Override
    public void onNewIntent(Intent intent) {
        this.setIntent(intent);
    }
	/**
	 * Reached after returning from screens started with request code 1 (Wi-Fi settings or the
	 * browser). The codes and result are ignored; any return simply retries the version check, or
	 * shows the offline dialog again.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (Globals.isOnline(ctxland)) {
			new Verchecker().execute();
		} else {
			showNoInternet();
		}
		
	}
	/**
	 * A non-cancelable dialog. Connect opens Wi-Fi settings for a result, so onActivityResult
	 * retries on return. Cancel only closes the dialog, leaving neither proceed nor login shown
	 * until the next resume.
	 */
	public void showNoInternet(){
		AlertDialog.Builder builder1 = new AlertDialog.Builder(ctxland);
		builder1.setMessage("Internet not available");      
		builder1.setCancelable(false);      
		builder1.setPositiveButton("Connect", new DialogInterface.OnClickListener() {          public void onClick(DialogInterface dialog, int id) {              dialog.cancel();             
		  startActivityForResult( new Intent(Settings.ACTION_WIFI_SETTINGS),1); 
		}      });      builder1.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {          public void onClick(DialogInterface dialog, int id) {              dialog.cancel();          }      });      AlertDialog alert11 = builder1.create();      alert11.show();
	}
	
	/**
	 * Non-cancelable with a single button, so the only way out is to update. It first tries the
	 * market URI for this package. If nothing handles that, it opens the "share" URL saved by an
	 * earlier successful check, and if that also fails it shows an alert.
	 */
	public void appupdate(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("App requires Update")
		     .setCancelable(false)
		     .setPositiveButton("Update Now", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int id) {
		        	try {
		        	    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
		        	} catch (android.content.ActivityNotFoundException anfe) {
		        	    try {
		        	    	Intent i = new Intent(Intent.ACTION_VIEW);
		        	    	i.setData(Uri.parse(Globals.loadPreferences(ctxland, "share")));
		        	    	startActivityForResult(i, 1);
		        	    } catch (android.content.ActivityNotFoundException anfee) {
		        	    	 Globals.showAlert(ctxland, "No App Found", "Please Install browser to update app");
		        	    }
		        	}
		        }
		     });
		AlertDialog alert = builder.create();
		alert.show();

	}

	/**
	 * Fetches SERVER_URL + "other.html" off the UI thread behind a progress dialog, then parses it
	 * on the UI thread.
	 */
	public class Verchecker extends AsyncTask<Void,String,String> {

		// Progress Dialog
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Created in onPreExecute on the UI thread and dismissed first in onPostExecute, so it
			// is closed on every result path.
			pd = Globals.createProgressDialog(ctxland);
			pd.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			return Globals.getSourceCode(Globals.SERVER_URL + "other.html");
		}

		@Override
		public void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.d("SMOOTH","1");
			pd.dismiss();
			// An empty body counts as a server failure: the alert is shown and the screen goes
			// back.
			if(result.equals("")){
				Globals.showAlertAndGoBack(ctxland, "Server Error", "We will inform you as soon as server is ready.");
			}else{
				// Getting package info
				PackageManager packageManager = getApplicationContext().getPackageManager();
				// If the package lookup throws, the error alert shows and Contact opens, but
				// parsing below still runs with whatever packageInfo holds.
				if (packageManager != null) {
					try{
						packageInfo = packageManager.getPackageInfo(getApplicationContext().getPackageName(), 0);
					}catch (PackageManager.NameNotFoundException e) {
						Globals.showAlert(ctxland, "Error", "Package name error. Please contact admin");
						startActivity(new Intent(Land.this, Contact.class));
					}
				}
				try {
					JSONObject resObj = new JSONObject(result);
					// status must be the string "true". Any difference between versionName and
					// "app3", older or newer ("1.2" vs "1.3"), opens the update dialog and stops
					// here.
					if (resObj.optString("status").equals("true")) {
							if (!packageInfo.versionName.equals(resObj.optString("app3"))) {
								appupdate();
							} else {
								// getJSONArray throws if any of the four arrays is missing.
								// Because that happens before the clears, the old lists are then
								// kept and the error path runs.
								JSONArray eDollarJson = resObj.getJSONArray("earndollar");
								JSONArray eRechargeJson = resObj.getJSONArray("earnrecharge");
								JSONArray eRupeeJson = resObj.getJSONArray("earnrupee");
								JSONArray eLeaderboardJson = resObj.getJSONArray("leaderboard1");
								// Clear the array before running
								Globals.eDollar.clear();
								Globals.eRecharge.clear();
								Globals.eRupee.clear();
								Globals.eLeaderboard.clear();
								Globals.eRef.clear();
								// Each offer becomes a map with five keys; optString yields "" for
								// a missing field, so a partial entry is still added.
								for (int i = 0; i < eDollarJson.length(); i++) {
									JSONObject eDoll = eDollarJson.getJSONObject(i);
									HashMap<String, String> eDollarMap = new HashMap<String, String>();
									eDollarMap.put("name", eDoll.optString("name"));
									eDollarMap.put("price", eDoll.optString("price"));
									eDollarMap.put("url", eDoll.optString("url"));
									eDollarMap.put("image", eDoll.optString("image"));
									eDollarMap.put("package", eDoll.optString("package"));
									Globals.eDollar.add(eDollarMap);
								}
								for (int i = 0; i < eRechargeJson.length(); i++) {
									JSONObject eRech = eRechargeJson.getJSONObject(i);
									HashMap<String, String> eRechargeMap = new HashMap<String, String>();
									eRechargeMap.put("name", eRech.optString("name"));
									eRechargeMap.put("price", eRech.optString("price"));
									eRechargeMap.put("url", eRech.optString("url"));
									eRechargeMap.put("image", eRech.optString("image"));
									eRechargeMap.put("package", eRech.optString("package"));
									Globals.eRecharge.add(eRechargeMap);
								}
								for (int i = 0; i < eRupeeJson.length(); i++) {
									JSONObject eRup = eRupeeJson.getJSONObject(i);
									HashMap<String, String> eRupeeMap = new HashMap<String, String>();
									eRupeeMap.put("name", eRup.optString("name"));
									eRupeeMap.put("price", eRup.optString("price"));
									eRupeeMap.put("url", eRup.optString("url"));
									eRupeeMap.put("image", eRup.optString("image"));
									eRupeeMap.put("package", eRup.optString("package"));
									Globals.eRupee.add(eRupeeMap);
								}
								// Leaderboard entries use their own keys (image, name, num, ref)
								// instead of the offer keys.
								for (int i = 0; i < eLeaderboardJson.length(); i++) {
									JSONObject eLead = eLeaderboardJson.getJSONObject(i);
									HashMap<String, String> eLeadMap = new HashMap<String, String>();
									eLeadMap.put("image", eLead.optString("image"));
									eLeadMap.put("name", eLead.optString("name"));
									eLeadMap.put("num", eLead.optString("num"));
									eLeadMap.put("ref", eLead.optString("ref"));
									Globals.eLeaderboard.add(eLeadMap);
								}
								// Get variables
								Globals.savePreferences(ctxland, "dollar", resObj.optString("dollar"));
								Globals.savePreferences(ctxland, "timer", resObj.optString("timer"));
								Globals.savePreferences(ctxland, "is_safe", resObj.optString("safe"));
								Globals.savePreferences(ctxland, "share", resObj.optString("share"));
								Globals.savePreferences(ctxland, "incent", resObj.optString("incent"));
								Globals.savePreferences(ctxland, "leadertext", resObj.optString("leadertext"));
								Globals.savePreferences(ctxland, "full", resObj.optString("full"));
								Globals.saveIntPreferences(ctxland, "pushcount",
										resObj.optInt("pushcount"));
								Globals.savePreferences(ctxland, "pushtitle", resObj.optString("pushtitle"));
								Globals.savePreferences(ctxland, "pushdesc", resObj.optString("pushdesc"));
								Globals.savePreferences(ctxland, "morea", resObj.optString("moreapps1a"));
								Globals.savePreferences(ctxland, "moreb", resObj.optString("moreapps1b"));
								// Runs only after every list and preference above is written,
								// since the next screens read them.
								showProceedOrLogin();
							}
					} else {
						Globals.showAlertAndGoBack(ctxland, "", "Error retrieving Offers. Please Try later");
					}
				}
				catch (JSONException jse)
				{
					// Any parse failure is mailed with the "Land 1" tag and ends in the same alert
					// as a false status.
					Globals.sendMail(ctxland,"Land 1 "+jse.toString());
					Globals.showAlertAndGoBack(ctxland, "", "Error retrieving Offers. Please Try later");
				}
			}
		}
	} // End - Verchecker

	/**
	 * is_loggedin is "1" only after the OK button of the login success dialog.
	 */
	public void showProceedOrLogin()
	{
		if(Globals.loadPreferences(ctxland, "is_loggedin").equals("1")){
			Globals.DBgetBal(ctxland);
			// scratch_avail is "0" when scratch_date equals today's getDate() value and "1"
			// otherwise. The else-if is the exact negation, so exactly one branch runs.
			if(Globals.loadPreferences(ctxland, "scratch_date").equals(Globals.getDate()))
			{
				Globals.savePreferences(ctxland, "scratch_avail", "0");
			}else if(!Globals.loadPreferences(ctxland, "scratch_date").equals(Globals.getDate()))
			{
				Globals.savePreferences(ctxland, "scratch_avail", "1");
			}
				// The listener is set again on each successful check; it starts Verchecker2 only
				// when online.
				proceedbtn.setVisibility(View.VISIBLE);
				proceedbtn.setOnClickListener(new View.OnClickListener(){
	
					@Override
					public void onClick(View v) 
					{
						
						if (Globals.isOnline(ctxland)) {
							new Verchecker2().execute();
						} else {
							showNoInternet();
						}
					}
					
				});
		}else{
			showLogin();
		}
	}
	/**
	 * Shows the phone login button and the alternate login button. The alternate one opens
	 * AlterLogin; its result returns through onResume's fresh check.
	 */
	public void showLogin(){
		auth_Button.setVisibility(View.VISIBLE);
		alter.setVisibility(View.VISIBLE);
		alter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				startActivity(new Intent(Land.this,AlterLogin.class));
				
			}
		});
		auth_Button.setCallback(new AuthCallback() {
			@Override
			public void success(DigitsSession session, String phoneNumber) {
				
				// The referral session is re-initialised before the new phone is saved.
				// "ref_amount" is reset to 0 so the first Verchecker2 run counts every returned
				// referral as new: 3 referrals with a first amount of 50 add 150 to the wallet.
				createsession();
				Globals.savePreferences(ctxland, "mPhone", phoneNumber);
				Globals.requestBackground(ctxland, true);
				Globals.saveIntPreferences(ctxland, "ref_amount", 0);
				AlertDialog.Builder dialog = new AlertDialog.Builder(ctxland);
				dialog.setTitle("Success");
				dialog.setMessage("Logged in with: " + phoneNumber);
				dialog.setCancelable(false);
				dialog.setNeutralButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Login state, sign-up and the notification lists are written only when OK
						// is pressed, not when authentication succeeds.
						Globals.savePreferences(ctxland, "is_loggedin", "1");
						Globals.savePreferences(ctxland, "scratch_avail", "1");
						Globals.DBSignUp(ctxland);
						Globals.savePreferences(ctxland, "offerName", "");
						Globals.savePreferences(ctxland, "offerPackage", "");
						Globals.savePreferences(ctxland, "offerPrice", "");
						Globals.savePreferences(ctxland, "offerType", "");
						Globals.savePreferences(ctxland, "offerComp", "");
						//Notification
						Globals.savePreferences(ctxland, "offerNtfc", "Welcome to Earn Dollars. We are lucky to have you here." + ";#" + "We found that some users are trying to cheat by re-installing the app. In such cases, we block the accounts." + ";#" + "Referral stats will be updated instantly." + ";#");
						Globals.savePreferences(ctxland, "offerNtfcDate", Globals.getDate() + ";#" + Globals.getDate() + ";#" + Globals.getDate() + ";#");
						Globals.savePreferences(ctxland, "offerNtfcTime", Globals.getTime() + ";#" + Globals.getTime() + ";#" + Globals.getTime() + ";#");

						try{
							// The literal string "null" skips the sign-up record, and a null
							// phone's NullPointerException is swallowed, so login continues either
							// way.
							if(!phoneNumber.equals("null"))
							{
								ParseObject testObject = new ParseObject("Signup");
								testObject.put("instNum",phoneNumber);
								testObject.put("ipa", Globals.loadPreferences(ctxland, "IPADDR"));
								testObject.saveInBackground();
							}
						}catch (NullPointerException npe)
						{
							
						}
						//Get Screen Height and Width
						int height = 0;
						int width = 0;
						DisplayMetrics displaymetrics = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
						height = displaymetrics.heightPixels;
						width = displaymetrics.widthPixels;
						Globals.saveIntPreferences(ctxland, "height", height);
						Globals.saveIntPreferences(ctxland, "width", width);

						//Notification
						Globals.savePreferences(ctxland, "offerNtfc", Globals.loadPreferences(ctxland, "offerNtfc").concat("You are logged in with " + Globals.loadPreferences(ctxland, "mPhone") + ";#"));
						Globals.savePreferences(ctxland, "offerNtfcDate", Globals.loadPreferences(ctxland, "offerNtfcDate").concat(Globals.getDate() + ";#"));
						Globals.savePreferences(ctxland, "offerNtfcTime", Globals.loadPreferences(ctxland, "offerNtfcTime").concat(Globals.getTime() + ";#"));

						Toast.makeText(ctxland, "Login Successful",	Toast.LENGTH_LONG).show();
						// Sets the identity, and on success builds a short link carrying the phone
						// as "number" and stores it in REFLINK. This is asynchronous and may
						// finish after Verchecker2 has started or the activity has closed.
						Branch.getInstance(ctxland)
								.setIdentity(Globals.loadPreferences(ctxland, "mPhone"), new Branch.BranchReferralInitListener() {
									@Override
									public void onInitFinished(JSONObject referringParams, BranchError error) {
										if (error != null) {
											Log.i("Your App's Name", "branch set Identity failed. Caused by -" + error.getMessage());
										} else {
											//Create a Branch URL
											BranchShortLinkBuilder shortUrlBuilder = new BranchShortLinkBuilder(ctxland)
													.addTag("Tag-Android")
													.setChannel("channel1")
													.setFeature("feature1")
													.setStage("1")
													.addParameters("number", Globals.loadPreferences(ctxland, "mPhone"));
											shortUrlBuilder.generateShortUrl(new Branch.BranchLinkCreateListener() {
												@Override
												public void onLinkCreate(String url, BranchError error) {
													if (error != null) {
														Log.e("Branch Error", "Branch create short url failed. Caused by -" + error.getMessage());
													} else {
														Log.i("Branch", "Got a Branch URL " + url);
														Globals.savePreferences(ctxland, "REFLINK", url);
													}
												}
											});
										}
									}
								});
						// Verchecker2 starts without waiting for the referral link to be created.
						if(Globals.isOnline(ctxland))
						{
							new Verchecker2().execute();
						}else{
							showNoInternet();
						}
					}});
				// Any exception from creating or showing the dialog is ignored.
				try{
					AlertDialog alert = dialog.create();
					alert.show();
				}catch (Exception e){
				}
			}
			@Override
			public void failure(DigitsException exception) {
				Log.d("Digits", "Sign in with Digits failure", exception);
			}
		});
	}
	/**
	 * Starts a referral session with the current intent's data and logs the referring parameters.
	 * Anything thrown while logging is mailed with the "Land 2" tag.
	 */
	public void createsession(){
		Branch branch = Branch.getInstance(getApplicationContext());
		branch.initSession(new Branch.BranchReferralInitListener() {
			@Override
			public void onInitFinished(JSONObject referringParams,
									   BranchError error) {
				if (error != null) {
					Log.i("MyApp", error.getMessage());
				} else {
					try{
						Log.i("BRANCH", referringParams.toString());
					}catch (Exception jse) {
						jse.printStackTrace();
						Globals.sendMail(ctxland,"Land 2 "+jse.toString());
					}
				}
			}
		}, this.getIntent().getData(), this);
	}
	/**
	 * onStart runs on every start, so the session is initialised here as well as in onCreate on
	 * first launch.
	 */
	@Override
	public void onStart() {
		super.onStart();
		createsession();
	}
	/**
	 * Posts the branch_key resource and the stored phone identity to BRANCH_URL and turns the
	 * reply into the referral list and wallet credit.
	 */
	public class Verchecker2 extends AsyncTask<Void,String,String> {
		// Progress Dialog
		ProgressDialog pd;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pd = Globals.createProgressDialog(ctxland);
			pd.show();
		}

		@Override
		protected String doInBackground(Void... params) {
			HashMap<String,String> values = new HashMap<>();
			values.put("branch_key",getResources().getString(R.string.branch_key));
			values.put("identity",Globals.loadPreferences(ctxland, "mPhone"));
			return ServerMethod.postParams(Globals.BRANCH_URL,values);
		}

		@Override
		public void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.d("SMOOTH","2");
			pd.dismiss();
			// An empty reply ends with an alert and goes back, without reaching MainActivity.
			if(result.equals("")){
				Globals.showAlertAndGoBack(ctxland, "Server Error", "We will inform you as soon as server is ready");
			} else{
				int refamt2=0;
				try {
					// Expects an array of objects with "referree" and a "transaction" holding
					// "date" and "amount". Characters 0–9 of the date are read as yyyy-MM-dd and
					// 11–15 as hh:mm. reftime is the time followed by the date.
					JSONArray jsonarray=new JSONArray(result);
					Globals.eRef.clear();
					for (int i = 0; i < jsonarray.length(); i++) {
						String transactionDate=jsonarray.getJSONObject(i).getJSONObject("transaction").getString("date");
						String dat1 =Globals.formatDateStr(transactionDate.substring(0, 10),"yyyy-MM-dd","dd MMM, yyyy");
						String dat2 =Globals.formatDateStr(transactionDate.substring(11, 16),"hh:mm","hh:mm a");
						String referee=jsonarray.getJSONObject(i).getString("referree");
						// A non-numeric amount throws and is caught below. refamt2 keeps only the
						// first entry's amount, and that amount is applied to every new referral.
						int refamt=Integer.parseInt(jsonarray.getJSONObject(i).getJSONObject("transaction").getString("amount"));
						if(i==0){ refamt2=refamt;   }
						HashMap<String, String> eRef1Map = new HashMap<String, String>();
						eRef1Map.put("refname",referee);
						eRef1Map.put("reftime", dat2+" "+dat1);
						eRef1Map.put("refamount", refamt +"");
						Globals.eRef.add(eRef1Map);
					} //End For loop
					// New referrals are the current count minus the count stored last time. With 2
					// stored, 5 returned and a first amount of 10, ref_count is 3 and the wallet
					// gains 30. A smaller count adds nothing but still lowers ref_amount.
					int ref_count=Globals.eRef.size()-Globals.loadIntPreferences(ctxland,"ref_amount");
					if(ref_count>0){
						Globals.saveWalletPreferences(ctxland,"wallet_rupee",Globals.loadWalletPreferences(ctxland,"wallet_rupee")+(ref_count*refamt2));
					}
					Globals.saveIntPreferences(ctxland, "ref_amount", Globals.eRef.size());
				} catch(Exception jse)
				{
					// On an error, the wallet and ref_amount are left unchanged, eRef may be
					// partly filled, and the push check below still runs.
					Globals.sendMail(ctxland,"Land 3 "+jse.toString());
				}
				// pushcount is the server's value and pushcount1 the last one acknowledged. The
				// message shows only when they differ; its yes button records the count, appends
				// the message to the notification lists and proceeds.
				if(Globals.loadIntPreferences(ctxland, "pushcount")!=Globals.loadIntPreferences(ctxland, "pushcount1"))
				{
					new AlertDialog.Builder(ctxland)
							.setTitle(Globals.loadPreferences(ctxland, "pushtitle"))
							.setMessage(Globals.loadPreferences(ctxland, "pushdesc"))
							.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									Globals.saveIntPreferences(ctxland, "pushcount1", Globals.loadIntPreferences(ctxland, "pushcount"));
									//Notification
									Globals.savePreferences(ctxland, "offerNtfc", Globals.loadPreferences(ctxland, "offerNtfc").concat(Globals.loadPreferences(ctxland, "pushtitle")+"\n\n"+Globals.loadPreferences(ctxland, "pushdesc") + ";#"));
									Globals.savePreferences(ctxland, "offerNtfcDate", Globals.loadPreferences(ctxland, "offerNtfcDate").concat(Globals.getDate() + ";#"));
									Globals.savePreferences(ctxland, "offerNtfcTime", Globals.loadPreferences(ctxland, "offerNtfcTime").concat(Globals.getTime() + ";#"));
									callMain();
								}})
							.setIcon(R.mipmap.ic_laun)
							.show();
				}else{
					callMain();
				}
			}
		}
	}
	/**
	 * CLEAR_TASK with NEW_TASK empties the back stack so MainActivity becomes the root. finish
	 * closes this screen as well.
	 */
	public void callMain(){
		Intent i = new Intent(ctxland,MainActivity.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
		finish();
	}

	/**
	 * Runs on every resume, including returns from Contact or AlterLogin, so the configuration is
	 * fetched again and the proceed or login controls are recomputed.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(Globals.isOnline(ctxland)){
			new Verchecker().execute();
		}else{
			showNoInternet();
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		Log.d("Longitude:",""+location.getLongitude());
		Log.d("Latitude:",""+location.getLatitude());
	}

	@Override
	public void onStatusChanged(String s, int i, Bundle bundle) {

	}

	@Override
	public void onProviderEnabled(String s) {

	}

	@Override
	public void onProviderDisabled(String s) {

	}

}
