/* Stand-in for the IndicatorSeekBar widget library's listener: start, seeking and stop. */
package com.warkiz.widget;

public interface OnSeekChangeListener {
    void a(IndicatorSeekBar seekBar);

    void a(g seekParams);

    void b(IndicatorSeekBar seekBar);
}
