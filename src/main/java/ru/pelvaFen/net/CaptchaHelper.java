/*
 * Builds the challenge synchronously: loadCaptcha picks the number, draws it and calls the
 * listener on the caller's thread before returning. setListener must be called first.
 */
package ru.pelvaFen.net;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * Draws a random four-digit number into a picture and hands both to the listener.
 */
public class CaptchaHelper {

    private static final int WIDTH = 200;
    private static final int HEIGHT = 80;

    private final Random mRandom = new Random();
    private CaptchaListener mListener;

    public void setListener(CaptchaListener listener) {
        mListener = listener;
    }

    public void loadCaptcha() {
        // Without a listener nothing is drawn and no callback is made.
        if (mListener == null)
            return;
        // nextInt(9000) gives 0..8999, so the value is always in 1000..9999.
        int value = 1000 + mRandom.nextInt(9000);
        Bitmap bitmap;
        try {
            // Running out of memory here reports fail instead of delivering a picture.
            bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError e) {
            mListener.fail();
            return;
        }
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStrokeWidth(2);
        for (int i = 0; i < 6; i++) {
            // Each channel stays below 200, so the six noise lines never match the white
            // background.
            paint.setColor(Color.rgb(mRandom.nextInt(200), mRandom.nextInt(200), mRandom.nextInt(200)));
            canvas.drawLine(mRandom.nextInt(WIDTH), mRandom.nextInt(HEIGHT), mRandom.nextInt(WIDTH), mRandom.nextInt(HEIGHT), paint);
        }
        paint.setColor(Color.DKGRAY);
        paint.setTextSize(HEIGHT / 2f);
        paint.setTextAlign(Paint.Align.CENTER);
        // Draws 40-pixel text centred at x 100, with its baseline at y 52.
        canvas.drawText(String.valueOf(value), WIDTH / 2f, HEIGHT * 0.65f, paint);
        mListener.success(bitmap, value);
    }

    public interface CaptchaListener {
        void success(Bitmap bitmap, int value);

        void fail();
    }
}
