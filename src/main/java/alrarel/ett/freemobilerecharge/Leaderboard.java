/*
 * Shows one of two lists in a single ListView: referral records (amount and time) or a leaderboard
 * (rank, avatar, name and referral count). The two buttons set `type` and refresh the adapter, and
 * the adapter reads the shared lists in Globals directly, choosing one by `type`. When the two
 * stored preferences "is_safe" and "locsafe" both equal "1", an interstitial is loaded and shown
 * as soon as it arrives. It is reloaded on failure and on each row tap; otherwise both banner
 * views are hidden.
 */
package alrarel.ett.freemobilerecharge;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

public class Leaderboard extends AppCompatActivity implements AdListener {

    Context ctx;
    Button leftb, rightb;
    LeaderAdapter adapter;
    ListView list;
    AdView s1av1, s1av2;
    /**
     * Counts failed interstitial loads and is never reset, so the limit of three retries covers
     * the whole life of this activity, including loads started by row taps.
     */
    int adRetries = 0;
    /**
     * 0 selects the referral list (the default) and 1 the leaderboard; getCount and getView read
     * it, so each change is followed by notifyDataSetChanged.
     */
    int type = 0;
    LinearLayout llref;
    TextView leftn, rightn, refupd, refcount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
        setContentView(R.layout.activity_listview);
        // Must follow setContentView, because the else branch of setUpAds() looks up the banner views
        // in this layout.
        setUpAds();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Leaderboard");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The bar is hidden right after setup, though its navigation listener is still registered
        // below.
        getSupportActionBar().hide();

        refupd = (TextView)findViewById(R.id.refupd);
        refupd.setVisibility(View.VISIBLE);
        refupd.setText(Globals.loadPreferences(ctx, "leadertext"));
        refupd.setSelected(true);
        refupd.startAnimation(AnimationUtils.loadAnimation(ctx, R.anim.scroll));


        leftn = (TextView) findViewById(R.id.leftn);
        rightn = (TextView) findViewById(R.id.rightn);
        llref = (LinearLayout) findViewById(R.id.llref);
        refcount = (TextView) findViewById(R.id.refcount);

        refcount.setVisibility(View.VISIBLE);
        // The count is set once here and not refreshed in onResume, although the list rows are.
        refcount.setText("Referrals made: " + Globals.eRef.size());
        llref.setVisibility(View.VISIBLE);


