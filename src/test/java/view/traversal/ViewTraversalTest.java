/*
 * Builds a small view tree under a Robolectric activity and checks the JSON that
 * ViewGroupTraverser and RootViewWalker write. Each child goes in "childViews" with its "width",
 * and a child marked GONE is left out. Children come in index order, or in z order when the flags
 * ask for it. In the second test, both registered views belong to one window, and the walk must
 * yield a single root entry.
 */
package view.traversal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import registry.Registry;

@RunWith(RobolectricTestRunner.class)
public class ViewTraversalTest {
    /**
     * Adds a child 10 px high with the given width, z and visibility. The width lets the checks
     * tell which entry describes which child.
     */
    private View child(FrameLayout parent, int width, float z, int visibility) {
        View view = new View(parent.getContext());
        view.setZ(z);
        view.setVisibility(visibility);
        parent.addView(view, new FrameLayout.LayoutParams(width, 10));
        return view;
    }

    private static int widthAt(JSONArray children, int index) throws Exception {
        return children.getJSONObject(index).getInt("width");
    }

    @Test
    public void describesVisibleChildrenInIndexOrZOrder() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        activity.setContentView(frame);
        child(frame, 30, 2f, View.VISIBLE);
        child(frame, 20, 0f, View.VISIBLE);
        child(frame, 40, 1f, View.GONE);
        // An exact 100x100 measure and layout give each child its requested width. Before layout
        // every width reads 0, and the entries could not be told apart.
        frame.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        frame.layout(0, 0, 100, 100);

        JSONObject byIndex = new JSONObject();
        // With the z flags off, children come in the order they were added: 30 and then 20. The
        // GONE child of width 40 is skipped, so there are two entries.
        new ViewGroupTraverser().traverse(frame, byIndex, new ViewTreeVisitor(false), false, false);
        JSONArray children = byIndex.getJSONArray("childViews");
        assertEquals(2, children.length());
        assertEquals(30, widthAt(children, 0));
        assertEquals(20, widthAt(children, 1));

        JSONObject byZ = new JSONObject();
        // With z ordering on, the z 0 child (width 20) comes before the z 2 child (width 30). The
        // GONE child stays out even though its z is 1.
        new ViewGroupTraverser().traverse(frame, byZ, new ViewTreeVisitor(true), true, false);
        assertEquals(20, widthAt(byZ.getJSONArray("childViews"), 0));
        assertEquals(30, widthAt(byZ.getJSONArray("childViews"), 1));
    }

    @Test
    public void rootWalkerVisitsEachRegisteredRootOnce() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout frame = new FrameLayout(activity);
        activity.setContentView(frame);
        View a = child(frame, 30, 0f, View.VISIBLE);
        View b = child(frame, 20, 0f, View.VISIBLE);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        Registry.register(() -> a);
        Registry.register(() -> b);

        RootViewWalker walker = new RootViewWalker(new ViewGroupTraverser());
        // describe(null) builds the top entry, which must carry a non-empty id. traverse then
        // fills its childViews from the registered roots.
        JSONObject top = walker.describe(null);
        assertTrue(top.getString("id").length() > 0);
        walker.traverse(null, top, new ViewTreeVisitor(false), false, false);

        JSONArray roots = top.getJSONArray("childViews");
        assertEquals(1, roots.length());
        // the decor view's subtree reaches the two children of the content frame
        assertTrue(roots.toString().contains("\"width\":30"));
        assertTrue(roots.toString().contains("\"width\":20"));
    }
}
