/*
 * Resolves three resources under Robolectric. A selector must give a stateful list, a plain colour
 * a list whose default equals getColor, and a drawable id a BitmapDrawable.
 */
package android.support.v7.b.a;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.BitmapDrawable;

import com.ar.valmera.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppCompatResourcesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void resolvesColourStateListsPlainColoursAndDrawables() {
        ColorStateList selector = AppCompatResources.getColorStateList(context,
                android.support.v7.appcompat.R.color.abc_primary_text_material_light);
        assertTrue(selector.isStateful());
        // A plain colour takes whichever branch the SDK level selects. Below 23 that is
        // isColorInt, a null from inflation and the ContextCompat fallback.
        ColorStateList plain = AppCompatResources.getColorStateList(context,
                android.support.v7.appcompat.R.color.primary_material_dark);
        assertEquals(context.getResources().getColor(android.support.v7.appcompat.R.color.primary_material_dark),
                plain.getDefaultColor());

        // The cast is part of the check: any other drawable type throws ClassCastException.
        assertNotNull((BitmapDrawable) AppCompatResources.getDrawable(context, R.drawable.red_color_panel_bg));
    }
}
