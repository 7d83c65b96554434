/* Stand-in for the IndicatorSeekBar widget library's seek parameters: the progress. */
package com.warkiz.widget;

public class SeekParams {
    public final int progress;

    SeekParams(int progress) {
        this.progress = progress;
    }
}
