/*
 * Opens ScratchOff repeatedly until it has seen both a winning card and a losing one. It then
 * scratches the winner and checks the drawn pixels, the Rs.5 credit, the saved notification text,
 * the posted notification and the backend record. Native graphics mode is needed so the bitmaps
 * hold real pixel values.
 */
package alrarel.ett.freemobilerecharge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScratchTest extends AppTest {

    @Test
    public void scratchingAWinningCardShowsItAndCreditsRs5() throws Exception {
        String phone = newNumber();
        login(phone);
        // each card is drawn at random: of cards opened together, some win and some lose
        PaintView card = null;
        boolean lost = false;
        // The loop ends once a winner and a loser have both been seen, after at most 40 openings.
        for (int i = 0; i < 40 && (card == null || !lost); i++) {
            PaintView next = (PaintView) ((ViewGroup) open(ScratchOff.class).findViewById(android.R.id.content)).getChildAt(0);
            // A card counts as a winner when its result image has exactly this value at (40,40).
            boolean wins = next.resultImage.getPixel(40, 40) == 0xFFFFC107;
            if (wins && card == null) card = next;
            else next.handler.removeCallbacksAndMessages(null);
            lost |= !wins;
        }
        assertTrue(card != null && lost);
        // A touch at (40,40) scratches that spot. The drawn view then shows the result pixel
        // there, while (200,400) still shows the cover value.
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 40, 40, 0));
        Bitmap shown = Bitmap.createBitmap(card.getWidth(), card.getHeight(), Bitmap.Config.ARGB_8888);
        card.draw(new Canvas(shown));
        assertEquals(0xFFFFC107, shown.getPixel(40, 40));
        assertEquals(0xFFB0BEC5, shown.getPixel(200, 400));
        // Advancing the main looper five seconds runs the delayed reward. After that the wallet
        // holds 5 and the notification text is saved.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(5f, Globals.loadWalletPreferences(app, "wallet_rupee"), 0.001);
        assertEquals("You won Rs.5 in Scratch & Win;#", Globals.loadPreferences(app, "offerNtfc"));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("Scratch & Win", shadowOf(notifications).getAllNotifications().get(0).extras.getString("android.title"));
        await(() -> { try { return record(phone).getDouble("w3") == 5; } catch (Exception e) { return false; } });
    }
}
