/*
 * Main screen for choosing one of five filter colors (indices 0 to 4) and a filter strength in
 * percent. Each choice goes to ColorService.applyFilter and is saved in SettingsStore under
 * color_index and filter_radio. onCreate builds the views; onResume restores the saved color and
 * percent into them and binds the service once the permission check passes, or shows a permission
 * dialog when it fails. While the activity is resumed, a broadcast receiver rebinds the service on
 * a set of system actions. colorService stays null until a binding connects, and each handler
 * checks it first.
 */
package com.ar.valmera.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ar.valmera.R;
import com.ar.valmera.overlay.DisplayUtils;
import com.ar.valmera.service.ColorService;
import com.ar.valmera.util.PermissionUtil;
import com.ar.valmera.util.SettingsStore;
import com.gitonway.lee.niftymodaldialogeffects.lib.Effectstype;
import com.gitonway.lee.niftymodaldialogeffects.lib.NiftyDialogBuilder;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.OnSeekChangeListener;
import com.warkiz.widget.SeekParams;

import java.util.Arrays;

import me.kareluo.ui.OptionMenu;
import me.kareluo.ui.OptionMenuView;
import me.kareluo.ui.PopupMenuView;

public class MainActivity extends AppCompatActivity {
    private TextView modeTipTextView;
    private TextView percentTextView;
    private IndicatorSeekBar blueFilterSeekBar;
    private ImageView moreImageView;
    private PopupMenuView optionMenuView;
    private View defaultColorView;
    private View yellowColorView;
    private View greenColorView;
    private View redColorView;
    private View blackColorView;
    /**
     * Set only in onServiceConnected. Until then, color clicks do nothing, and the seek bar only
     * stores its value.
     */
    private ColorService colorService = null;
    /**
     * Created on the first showPermissionDialog call and kept for later calls.
     */
    private NiftyDialogBuilder permissionDialog;
    /**
     * Replaced on each registerActionReceiver call; unregisterActionReceiver releases the one
     * registered last.
     */
    private BroadcastReceiver actionReceiver;
    /**
     * Holds the latest binding only; bindColorService unbinds the previous one before replacing
     * it, and onDestroy unbinds whatever is left.
     */
    private ServiceConnection colorConnection;

