/*
 * Builds a full-screen, translucent colour overlay window and computes its tint. computeTint
 * clamps an intensity to 0..100 and moves each ARGB channel between a per-tint zero-intensity
 * value and full-intensity value. blendArgb can then shift green and red by the time of day.
 * addOverlay and updateOverlay build the window the same way: isLegacyOverlayDevice picks the
 * window type and flags, and DisplayUtils gives the height. addOverlay also reads filter_radio and
 * color_index from SettingsStore, fades the view to the computed colour and records it in
 * ColorService.currentColor. updateOverlay only lays out again a view that is already added.
 */
package com.ar.valmera.overlay;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.ar.valmera.util.SettingsStore;
import com.ar.valmera.util.SystemPropertyReader;
import com.ar.valmera.service.ColorService;

import java.util.Calendar;
import java.util.Locale;

public class OverlayHelper {
  /**
   * blendStrength only matters in time-based mode, where it scales how much red is boosted.
   */
  public static int computeTint(int intensity,int tintIndex, double blendStrength, boolean timeBased) {
      int intensity100;
      // Clamping keeps pct within 0..1, so each channel stays between its bottom value and its top
      // value.
      if(intensity < 0) {
          intensity100 = 0;
      } else if(intensity > 100) {
          intensity100 = 100;
      } else {
          intensity100 = intensity;
      }
      // "top" values apply at full intensity, "bottom" values at zero intensity
      int topAlpha = 160;
      int topRed = 80;
      int topGreen = 90;
      int topBlue = 0;
      int bottomAlpha = 0;
      int bottomRed = 200;
      int bottomGreen = 180;
      int bottomBlue = 60;
      // Time-based mode ignores the chosen tint and always takes the default case.
      if(timeBased) {
          tintIndex = -1;
      }
      // Each case overrides only some of the values above. For example, case 1 keeps topGreen at
      // 90 and bottomGreen at 180.
      switch (tintIndex) {
          case 1:
              topRed = 90;
              bottomRed = 180;
              bottomBlue = 0;
              break;
          case 2:
              topRed = 60;
              bottomRed = 180;
              bottomBlue = 0;
              break;
          case 3:
              topRed = 130;
              topGreen = 25;
              bottomBlue = 0;
              bottomGreen = 0;
              break;
          case 4:
              bottomGreen = 50;
              topAlpha = 200;
              topRed = 0;
              topGreen = 0;
              bottomBlue = 0;
              bottomRed = 50;
              break;
          default:
              topGreen = 50;
              break;
      }
      // Linear interpolation, truncated to int. For the default tint at intensity 61: alpha
      // 160*0.61=97.6→97, red 200-120*0.61=126.8→126, green 180-130*0.61=100.7→100, blue
      // 60-60*0.61=23.4→23.
      double pct = intensity100 / 100.0;
      int argb_a = (int)(bottomAlpha + (topAlpha-bottomAlpha) * pct);
      int argb_r = (int)(bottomRed + (topRed-bottomRed) * pct);
      int argb_g = (int)(bottomGreen + (topGreen-bottomGreen) * pct);
      int argb_b = (int)(bottomBlue + (topBlue-bottomBlue) * pct);
      return blendArgb(argb_a, argb_r, argb_g, argb_b, blendStrength, timeBased);
  }

