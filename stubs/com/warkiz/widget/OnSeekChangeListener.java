/* Stand-in for the IndicatorSeekBar widget library's listener: start, seeking and stop. */
package com.warkiz.widget;

public interface OnSeekChangeListener {
    void onStartTrackingTouch(IndicatorSeekBar seekBar);

    void onSeeking(SeekParams seekParams);

    void onStopTrackingTouch(IndicatorSeekBar seekBar);
}
