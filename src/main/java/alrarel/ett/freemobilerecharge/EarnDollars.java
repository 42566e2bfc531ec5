/*
 * Shows one list of offers taken from a shared Globals list. Tapping an offer appends its name,
 * package, price and the screen's type to four preference strings, then opens the offer's url.
 * Each entry ends with ";#", so the four strings stay aligned by position: the n-th entry of each
 * describes the same offer. EarnRecharge and EarnRupee only swap the list, type, title and
 * currency in an initializer that runs before onCreate.
 */
package alrarel.ett.freemobilerecharge;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Lists the dollar offers. Choosing one records it for Back, which credits its wallet once the
 * offer's app is installed, and opens the offer. EarnRecharge and EarnRupee list theirs the same way.
 */
public class EarnDollars extends AppCompatActivity {

    Context ctx;
    ListView list;
    /**
     * This is the same ArrayList object as Globals.eDollar, not a copy. Each map needs "image",
     * "name", "price", "package" and "url" entries, and getView calls equals on "image", so that
     * entry must not be null.
     */
    ArrayList<HashMap<String, String>> offers = Globals.eDollar;
    /** The offer type that Back reads to pick the wallet: "dollar", "recharge" or "rupee". */
    String type = "dollar";
    String title = "Earn Dollars";
    String currency = "$ ";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
        setContentView(R.layout.activity_listview);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        list = (ListView) findViewById(R.id.list);
        list.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return offers.size();
            }

            @Override
            public Object getItem(int position) {
                return offers.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int p, View cv, ViewGroup parent) {
                // A fresh row is inflated every time from the leader row layout; the recycled view
                // passed in as cv is not reused.
                cv = LayoutInflater.from(ctx).inflate(R.layout.activity_leader, null);
                ImageView iv1 = (ImageView) cv.findViewById(R.id.iv1);
                // An empty image url skips Picasso and leaves the ImageView blank, but the view is
                // made visible either way.
                if (!offers.get(p).get("image").equals("")) {
                    Picasso.with(ctx).load(offers.get(p).get("image")).into(iv1);
                }
                iv1.setVisibility(View.VISIBLE);
                ((TextView) cv.findViewById(R.id.tv2)).setText(offers.get(p).get("name"));
                ((TextView) cv.findViewById(R.id.tv3)).setText(currency + offers.get(p).get("price"));
                return cv;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                choose(offers.get(position));
            }
        });
    }

    void choose(HashMap<String, String> offer) {
        // Each choice appends rather than replaces, so choosing the same offer twice records it
        // twice; with "A;#" already stored, choosing B gives "A;#B;#".
        Globals.savePreferences(ctx, "offerName", Globals.loadPreferences(ctx, "offerName").concat(offer.get("name") + ";#"));
        Globals.savePreferences(ctx, "offerPackage", Globals.loadPreferences(ctx, "offerPackage").concat(offer.get("package") + ";#"));
        Globals.savePreferences(ctx, "offerPrice", Globals.loadPreferences(ctx, "offerPrice").concat(offer.get("price") + ";#"));
        // BackTest feeds Back these four strings in exactly this ";#"-separated form, with the
        // type deciding which wallet an offer credits.
        Globals.savePreferences(ctx, "offerType", Globals.loadPreferences(ctx, "offerType").concat(type + ";#"));
        // The choice is already recorded before the url opens, so it stays recorded even when no
        // app can handle the url.
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(offer.get("url"))));
        } catch (ActivityNotFoundException anfe) {
            Globals.showAlert(ctx, "No App Found", "Please Install browser to open the offer");
        }
    }
}
