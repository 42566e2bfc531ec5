/*
 * Scratch card view that decides once, when it is built, whether the hidden picture is a win or a
 * loss, and posts a matching notification five seconds later whether or not the card is touched. A
 * cover image scaled to the display is painted into an offscreen bitmap. Each touch stores a point
 * and invalidates the view, and onDraw then clears a circle of radius 50 in that bitmap at the
 * stored point. The offscreen bitmap keeps its pixels, so the cleared holes add up, and after the
 * first touch the result picture is drawn underneath it and shows through them.
 */
package alrarel.ett.freemobilerecharge;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.security.SecureRandom;

public class PaintView extends View implements View.OnTouchListener {

    /**
     * Starts off-view: a radius-50 circle at (-100, -100) spans -150 to -50 on both axes, so the
     * erase run by the first onDraw, before any touch, changes no visible pixel.
     */
    int X = -100, Y = -100;
    Handler handler = new Handler();
    Bitmap overlay;
    /**
     * Set on the first touch and never cleared; until then onDraw skips the result picture.
     */
    private boolean isTouched = false;
    /**
     * Holds the cover and its erased holes between draws; only scratchCanvas writes to it.
     */
    Bitmap scratchLayer;
    Canvas scratchCanvas;
    Bitmap coverImage;
    Bitmap resultImage;
    /**
     * Opaque default paint for the cover draw, then switched to erase mode for every circle after
     * that.
     */
    Paint paint = new Paint();

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public PaintView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(final Context context) {
        setFocusable(true);
        setFocusableInTouchMode(true);
        this.setOnTouchListener(this);


        // Both bitmaps use the display size, not this view's measured size.
        int width = context.getResources().getDisplayMetrics().widthPixels;
        int height = context.getResources().getDisplayMetrics().heightPixels;
        scratchLayer = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // nextBoolean gives each outcome an even chance; the outcome is fixed for the life of this
        // view.
        if (new SecureRandom().nextBoolean())  // Sets Win or Lose Imageresource & performs actions likewise
        {
            resultImage = BitmapFactory.decodeResource(getResources(), R.mipmap.scratchwinimg);

            handler.postDelayed(new Runnable() {
                public void run() {

                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                            .setSmallIcon(R.mipmap.ic_laun)                             //Instantiates Notifying
							.setContentTitle("Scratch & Win")
							.setContentText("Congratulations. You have won Rs.5 today. See you tomorrow.")
							.setDefaults(Notification.DEFAULT_ALL)
							.setAutoCancel(true);
					Intent notificationIntent = new Intent(context, MainActivity.class);   //Returns to dashboard page
					// CLEAR_TOP removes activities above an existing MainActivity and SINGLE_TOP
					// hands it the intent instead of creating a second one.
					notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every
					// such notification.
					PendingIntent pintent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					mBuilder.setContentIntent(pintent);
                    NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    // The cast keeps only the low 32 bits of the time; it serves to give each
                    // notification a different id, so it does not replace an earlier one.
                    int id = (int)System.currentTimeMillis();
                    mNotifyMgr.notify(id, mBuilder.build());
					// A win credits 5 to the "w3" balance. It also appends one ";#"-terminated
					// entry to each of three history preferences, which keeps the message, date
					// and time lists lined up by position.
					Globals.DBUpdBal(context,"w3","5","ScratchWin");
					Globals.savePreferences(context,"offerNtfc",Globals.loadPreferences(context,"offerNtfc").concat("You won Rs.5 in Scratch & Win;#"));
					Globals.savePreferences(context,"offerNtfcDate",Globals.loadPreferences(context,"offerNtfcDate").concat(Globals.getDate()+";#"));
					Globals.savePreferences(context,"offerNtfcTime",Globals.loadPreferences(context,"offerNtfcTime").concat(Globals.getTime()+";#"));



                }
            }, 5000);
        } else {
            // A loss only notifies; no balance or history preference changes.
            resultImage = BitmapFactory.decodeResource(getResources(), R.mipmap.scratchloseimg);
            handler.postDelayed(new Runnable() {
                public void run() {

                    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                            .setSmallIcon(R.mipmap.ic_laun)                             //Instantiates Notifying
                            .setContentTitle("Sorry")
                            .setContentText("You didn't win this time. Please try tomorrow.")
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setAutoCancel(true);
                    Intent notificationIntent = new Intent(context, MainActivity.class);   //Returns to dashboard page
                    notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    PendingIntent pintent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                    mBuilder.setContentIntent(pintent);
                    NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    int id = (int) System.currentTimeMillis();
                    mNotifyMgr.notify(id, mBuilder.build());
                }
            }, 5000);
        }

        Bitmap bitmapOrg = BitmapFactory.decodeResource(getResources(), R.mipmap.linver);
        // Scaling with filtering enabled; the cover fills exactly width by height pixels.
        coverImage=Bitmap.createScaledBitmap(bitmapOrg, width, height, true);

        scratchCanvas = new Canvas();
        scratchCanvas.setBitmap(scratchLayer);
        // The cover must be drawn while the paint is still opaque; if the alpha and transfer mode
        // below came first, this draw would leave the layer blank.
        scratchCanvas.drawBitmap(coverImage, 0, 0, paint);
        paint.setAlpha(0);
        paint.setStyle(Paint.Style.FILL);
        // SRC_OUT with a source alpha of 0 gives a result alpha of 0, so any shape drawn with this
        // paint clears the pixels it covers.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_OUT));
        paint.setAntiAlias(true);


    }

    @Override
    public void onDraw(Canvas canvas) {
        System.out.println("onDraw");
        // The erase runs on every redraw at the last touch point, not only on touches; repeating
        // it at the same point changes nothing further.
        scratchCanvas.drawCircle(X, Y, 50, paint);

        if (isTouched) {
            // Drawn unscaled at the origin and beneath the layer, so only the holes reveal it.
            canvas.drawBitmap(resultImage, 0, 0, null);

        }

        // The layer goes on top; where its pixels are cleared, what lies below shows.
        canvas.drawBitmap(scratchLayer, 0, 0, null);

    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {

        isTouched = true;

        // Coordinates are cut to whole pixels.
        X = (int) event.getX();
        Y = (int) event.getY();
        invalidate();
        // Returning true consumes the down event, so move events keep arriving and a drag erases a
        // trail.
        return true;
    }

}
