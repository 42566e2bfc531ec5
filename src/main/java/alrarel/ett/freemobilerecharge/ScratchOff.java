/*
 * Only sets the scratch layout; all scratching behaviour comes from the views inside it, not from
 * this activity.
 */
package alrarel.ett.freemobilerecharge;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/** Scratch & Win: the card is the PaintView of the layout. */
public class ScratchOff extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scratch);
    }
}
