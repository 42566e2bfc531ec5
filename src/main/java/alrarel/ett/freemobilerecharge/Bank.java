/*
 * Collects payment details on the shared three-field form, checks them, and saves them as
 * preferences once a network is connected. Each field i shows labels[i], starts from the stored
 * preference keys[i], and must match patterns[i] after trimming. Fields beyond keys.length are
 * hidden, which is how Rech uses only two. Saving checks every field in order and stops at the
 * first bad one, so nothing is stored unless all fit. Subclasses change title, keys, labels and
 * patterns in an instance initializer, which runs before onCreate reads them.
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

/**
 * The bank payment details, saved to preferences like Paypal's e-mail. Rech reuses the form for the
 * recharge details.
 */
public class Bank extends AppCompatActivity {

    Context ctx;
    EditText[] fields;
    String title = "Bank";
    /** Each field's preference (the account holder's name is the user's name, "sname"), label and valid form. */
    String[] keys = {"sname", "bacc", "bifsc"};
    String[] labels = {"Account holder name", "Account number", "IFSC code"};
    /**
     * String.matches tests the whole trimmed text. The first pattern needs at least one non-space
     * character, the account number takes 9 to 18 digits, and the IFSC takes four letters, a zero,
     * then six letters or digits, e.g. ABCD0123456.
     */
    String[] patterns = {".*\\S.*", "[0-9]{9,18}", "[A-Za-z]{4}0[A-Za-z0-9]{6}"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
        setContentView(R.layout.activity_form);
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
        // The layout has exactly three fields, so keys must never be longer than this array, or
        // the save loop would index past it.
        fields = new EditText[]{(EditText) findViewById(R.id.field1), (EditText) findViewById(R.id.field2),
                (EditText) findViewById(R.id.field3)};
        for (int i = 0; i < fields.length; i++) {
            if (i < keys.length) {
                fields[i].setHint(labels[i]);
                // An unsaved key loads as "", so on a first visit the field is empty and shows its
                // hint.
                fields[i].setText(Globals.loadPreferences(ctx, keys[i]));
            } else fields[i].setVisibility(View.GONE);
        }
        Button save = (Button) findViewById(R.id.formok);
        save.setText("Save");
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < keys.length; i++) {
                    // The text is trimmed before matching and again before saving, so " 1234567890
                    // " passes as ten digits and is stored without the spaces.
                    if (!fields[i].getText().toString().trim().matches(patterns[i])) {
                        Globals.showAlert(ctx, "Oops..", "Please enter valid " + labels[i]);
                        return;
                    }
                }
                // This check runs only after every field is valid; when offline, the Connect
                // dialog appears and nothing is written.
                if (!Globals.isOnline(ctx)) {
                    showNoInternet();
                    return;
                }
                // This loop is reached only when every field matched, so all values are stored
                // together or none are.
                for (int i = 0; i < keys.length; i++)
                    Globals.savePreferences(ctx, keys[i], fields[i].getText().toString().trim());
                // OK on this dialog finishes the screen.
                Globals.showAlertAndGoBack(ctx, "Wow!", "Payment details saved");
            }
        });
    }

    public void showNoInternet() {
        // The dialog is not cancelable, so the user must choose Connect, which opens the Wi-Fi
        // settings, or Cancel; the form keeps its text for another save.
        new AlertDialog.Builder(ctx).setMessage("Internet not available").setCancelable(false)
                .setPositiveButton("Connect", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startActivityForResult(new Intent(Settings.ACTION_WIFI_SETTINGS), 1);
                    }
                })
                .setNegativeButton("Cancel", null).show();
    }
}
