/*
 * Plays an animated resource decoded with android.graphics.Movie by redrawing itself continuously.
 * setImageResource decodes the resource stream and requests layout, and onMeasure then sizes the
 * view to the movie's frame. Each onDraw computes the playback position from the uptime elapsed
 * since the first drawn frame, draws that frame and invalidates to schedule the next one.
 */
package com.library.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.Build;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class GifView extends View {

    private static final int DEFAULT_MOVIEW_DURATION = 1000;
    private Movie mMovie;
    private int mMovieResourceId;
    /**
     * Zero means no frame has been drawn yet; the first updateAnimtionTime call stores the current
     * uptime here.
     */
    private long mMovieStart = 0;
    private int mCurrentAnimationTime = 0;

    public GifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Forces a software layer for this view; setLayerType exists only from Honeycomb on,
            // hence the version check.
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public void setImageResource(int mvId) {
        mMovieResourceId = mvId;
        try (InputStream stream = getResources().openRawResource(mMovieResourceId)) {
            mMovie = Movie.decodeStream(stream);
        } catch (IOException ignored) {
            // only closing the stream failed; the movie is already decoded
        }
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (mMovie != null) {
            setMeasuredDimension(mMovie.width(), mMovie.height());
        } else {
            setMeasuredDimension(getSuggestedMinimumWidth(), getSuggestedMinimumHeight());
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mMovie == null) {
            drawGif(canvas);
        } else {
            updateAnimtionTime();
            drawGif(canvas);
            // Invalidating from onDraw keeps the view redrawing every frame for as long as a movie
            // is set.
            invalidate();
        }
    }

    private void updateAnimtionTime() {
        long now = SystemClock.uptimeMillis();

        if (mMovieStart == 0) {
            mMovieStart = now;
        }

        int dur = mMovie.duration();

        // A zero duration is replaced by 1000 so the modulo below never divides by zero.
        if (dur == 0) {
            dur = DEFAULT_MOVIEW_DURATION;
        }

        // Example: with a duration of 1000 ms and 2500 ms elapsed, the frame time is 500, so
        // playback loops.
        mCurrentAnimationTime = (int) ((now - mMovieStart) % dur);
    }

    private void drawGif(Canvas canvas) {
        // nothing to draw until a resource has been set
        if (mMovie == null) {
            return;
        }
        canvas.save();
        mMovie.setTime(mCurrentAnimationTime);
        mMovie.draw(canvas, 0, 0);
        canvas.restore();
    }
}