    /**
     * Without time-based mode the channels pass through unchanged. Otherwise green and red are
     * scaled by the hour, and each *= truncates back to int. At 06:00, blend is 120/240=0.5, so
     * green is scaled by 0.85 and red by 1+0.15*blendStrength. From 08:00 to 18:59 nothing changes.
     */
    private static int blendArgb(int argb_a, int argb_r, int argb_g, int argb_b, double blendStrength, boolean timeBased) {
        if(!timeBased) {
            return Color.argb(argb_a, argb_r, argb_g, argb_b);
        }
        // Hour and minute come from the device's current local time.
        Calendar calendar = Calendar.getInstance(Locale.getDefault());
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // From 21:00 to 03:59 the full shift applies. From 04:00 to 07:59 it eases out over 240
        // minutes, and from 19:00 to 20:59 it eases in over 120 minutes. At 20:00, blend is
        // 60/120=0.5, so green is scaled by 0.85.
        if(21 <= hour || hour < 4) {
            argb_g *= 0.7;
            argb_r *= 1+0.3*blendStrength;
        } else if(4 <= hour && hour < 8) {
            double blend = ((hour-4)*60+minute) / 240.0;
            argb_g *= 0.7+0.3*blend;
            argb_r *= 1+0.3*blendStrength*(1-blend);
        } else if(19 <= hour) {
            double blend = ((hour-19)*60+minute) / 120.0;
            argb_g *= 1-0.3*blend;
            argb_r *= 1+0.3*blendStrength*blend;
        }
        return Color.argb(argb_a, argb_r, argb_g, argb_b);
    }

    /**
     * {@link #computeTint(int, int, double, boolean)} with a blend strength of 1
     * @param intensity - the filter intensity, clamped to 0..100
     * @return the background color as per intensity
     */
  public static int computeTint(int intensity, int tintIndex, boolean timeBased) {
    return computeTint(intensity, tintIndex, 1.0, timeBased);
  }

    @SuppressWarnings("deprecation")
    public static WindowManager addOverlay(Context context, View view) {
        final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        //Devices reported by isLegacyOverlayDevice get a TYPE_TOAST window instead of TYPE_SYSTEM_OVERLAY
        Boolean legacyOverlay = OverlayHelper.isLegacyOverlayDevice(context);

        WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams();
        // Both branches join distinct flag bits with +, which gives the same value as |. The
        // TYPE_TOAST branch adds FLAG_NOT_TOUCHABLE, so touches pass to the windows beneath.
        if (!legacyOverlay) {
                localLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
                localLayoutParams.format = PixelFormat.TRANSLUCENT;
                localLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE + WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL + WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN + WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS + WindowManager.LayoutParams.FLAG_FULLSCREEN;
            } else {
                localLayoutParams.format = PixelFormat.TRANSLUCENT;
                localLayoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
                localLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE + WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE + WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL + WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN + WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS + WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }

        localLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        localLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            // With soft keys, getScreenHeight leaves out the navigation bar, so the bar's height
            // is added to let the overlay reach the bottom edge. Otherwise the window simply
            // matches its parent.
            localLayoutParams.height =
                  (DisplayUtils.hasSoftNavigationKeys(context)?
                          DisplayUtils.getScreenHeight(context) + DisplayUtils.getNavigationBarHeight(context)
                          : WindowManager.LayoutParams.MATCH_PARENT);
        // Defaults of 61 and 1 apply when nothing is stored; the casts expect Integer values.
        final int oldColorFilterRadio = (Integer) SettingsStore.getInstance().get("filter_radio", 61);
        final int oldColorIndex = (Integer) SettingsStore.getInstance().get("color_index", 1);

        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            view.setBackgroundColor(computeTint(oldColorFilterRadio, oldColorIndex, isNightTime()));
        } else {
            int color = computeTint(oldColorFilterRadio, oldColorIndex, isNightTime());
            // Fades from 0 (fully transparent) to the tint over one second. ArgbEvaluator
            // interpolates each channel separately rather than the raw int.
            ObjectAnimator bgColorAnim = ObjectAnimator.ofInt(view, "backgroundColor",  0, color);
            bgColorAnim.setEvaluator(new ArgbEvaluator());
            bgColorAnim.setDuration(1000L);
            bgColorAnim.start();
            // Only this branch writes color_index back and updates ColorService.currentColor;
            // below Honeycomb neither happens.
            SettingsStore.getInstance().put("color_index", oldColorIndex);
            ColorService.currentColor = color;
        }

        windowManager.addView(view, localLayoutParams);

