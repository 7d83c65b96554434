/* Stand-in for the option-menu library's view; only its click listener type is used. */
package me.kareluo.ui;

public class OptionMenuView {

    public interface OnOptionMenuClickListener {
        boolean onOptionMenuClick(int position, OptionMenu menu);
    }
}
