/*
 * Attaches an android.media.audiofx.Visualizer to an audio session, stores each waveform capture
 * in bytes and redraws. onDraw then samples that array evenly, one sample per bar.
 */
package com.mellelio.animalsounds.visualizer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the waveform of an audio session as bars: density bars, each as high as the loudness of
 * its part of the captured waveform.
 */
public class BarVisualizer extends View {

    public Visualizer audioVisualizer;
    public byte[] bytes;
    public final Paint paint = new Paint();
    /**
     * Number of bars; a fractional value is truncated for the count but not for the bar width.
     */
    public float density = 50;

    public BarVisualizer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setDensity(float mDensity) {
        density = mDensity;
    }

    /**
     * Captures the waveform of the given audio session into bytes and redraws on each capture.
     */
    public void setPlayer(int audioSessionId) {
        // Releasing the old Visualizer first keeps only one capture running per view.
        if (audioVisualizer != null) {
            audioVisualizer.release();
        }
        audioVisualizer = new Visualizer(audioSessionId);
        // The rate is half the platform maximum, in millihertz; only waveform capture is on, so
        // onFftDataCapture is never called.
        audioVisualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
                bytes = waveform;
                invalidate();
            }

            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
            }
        }, Visualizer.getMaxCaptureRate() / 2, true, false);
        audioVisualizer.setEnabled(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bytes == null || bytes.length == 0) {
            return;
        }
        // With a width of 500 and a density of 50, each bar is 10 px wide and spans i*10 to
        // i*10+9, leaving a 1 px gap; with 1024 bytes, bar 1 reads index 20. A density of 50.5
        // draws 50 bars over about 495 px.
        int bars = (int) density;
        float barWidth = getWidth() / density;
        for (int i = 0; i < bars; i++) {
            // Waveform samples are unsigned 8-bit values around 128.
            int sample = bytes[i * bytes.length / bars] & 0xFF;
            // A sample of 192 gives 64/128, so the bar is half the view's height; 128 gives no bar
            // and 0 gives full height.
            float height = Math.abs(sample - 128) / 128F * getHeight();
            canvas.drawRect(i * barWidth, getHeight() - height, (i + 1) * barWidth - 1, getHeight(), paint);
        }
    }
}
