/*
 * Shows a read-only text screen whose title and text subclasses override: the title field in an
 * initializer, and the text through text(), which onCreate calls after the layout is set.
 */
package alrarel.ett.freemobilerecharge;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

/** Shows the help text. Contest shows the referral prizes the same way. */
public class Help extends AppCompatActivity {

    String title = "Help";

    /**
     * Contest overrides this to read preferences through the activity, so it is only called from
     * onCreate, once the activity is attached.
     */
    String text() {
        return getString(R.string.help_text);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text);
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
        ((TextView) findViewById(R.id.text)).setText(text());
    }
}
