/* Stand-in for the IndicatorSeekBar widget library's seek parameters; b is the progress. */
package com.warkiz.widget;

public class g {
    public final int b;

    g(int progress) {
        this.b = progress;
    }
}
