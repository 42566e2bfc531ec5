/*
 * Application startup that registers Crashlytics, Twitter and Digits with Fabric and tags crash
 * reports with the saved phone, email and name. It turns on Parse crash reporting and the local
 * datastore before initializing Parse from string resources, then saves the current installation
 * in the background.
 */
package alrarel.ett.freemobilerecharge;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.crashlytics.android.Crashlytics;
import com.demach.konotor.Konotor;
import com.digits.sdk.android.Digits;
import com.parse.Parse;
import com.parse.ParseCrashReporting;
import com.parse.ParseInstallation;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;

import io.fabric.sdk.android.Fabric;

public class ParseApplication extends Application {

    Context ctx;
  /**
   * Twitter key/secret
   */
  private static final String TWITTER_KEY = "YOUR_TWITTER_KEY";
  private static final String TWITTER_SECRET = "YOUR_TWITTER_SECRET";
  @Override
  public void onCreate() {
      super.onCreate();
      ctx = this;

    TwitterAuthConfig authConfig = new TwitterAuthConfig(TWITTER_KEY, TWITTER_SECRET);
              Fabric.with(this, new Crashlytics(), new TwitterCore(authConfig), new Digits());

    Crashlytics.setUserIdentifier(Globals.loadPreferences(ctx, "mPhone"));
    Crashlytics.setUserEmail(Globals.loadPreferences(ctx, "pmail"));
    Crashlytics.setUserName(Globals.loadPreferences(ctx, "sname"));

      ParseCrashReporting.enable(this);

      // Parse requires crash reporting and the local datastore to be enabled before
      // Parse.initialize is called.
      Parse.enableLocalDatastore(this);

      Parse.initialize(ctx, getResources().getString(R.string.parse_appid), getResources().getString(R.string.parse_clientkey));
      ParseInstallation.getCurrentInstallation().saveInBackground();

      Handler handler = new Handler();
      // Runs 5000 ms later on the main thread and passes Konotor whatever deviceToken the current
      // installation holds at that moment.
      handler.postDelayed(new Runnable() {
        public void run() {

          Konotor.getInstance(ctx).updateGcmRegistrationId(ParseInstallation.getCurrentInstallation().getString("deviceToken"));

        }
      }, 5000);

  }


}