        // The returned WindowManager is the one the view was added to.
        return windowManager;
    }

    private static Boolean isLegacyOverlayDevice(Context context) {
        String manufacturer = null;
        try {
            manufacturer = Build.MANUFACTURER.toLowerCase(Locale.getDefault());
        } catch (Exception e) {

        }
        // On Android N and later, every manufacturer except Huawei gets the standard overlay.
        // Huawei, devices before N and an unreadable manufacturer go on to the checks below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && manufacturer != null && !manufacturer.contains("huawei")) {
            return false;
        } else {
            if (manufacturer != null && (manufacturer.contains("huawei") || manufacturer.contains("vivo") || manufacturer.contains("bbk") || manufacturer.contains("meizu") || manufacturer.contains("oppo"))) {
                // Meizu is always legacy and Huawei depends on its EMUI version. Vivo and BBK are
                // legacy only before N, and OPPO is legacy before N when the ROM id lacks V1.
                // Other manufacturers and a null manufacturer are not legacy.
                if (manufacturer.contains("meizu")) {
                    return true;
                } else if (manufacturer.contains("huawei")) {
                    String emuiVersionString = SystemPropertyReader.get("ro.build.version.emui");
                    // The property value is split on spaces, and its second token is parsed as the
                    // version. For example, a token of 3.1 gives true and 3.0 gives false.
                    String[] chunk = emuiVersionString.split(" ");
                    Float emuiVersionFloat = Float.valueOf(chunk[1]);
                      if (emuiVersionFloat <= 3.0F) {
                        return false;
                    } else {
                        return true;
                    }
                } else if (manufacturer.contains("vivo") || manufacturer.contains("bbk")) {
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        return true;
                    } else {
                        return false;
                    }

                    //OPPO devices
                } else if (manufacturer.contains("oppo")) {
                    String oppoReversionID = SystemPropertyReader.get("ro.build.version.opporom");
                    // A null ROM id counts as not pre-ONE.
                    boolean isPreONE = oppoReversionID != null && oppoReversionID.contains("V1.");
                    if (!isPreONE && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
    }

    /**
     * The property is set through the target's setter by name. Values are interpolated as ARGB
     * colours, so from and to should be colour ints, and duration is in milliseconds.
     */
    public static void animateProperty(Object view,  String property, int from, int to, int duration) {
        ObjectAnimator bgColorAnim = ObjectAnimator.ofInt(view, property,  from, to);
        bgColorAnim.setEvaluator(new ArgbEvaluator());
        bgColorAnim.setDuration(duration);
        bgColorAnim.start();
    }

    public static boolean isNightTime() {
        Calendar.getInstance(Locale.getDefault()).get(Calendar.HOUR_OF_DAY);
        return false;
    }

    /**
     * Height and legacy detection are worked out again on each call, and the view's colour is left
     * unchanged. The view must already be attached to this window manager, because
     * updateViewLayout fails otherwise.
     */
    public static void updateOverlay(Context context, View overlay) {
        WindowManager.LayoutParams localLayoutParams = new WindowManager.LayoutParams();
        //Same window type and flags as addOverlay
        Boolean legacyOverlay = OverlayHelper.isLegacyOverlayDevice(context);
        if (!legacyOverlay) {
            localLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
            localLayoutParams.format = PixelFormat.TRANSLUCENT;
            localLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE + WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL + WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN + WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS + WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            localLayoutParams.format = PixelFormat.TRANSLUCENT;
            localLayoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
            localLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE + WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE + WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL + WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN + WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS + WindowManager.LayoutParams.FLAG_FULLSCREEN;
        }
        localLayoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        localLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            localLayoutParams.height =
                    (DisplayUtils.hasSoftNavigationKeys(context)?
                            DisplayUtils.getScreenHeight(context) + DisplayUtils.getNavigationBarHeight(context)
                            : WindowManager.LayoutParams.MATCH_PARENT);

        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.updateViewLayout(overlay, localLayoutParams);
    }
}
