package com.valdarix.api.gif;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ImageDecoder;
import android.graphics.Movie;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.widget.ImageView;

import com.valdarix.api.utils.Logger;

import java.nio.ByteBuffer;

/**
 * 显示GIF广告图：Android 9 起用 ImageDecoder 解码为动画 Drawable，更早的系统用 Movie 逐帧绘制。
 */
public class GifImageView extends ImageView {

    private Movie mMovie;
    private long mMovieStart;
    private boolean mPlaying;

    public GifImageView(Context context) {
        super(context);
    }

    public void setGifResource(byte[] bytes) {
        // ImageDecoder exists only from API 28 (Android 9).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            try {
                // An animated GIF decodes to an AnimatedImageDrawable, which stays on its first
                // frame until play starts it.
                Drawable drawable = ImageDecoder.decodeDrawable(ImageDecoder.createSource(ByteBuffer.wrap(bytes)));
                setImageDrawable(drawable);
            } catch (Exception e) {
                Logger.LogW("GifImageView", "gif decode error : " + e.getMessage());
            }
        } else {
            // decodeByteArray returns null on bad data, and drawing then falls back to ImageView.
            mMovie = Movie.decodeByteArray(bytes, 0, bytes.length);
        }
    }

    public void play() {
        mPlaying = true;
        Drawable drawable = getDrawable();
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMovie != null) {
            // Sized to the GIF's own pixels, within the parent's limits.
            setMeasuredDimension(resolveSize(mMovie.width(), widthMeasureSpec), resolveSize(mMovie.height(), heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMovie == null) {
            super.onDraw(canvas);
            return;
        }
        long now = SystemClock.uptimeMillis();
        // Time counts from the first draw, not from play; 0 means no frame drawn yet.
        if (mMovieStart == 0) {
            mMovieStart = now;
        }
        int duration = mMovie.duration();
        // E.g. duration 1000 ms and 2500 ms elapsed shows the frame at 500 ms; a zero duration or
        // not playing shows frame 0, which also avoids modulo by zero.
        mMovie.setTime(mPlaying && duration > 0 ? (int) ((now - mMovieStart) % duration) : 0);
        canvas.save();
        // Stretches the frame to the view on each axis separately; max(1, ...) avoids dividing by
        // zero.
        canvas.scale(getWidth() / (float) Math.max(1, mMovie.width()), getHeight() / (float) Math.max(1, mMovie.height()));
        mMovie.draw(canvas, 0, 0);
        canvas.restore();
        // Requesting the next frame at once keeps the animation running while playing.
        if (mPlaying) {
            invalidate();
        }
    }
}
