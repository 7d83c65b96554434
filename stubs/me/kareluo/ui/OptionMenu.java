/* Stand-in for the option-menu library's menu entry: a title. */
package me.kareluo.ui;

public class OptionMenu {
    final CharSequence title;

    public OptionMenu(CharSequence title) {
        this.title = title;
    }
}
