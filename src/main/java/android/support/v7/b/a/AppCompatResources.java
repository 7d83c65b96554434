/*
 * Returns ColorStateLists for resource ids, and drawables through AppCompatDrawableManager. Before
 * API 23 a lookup first checks a cache keyed by context and resource id, dropping an entry whose
 * stored configuration no longer equals the context's. On a miss it inflates the XML with
 * ColorStateListInflaterCompat and caches the result. Plain colour values and failed inflations
 * fall through to ContextCompat and are never cached. Every cache read and write holds
 * sColorStateCacheLock.
 */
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
public final class AppCompatResources {
    private static final Object sColorStateCacheLock = new Object();
    // Inflated ColorStateLists per context, each stored with the configuration it was made for
    private static final WeakHashMap<Context, SparseArray<ColorStateListCacheEntry>> sColorStateCaches =
            new WeakHashMap<>(0);
    /**
     * Each thread gets its own TypedValue, so isColorInt needs no lock even though getValue
     * overwrites the object.
     */
    private static final ThreadLocal<TypedValue> TL_TYPED_VALUE = new ThreadLocal<>();

    public static ColorStateList getColorStateList(Context context, int resId) {
        // From API 23 the framework handles it, and the cache is never touched.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.getColorStateList(resId);
        }
        ColorStateList csl = getCachedColorStateList(context, resId);
        if (csl != null) {
            return csl;
        }
        csl = inflateColorStateList(context, resId);
        if (csl != null) {
            addColorStateListToCache(context, resId, csl);
            return csl;
        }
        // Reached when neither the cache nor inflation gives a list.
        return android.support.v4.content.ContextCompat.getColorStateList(context, resId);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return AppCompatDrawableManager.get().getDrawable(context, resId);
    }

    private static TypedValue getTypedValue() {
        // One TypedValue per thread is reused instead of allocating one for each lookup.
        TypedValue tv = TL_TYPED_VALUE.get();
        if (tv != null) {
            return tv;
        }
        tv = new TypedValue();
        TL_TYPED_VALUE.set(tv);
        return tv;
    }

    private static void addColorStateListToCache(Context context, int resId, ColorStateList value) {
        // This lock guards the weak map and every sparse array in it.
        synchronized (sColorStateCacheLock) {
            // The map holds contexts weakly, so a context's entries go once nothing else
            // references that context.
            SparseArray<ColorStateListCacheEntry> entries = sColorStateCaches.get(context);
            if (entries == null) {
                entries = new SparseArray<>();
                sColorStateCaches.put(context, entries);
            }
            // The entry keeps the configuration current at insertion, for getCachedColorStateList
            // to compare later. An existing entry for the same id is overwritten by
            // SparseArray.append.
            entries.append(resId,
                    new ColorStateListCacheEntry(value, context.getResources().getConfiguration()));
        }
    }

    private static ColorStateList getCachedColorStateList(Context context, int resId) {
        synchronized (sColorStateCacheLock) {
            SparseArray<ColorStateListCacheEntry> entries = sColorStateCaches.get(context);
            ColorStateListCacheEntry entry;
            // The assignment inside the condition runs only when the map exists and is not empty,
            // and entry is read only on the branches after it.
            if (entries == null || entries.size() <= 0 || (entry = entries.get(resId)) == null) {
                return null;
            } else if (entry.configuration.equals(context.getResources().getConfiguration())) {
                return entry.value;
            } else {
                entries.remove(resId);
                return null;
            }
        }
    }

    private static ColorStateList inflateColorStateList(Context context, int resId) {
        // Plain color values are not XML and are left to the framework.
        if (isColorInt(context, resId)) {
            return null;
        }
        Resources r = context.getResources();
        XmlResourceParser parser = r.getXml(resId);
        try {
            // The context's theme goes to the inflater with the resources and the parser.
            return android.support.v4.content.res.ColorStateListInflaterCompat.createFromXml(r, parser, context.getTheme());
        } catch (Exception e) {
            Log.e("AppCompatResources", "Failed to inflate ColorStateList, leaving it to the framework", e);
            return null;
        }
    }

    // True when the resource resolves to a plain color value rather than XML
    private static boolean isColorInt(Context context, int resId) {
        Resources r = context.getResources();
        TypedValue value = getTypedValue();
        // True follows references, so the type checked is that of the final value.
        r.getValue(resId, value, true);
        // A colour literal resolves to a type within the colour-int range. A selector file
        // resolves to a string type holding its path, so it fails this check.
        if (value.type < TypedValue.TYPE_FIRST_COLOR_INT
                || value.type > TypedValue.TYPE_LAST_COLOR_INT) {
            return false;
        }
        return true;
    }

    /**
     * Pairs a list with the configuration it was inflated under; both fields are final.
     */
    private static class ColorStateListCacheEntry {
        final ColorStateList value;
        final Configuration configuration;

        ColorStateListCacheEntry(ColorStateList value, Configuration configuration) {
            this.value = value;
            this.configuration = configuration;
        }
    }
}
