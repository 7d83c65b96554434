/*
 * Stand-in for the option-menu library's popup: it shows its entries in an android.widget.PopupMenu
 * anchored at a view and hands each click, with the entry's position, to the listener.
 */
package me.kareluo.ui;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;

public class PopupMenuView {
    private final Context context;
    private List<OptionMenu> entries = new ArrayList<>();
    private int gravity;
    private OptionMenuView.OnOptionMenuClickListener listener;

    public PopupMenuView(Context context) {
        this.context = context;
    }

    // PopupMenu always lists its entries vertically, so there is no other orientation to set
    public void setOrientation(int orientation) {
    }

    public void setMenuItems(List<OptionMenu> entries) {
        this.entries = entries;
    }

    // Where the popup sits against its anchor, as a Gravity value
    public void setSites(int sites) {
        this.gravity = sites;
    }

    public void setOnMenuClickListener(OptionMenuView.OnOptionMenuClickListener listener) {
        this.listener = listener;
    }

    public void show(View anchor) {
        PopupMenu popup = new PopupMenu(context, anchor, gravity);
        for (int i = 0; i < entries.size(); i++) {
            popup.getMenu().add(0, i, i, entries.get(i).title);
        }
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int position = item.getItemId();
                return listener != null
                        && listener.onOptionMenuClick(position, entries.get(position));
            }
        });
        popup.show();
    }
}
