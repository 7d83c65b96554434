/* Stand-in for the option-menu library's menu entry: a title. */
package me.kareluo.ui;

public class a {
    final CharSequence title;

    public a(CharSequence title) {
        this.title = title;
    }
}
