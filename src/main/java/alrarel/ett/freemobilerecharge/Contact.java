/*
 * Reuses the three-field form with only its first field, a message box, and hides the other two.
 * Non-blank text is posted to the backend through Globals.sendMail with a "Contact " prefix, then
 * the screen closes on OK.
 */
package alrarel.ett.freemobilerecharge;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

/** A message to the app's team, sent to the backend. */
public class Contact extends AppCompatActivity {

    Context ctx;
    EditText message;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ctx = this;
        setContentView(R.layout.activity_form);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("Contact Us");
        setSupportActionBar(toolbar);
        message = (EditText) findViewById(R.id.field1);
        message.setHint("Your message");
        findViewById(R.id.field2).setVisibility(View.GONE);
        findViewById(R.id.field3).setVisibility(View.GONE);
        Button send = (Button) findViewById(R.id.formok);
        send.setText("Send");
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Text made only of whitespace trims to "" and gets the alert, so nothing is sent.
                String text = message.getText().toString().trim();
                if (text.equals(""))
                    Globals.showAlert(ctx, "Oops..", "Please write your message");
                else {
                    // The "Contact " prefix marks the text as a message. sendMail posts it in the
                    // background, so the thank-you appears without waiting for the server's reply.
                    Globals.sendMail(ctx, "Contact " + text);
                    Globals.showAlertAndGoBack(ctx, "Thank you", "Your message has been sent");
                }
            }
        });
    }
}
