package android.support.v7.b.a;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v7.widget.AppCompatDrawableManager;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;

import java.util.WeakHashMap;

/**
 * Resolves color state lists from resources. Below API 23 it caches the ones it inflates, per
 * context.
 */
public final class a {
    private static final Object c = new Object();
    // Inflated ColorStateLists per context, each stored with the configuration it was made for
    private static final WeakHashMap<Context, SparseArray<a_2>> b = new WeakHashMap<>(0);
    private static final ThreadLocal<TypedValue> a_4 = new ThreadLocal<>();

    public static ColorStateList a(Context context, int resId) {
        // From API 23 the framework handles it, and the cache is never touched.
        if (Build.VERSION.SDK_INT >= 23) {
            return context.getColorStateList(resId);
        }
        ColorStateList csl = d(context, resId);
        if (csl != null) {
            return csl;
        }
        csl = c(context, resId);
        if (csl != null) {
            a(context, resId, csl);
            return csl;
        }
        // Reached when neither the cache nor inflation gives a list.
        return android.support.v4.content.ContextCompat.getColorStateList(context, resId);
    }

    public static Drawable b(Context context, int resId) {
        return AppCompatDrawableManager.get().getDrawable(context, resId);
    }

    private static TypedValue a() {
        // One TypedValue per thread is reused instead of allocating one for each lookup.
        TypedValue tv = a_4.get();
        if (tv != null) {
            return tv;
        }
        tv = new TypedValue();
        a_4.set(tv);
        return tv;
    }

    private static void a(Context context, int resId, ColorStateList value) {
        // This lock guards the weak map and every sparse array in it.
        synchronized (c) {
            SparseArray<a_2> entries = b.get(context);
            if (entries == null) {
                entries = new SparseArray<>();
                b.put(context, entries);
            }
            entries.append(resId, new a_2(value, context.getResources().getConfiguration()));
        }
    }

    private static ColorStateList d(Context context, int resId) {
        synchronized (c) {
            SparseArray<a_2> entries = b.get(context);
            a_2 entry;
            if (entries == null || entries.size() <= 0 || (entry = entries.get(resId)) == null) {
                return null;
            } else if (entry.b.equals(context.getResources().getConfiguration())) {
                return entry.a;
            } else {
                entries.remove(resId);
                return null;
            }
        }
    }

    private static ColorStateList c(Context context, int resId) {
        // Plain color values are not XML and are left to the framework.
        if (e(context, resId)) {
            return null;
        }
        Resources r = context.getResources();
        XmlResourceParser parser = r.getXml(resId);
        try {
            return android.support.v4.content.res.ColorStateListInflaterCompat.createFromXml(r, parser, context.getTheme());
        } catch (Exception e) {
            Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
            return null;
        }
    }

    // True when the resource resolves to a plain color value (types 28 to 31) rather than XML
    private static boolean e(Context context, int resId) {
        Resources r = context.getResources();
        TypedValue value = a();
        // True follows references, so the type checked is that of the final value.
        r.getValue(resId, value, true);
        if (value.type < 28 || value.type > 31) {
            return false;
        }
        return true;
    }

    private static class a_2 {
        final ColorStateList a;
        final Configuration b;

        a_2(ColorStateList a, Configuration b) {
            this.a = a;
            this.b = b;
        }
    }
}
