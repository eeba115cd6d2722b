/*
 * Small working replacement for the CrystalRangeSeekbar library's range widget (not served by the
 * registry): two seek bars, the lower and the upper value, each kept inside min..max and on its own
 * side of the other; every change tells the listener both values.
 */
package com.crystal.crystalrangeseekbar.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;

/**
 * The library draws one bar with two thumbs in a single custom view; this stub stacks two platform
 * SeekBars instead, one per value.
 */
public class CrystalRangeSeekbar extends LinearLayout {
    private final SeekBar lower;
    private final SeekBar upper;
    private int min = 0;
    private int max = 100;
    private OnRangeSeekbarChangeListener listener;

    public CrystalRangeSeekbar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        lower = new SeekBar(context);
        upper = new SeekBar(context);
        addView(lower, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(upper, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        SeekBar.OnSeekBarChangeListener change = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (bar == lower && progress > upper.getProgress()) {
                    bar.setProgress(upper.getProgress());
                    return;
                }
                if (bar == upper && progress < lower.getProgress()) {
                    bar.setProgress(lower.getProgress());
                    return;
                }
                if (listener != null) {
                    listener.valueChanged(min + lower.getProgress(), min + upper.getProgress());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        };
        lower.setOnSeekBarChangeListener(change);
        upper.setOnSeekBarChangeListener(change);
        updateRange();
    }

    public CrystalRangeSeekbar setMinValue(float minValue) {
        min = (int) minValue;
        updateRange();
        return this;
    }

    public CrystalRangeSeekbar setMaxValue(float maxValue) {
        max = (int) maxValue;
        updateRange();
        return this;
    }

    public void setOnRangeSeekbarChangeListener(OnRangeSeekbarChangeListener listener) {
        this.listener = listener;
    }

    private void updateRange() {
        lower.setMax(max - min);
        upper.setMax(max - min);
        lower.setProgress(0);
        upper.setProgress(max - min);
    }
}
