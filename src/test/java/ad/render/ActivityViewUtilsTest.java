/*
 * Checks three helpers used by the ad's activity, under Robolectric: the screen orientation picked
 * for a display rotation and a wanted axis, the views built for text and image components, and the
 * immersive flags put back after a system UI change. Each test builds a fresh activity through
 * setup, so its window and display exist before a helper is called.
 */
package ad.render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import components.AdComponent;
import java.io.FileOutputStream;
import model.Asset;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import resource.ComponentFactory;

@RunWith(RobolectricTestRunner.class)
public class ActivityViewUtilsTest {
    @Test
    public void orientationFollowsTheDisplayOnTheWantedAxis() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Only the shadow display's rotation changes between the two groups of assertions, so the
        // differing results come from it.
        Shadows.shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_270);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, ActivityViewUtils.computeOrientation(activity, 1));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, ActivityViewUtils.computeOrientation(activity, 2));
        // At rotation 270, axis 3 gives plain portrait and axis 4 gives unspecified; at rotation
        // 180 below, axis 3 turns to reverse portrait and axis 2 to plain landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityViewUtils.computeOrientation(activity, 3));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, ActivityViewUtils.computeOrientation(activity, 4));
        Shadows.shadowOf(activity.getWindowManager().getDefaultDisplay()).setRotation(Surface.ROTATION_180);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT, ActivityViewUtils.computeOrientation(activity, 3));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ActivityViewUtils.computeOrientation(activity, 2));
    }

    /**
     * A text component becomes a centered TextView showing its text in its first color, and an
     * image component becomes an ImageView only when its asset's file is in the cache.
     */
    @Test
    public void componentViewsAreTextsOrCachedImages() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MovieCache cache = new MovieCache(activity.getCacheDir());
        Asset cached = new Asset("https://cdn.test/a.png");
        // The PNG goes straight into the file the cache maps this URL to, so the factory below
        // finds a cached image for it.
        try (FileOutputStream out = new FileOutputStream(cache.get(cached).file)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ComponentFactory factory = new ComponentFactory(cache);

        View text = ActivityViewUtils.createComponentView(activity, factory,
                new AdComponent(1, new AdComponent.TextComponent("Install", "#FFFFFF", "#FF0000"), null));
        assertEquals("Install", ((TextView) text).getText().toString());
        assertEquals(0xFFFFFFFF, ((TextView) text).getCurrentTextColor());
        assertEquals(Gravity.CENTER, ((TextView) text).getGravity());

        View image = ActivityViewUtils.createComponentView(activity, factory,
                new AdComponent(2, null, new AdComponent.NativeComponent(cached)));
        assertTrue(image instanceof ImageView);
        // Nothing was written for this URL, so no view is made; a component with neither part also
        // gives null.
        assertNull(ActivityViewUtils.createComponentView(activity, factory,
                new AdComponent(2, null, new AdComponent.NativeComponent(new Asset("https://cdn.test/missing.png")))));
        assertNull(ActivityViewUtils.createComponentView(activity, factory, new AdComponent(2, null, null)));
    }

    @Test
    public void immersiveFlagsAreSetAgainOnEveryChange() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View decor = activity.getWindow().getDecorView();
        // Clearing every flag first shows the listener set the three flags itself; the mask below
        // ignores any other bits.
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
        new ImmersiveModeListener(activity.getWindow()).onSystemUiVisibilityChange(View.SYSTEM_UI_FLAG_VISIBLE);
        int flags = decor.getSystemUiVisibility();
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION,
                flags & (View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
    }
}