        leftb = (Button) findViewById(R.id.leftb);
        rightb = (Button) findViewById(R.id.rightb);
        leftb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leftn.setText("Number");
                rightn.setText("Time");
                // Referral mode shows the referral count, which the leaderboard mode hides.
                type = 0;
                refcount.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            }
        });
        rightb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                leftn.setText("Name");
                rightn.setText("Referrals");
                refcount.setVisibility(View.GONE);
                type = 1;
                adapter.notifyDataSetChanged();
            }
        });

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        llref = (LinearLayout) findViewById(R.id.llref);
        llref.setVisibility(View.VISIBLE);

        list = (ListView) findViewById(R.id.list);
        adapter = new LeaderAdapter(ctx);
        list.setAdapter(adapter);
        adapter.notifyDataSetChanged();


        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // Each tap on a row starts a new interstitial load, which onReceiveAd then shows.
                if (position != list.getCount()) {
                    setUpAds();
                }
            }
        });
    }

    public void setUpAds() {
        if (Globals.loadPreferences(ctx, "is_safe").equals("1") && Globals.loadPreferences(ctx, "locsafe").equals("1")) {
            // The interstitial is kept in Globals and replaced on every call, with this activity
            // as its listener; the ad unit comes from the stored "full" preference.
            Globals.interstitialAds = new InterstitialAd(Leaderboard.this, Globals.loadPreferences(ctx, "full"));
            Globals.interstitialAds.setAdListener(Leaderboard.this);
            Globals.interstitialAds.loadAd(Globals.adr);
        } else {
            // Banners are only hidden here, never loaded or shown, in this activity.
            s1av1 = (AdView) findViewById(R.id.s1av1);
            s1av2 = (AdView) findViewById(R.id.s1av2);
            s1av1.setVisibility(View.GONE);
            s1av2.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReceiveAd(Ad ad) {
        // Shows whatever interstitial Globals holds, which is the one most recently created by
        // setUpAds.
        Globals.interstitialAds.show();

    }

    @Override
    public void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode) {
        // Retries three times at most, and only while this screen is open.
        if (!isFinishing() && adRetries++ < 3) setUpAds();

    }

    @Override
    public void onPresentScreen(Ad ad) {
        // screenIn is 1 while the ad covers the screen and goes back to 0 on dismiss or on leaving
        // the app.
        Globals.screenIn = 1;
        // Passes the stored "mPhone" preference to Globals.clickBump each time an ad screen opens.
        Globals.clickBump(ctx, Globals.loadPreferences(ctx, "mPhone"));


    }

    @Override
    public void onDismissScreen(Ad ad) {
        Globals.screenIn = 0;


    }

    @Override
    public void onLeaveApplication(Ad ad) {
        Globals.screenIn = 0;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on return so that changes to the Globals lists made elsewhere appear.
        adapter.notifyDataSetChanged();
    }

    /**
     * getItem returns only the position; rows take their data straight from the Globals lists by
     * index.
     */
    class LeaderAdapter extends BaseAdapter {
        LayoutInflater li;
        Context c;

        LeaderAdapter(Context ct) {
            li = LayoutInflater.from(ct);
            c = ct;
        }

        @Override
        public int getCount() {
            // For example, with type 1 and 12 leaderboard entries, the list has 12 rows whatever
            // eRef holds.
            return type == 1 ? Globals.eLeaderboard.size() : Globals.eRef.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * These fields hold the views of the last row built; each getView call overwrites them.
         */
        RelativeLayout highlight;
        TextView tv2, tv3;
        TextView tv1;
        CircleImageView iv1;

        @Override
        public View getView(int p, View cv, ViewGroup parent) {
            // A new row is inflated on every call and the recycled view is ignored, so a highlight
            // colour set on one row never carries over to another.
            cv = li.inflate(R.layout.activity_leader, null);
            highlight = (RelativeLayout) cv.findViewById(R.id.highlight);

            tv2 = (TextView) cv.findViewById(R.id.tv2);
            tv3 = (TextView) cv.findViewById(R.id.tv3);
            if (type == 1) {
                // Highlights the row when the stored phone string contains the entry's "num" value
                // as a substring.
                if (Globals.loadPreferences(ctx, "mPhone").contains(Globals.eLeaderboard.get(p).get("num"))) {
                    highlight.setBackgroundColor(Color.parseColor("#14FD03"));
                }
                iv1 = (CircleImageView) cv.findViewById(R.id.iv1);
                tv1 = (TextView) cv.findViewById(R.id.tv1);
                // The image is loaded only when the "image" value is not empty; otherwise the
                // layout's default image stays.
                if (!Globals.eLeaderboard.get(p).get("image").equals("")) {
                    Picasso.with(ctx).load(Globals.eLeaderboard.get(p).get("image")).into(iv1);
                }
                iv1.setVisibility(View.VISIBLE);
                // pad single-digit ranks so they line up with two-digit ones
                String d = "";
                // For example, p = 0 gives " 1." and p = 9 gives "10.".
                if (p < 9) {
                    d = " ";
                }
                tv1.setText(d + (p + 1) + ".");
                tv1.setVisibility(View.VISIBLE);
                tv2.setText(Globals.eLeaderboard.get(p).get("name"));
                tv3.setText(Globals.eLeaderboard.get(p).get("ref"));
            } else {
                // For example, p = 2 with refamount "10" gives "3) Rs. 10".
                tv2.setText((p + 1) + ") Rs. " + Globals.eRef.get(p).get("refamount"));
                tv3.setText(Globals.eRef.get(p).get("reftime"));
            }
            return cv;
        }
    }

}