    /**
     * Returns early while the dialog is already showing, so onResume and the menu can both call it
     * without opening a second one. The go-to button dismisses and then requests permission, the
     * later button only dismisses, and touches outside the dialog do not close it.
     */
    private void showPermissionDialog(final Context ctx) {
        if(permissionDialog == null) permissionDialog =  NiftyDialogBuilder.getInstance(ctx);
        if (permissionDialog != null && permissionDialog.isShowing()) return;
        View view = View.inflate(ctx, R.layout.permission_dialog_main, null);
        Button gotoButton = view.findViewById(R.id.goto_button);
        gotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionDialog.dismiss();
                PermissionUtil.requestPermission(ctx);
            }
        });
        Button latterButton = view.findViewById(R.id.latter_button);
        latterButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                permissionDialog.dismiss();
            }
        });
        // The title and message are null and the message and divider colors have zero alpha, so
        // only the inflated custom view shows.
        permissionDialog
                .withTitle(null)
                .withMessage(null)
                .withTitleColor("#FF000000")
                .withMessageColor("#00FFFFFF")
                .withDividerColor("#00000000")
                .withEffect(Effectstype.Slidetop)
                .isCancelableOnTouchOutside(false)
                .setCustomView(view, ctx)
                .show();
    }

    // Rebinds the color service when it was destroyed or on common system events
    private void registerActionReceiver() {
        actionReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("com.ar.valmera.colorservice.destroyed") ||
                        intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)
                        || intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)
                        || intent.getAction().equals(Intent.ACTION_USER_PRESENT)
                        || intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)
                        || intent.getAction().equals(Intent.ACTION_POWER_CONNECTED)
                        || intent.getAction().equals(Intent.ACTION_POWER_DISCONNECTED) ) {
                    // Permission is checked here because bindColorService does no check of its
                    // own.
                    if (!PermissionUtil.hasPermission(MainActivity.this)) return;
                    bindColorService();
                }
            }
        };
        // This filter must list the same actions that onReceive compares against; an action added
        // in only one place never triggers a rebind.
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("com.ar.valmera.colorservice.destroyed");
        localIntentFilter.addAction(Intent.ACTION_BOOT_COMPLETED);
        localIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        localIntentFilter.addAction(Intent.ACTION_USER_PRESENT);
        localIntentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        localIntentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        localIntentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        // Registered in onResume and released in onPause, so broadcasts rebind the service only
        // while the activity is in the foreground.
        registerReceiver(actionReceiver, localIntentFilter);
    }

    private void unregisterActionReceiver() {
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered,
        // for example in onStop after onPause already released it; the catch absorbs that.
        try {
            unregisterReceiver(actionReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initViews() {
        modeTipTextView = findViewById(R.id.modetip_textview);

        optionMenuView = new PopupMenuView(this);
        optionMenuView.setOrientation(1);
        optionMenuView.setMenuItems(Arrays.asList(new OptionMenu("未生效?请点击!"), new OptionMenu("   有话对我说?")));
        optionMenuView.setSites(3);
        moreImageView = findViewById(R.id.more_imageView);
        moreImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                optionMenuView.show(v);
            }
        });
        optionMenuView.setOnMenuClickListener(new OptionMenuView.OnOptionMenuClickListener() {
            @Override
            public boolean onOptionMenuClick(int position, OptionMenu menu) {
                // Position 0 opens the permission dialog only when permission is missing; once
                // permission is granted, position 0 falls through to the feedback email just like
                // position 1.
                if(position == 0 && !PermissionUtil.hasPermission(MainActivity.this)) {
                    showPermissionDialog(MainActivity.this);
                    return true;
                }
                Intent feedbackIntent = new Intent(Intent.ACTION_SENDTO);
                feedbackIntent.setData(Uri.parse("mailto:feedback@mail.example"));
                // The subject begins with the manufacturer, model, Android release and SDK level
                // in brackets, so each feedback mail carries the device details.
                feedbackIntent.putExtra(Intent.EXTRA_SUBJECT, "【" + Build.MANUFACTURER + ","+ Build.MODEL+","+Build.VERSION.RELEASE+","+Build.VERSION.SDK_INT+"】护眼通，我想对你说，你听好了:");
                MainActivity.this.startActivity(feedbackIntent);
                return true;
            }
        });

        // The five color views follow one pattern: apply the filter with the current seek bar
        // percent and the view's own index, show the matching mode text, highlight the panel and
        // store the index. Indices 0 to 4 must match the cases in updateColorPanel and onResume.
        defaultColorView = findViewById(R.id.defaultcolor_view);
        defaultColorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(colorService != null) {
                    colorService.applyFilter(blueFilterSeekBar.getProgress(), 0);
                    modeTipTextView.setText(R.string.mode_1);
                    updateColorPanel(0);
                    SettingsStore.getInstance().put("color_index", 0);
                }
            }
        });
        yellowColorView = findViewById(R.id.yellowcolor_view);
        yellowColorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(colorService != null) {
                    colorService.applyFilter(blueFilterSeekBar.getProgress(), 1);
                    modeTipTextView.setText(R.string.mode_2);
                    updateColorPanel(1);
                    SettingsStore.getInstance().put("color_index", 1);
                }
            }
        });
        greenColorView = findViewById(R.id.greencolor_view);
        greenColorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(colorService != null) {
                    colorService.applyFilter(blueFilterSeekBar.getProgress(), 2);
                    modeTipTextView.setText(R.string.mode_3);
                    updateColorPanel(2);
                    SettingsStore.getInstance().put("color_index", 2);
                }
            }
        });
        redColorView = findViewById(R.id.redcolor_view);
        redColorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(colorService != null) {
                    colorService.applyFilter(blueFilterSeekBar.getProgress(), 3);
                    modeTipTextView.setText(R.string.mode_4);
                    updateColorPanel(3);
                    SettingsStore.getInstance().put("color_index", 3);
                }
            }
        });
        blackColorView = findViewById(R.id.blackcolor_view);
        blackColorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(colorService != null) {
                    colorService.applyFilter(blueFilterSeekBar.getProgress(), 4);
                    modeTipTextView.setText(R.string.mode_5);
                    updateColorPanel(4);
                    SettingsStore.getInstance().put("color_index", 4);
                }
            }
        });

        percentTextView = findViewById(R.id.percent_textView);
        blueFilterSeekBar = findViewById(R.id.blue_filter_seekbar);
        blueFilterSeekBar.setOnSeekChangeListener(new OnSeekChangeListener() {
            @Override
            public void onStartTrackingTouch(IndicatorSeekBar seekBar) {}
            @Override
            public void onSeeking(SeekParams seekParams) {
                // Every progress change is saved even while colorService is null. The color is
                // read back from SettingsStore, defaulting to 1, so the last stored choice is
                // used. For example, dragging to 40 with color_index 3 saved shows 40% and calls
                // applyFilter(40, 3).
                percentTextView.setText(seekParams.progress + "%");
                SettingsStore.getInstance().put("filter_radio", seekParams.progress);
                int colorIndex = (Integer) SettingsStore.getInstance().get("color_index", 1);
                if(colorService != null) colorService.applyFilter(seekParams.progress, colorIndex);
            }
            @Override
            public void onStopTrackingTouch(IndicatorSeekBar seekBar) {}
        });
    }

    /**
     * Binds with BIND_AUTO_CREATE and also starts the service, so the service keeps running after
     * this activity's binding ends. Each call releases the previous call's connection and
     * registers a new one, which onDestroy releases; colorService is set only when one connects.
     */
    private void bindColorService() {
        Intent service = new Intent(this, ColorService.class);
        if (colorConnection != null) unbindService(colorConnection);
        bindService(service, colorConnection = new ServiceConnection(){
            @Override
            public void onServiceConnected(ComponentName name, IBinder colorBinder) {
                // The cast requires the binder to be ColorService's own ColorBinder, and
                // getService returns the service instance from it.
                ColorService.ColorBinder binder = (ColorService.ColorBinder) colorBinder;
                colorService = binder.getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {}

        }, Context.BIND_AUTO_CREATE);
        startService(service);
    }

    /**
     * Gives the chosen panel its shadow background and resets the other four to plain ones. An
     * index outside 0 to 4 matches no case and leaves every background unchanged.
     */
    public void updateColorPanel(int panelIndex) {
        switch (panelIndex) {
            case 0:
                defaultColorView.setBackgroundResource(R.drawable.default_color_panel_bg_shadow);
                yellowColorView.setBackgroundResource(R.drawable.yellow_color_panel_bg);
                greenColorView.setBackgroundResource(R.drawable.green_color_panel_bg);
                redColorView.setBackgroundResource(R.drawable.red_color_panel_bg);
                blackColorView.setBackgroundResource(R.drawable.black_color_panel_bg);
                break;
            case 1:
                defaultColorView.setBackgroundResource(R.drawable.default_color_panel_bg);
                yellowColorView.setBackgroundResource(R.drawable.yellow_color_panel_bg_shadow);
                greenColorView.setBackgroundResource(R.drawable.green_color_panel_bg);
                redColorView.setBackgroundResource(R.drawable.red_color_panel_bg);
                blackColorView.setBackgroundResource(R.drawable.black_color_panel_bg);
                break;
            case 2:
                defaultColorView.setBackgroundResource(R.drawable.default_color_panel_bg);
                yellowColorView.setBackgroundResource(R.drawable.yellow_color_panel_bg);
                greenColorView.setBackgroundResource(R.drawable.green_color_panel_bg_shadow);
                redColorView.setBackgroundResource(R.drawable.red_color_panel_bg);
                blackColorView.setBackgroundResource(R.drawable.black_color_panel_bg);
                break;
            case 3:
                defaultColorView.setBackgroundResource(R.drawable.default_color_panel_bg);
                yellowColorView.setBackgroundResource(R.drawable.yellow_color_panel_bg);
                greenColorView.setBackgroundResource(R.drawable.green_color_panel_bg);
                redColorView.setBackgroundResource(R.drawable.red_color_panel_bg_shadow);
                blackColorView.setBackgroundResource(R.drawable.black_color_panel_bg);
                break;
            case 4:
                defaultColorView.setBackgroundResource(R.drawable.default_color_panel_bg);
                yellowColorView.setBackgroundResource(R.drawable.yellow_color_panel_bg);
                greenColorView.setBackgroundResource(R.drawable.green_color_panel_bg);
                redColorView.setBackgroundResource(R.drawable.red_color_panel_bg);
                blackColorView.setBackgroundResource(R.drawable.black_color_panel_bg_shadow);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Sends the whole task to the background instead of finishing, so the activity and its
        // binding survive a back press. With false, this works only while MainActivity is the root
        // of its task.
        moveTaskToBack(false);
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
        setContentView(R.layout.activity_main);
        // Must run before initViews and onResume, which both call SettingsStore.getInstance().
        SettingsStore.init(this);
        new DisplayUtils(this).applyTranslucentSystemUi();
        initViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterActionReceiver();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered before the permission check, so it can bind the service
        // later, once permission has been granted, while this screen stays resumed.
        registerActionReceiver();
        if (!PermissionUtil.hasPermission(MainActivity.this)) {
            showPermissionDialog(MainActivity.this);
            return;
        }

        // When nothing is saved, the defaults are color 1 and 61 percent. The Integer casts rely
        // on these keys holding integers, which every put in this class writes.
        int colorIndex = (Integer) SettingsStore.getInstance().get("color_index", 1);
        int percent = (Integer) SettingsStore.getInstance().get("filter_radio", 61);
        // Any index other than 1 to 4, including 0, keeps mode_1.
        int msgId = R.string.mode_1;
        switch (colorIndex) {
            case 1:
                msgId = R.string.mode_2;
                break;
            case 2:
                msgId = R.string.mode_3;
                break;
            case 3:
                msgId = R.string.mode_4;
                break;
            case 4:
                msgId = R.string.mode_5;
                break;
        }
        modeTipTextView.setText(msgId);
        blueFilterSeekBar.setProgress(percent);
        // Reads the value back from the seek bar rather than using percent, so the label matches
        // what the bar holds after setProgress.
        percentTextView.setText(blueFilterSeekBar.getProgress() + "%");
        updateColorPanel(colorIndex);
        // Binds only when no connection has delivered a service yet; later resumes reuse
        // colorService.
        if(colorService == null) bindColorService();
    }

    @Override
    protected void onStop() {
        super.onStop();
        unregisterActionReceiver();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // By this point only the connection from the latest bindColorService call is still bound,
        // because each earlier one was unbound when it was replaced.
        if (colorConnection != null) unbindService(colorConnection);
    }
}
