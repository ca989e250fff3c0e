/*
 * Walks the root views of the visible tracked views in the Registry instead of descending from the
 * given parent. collectRootViews gathers each distinct root once, in ascending z order. traverse
 * hands every root to the visitor together with the wrapped delegate, which then handles the
 * levels below. describe returns a zero-sized rectangle tagged with an id instead of measuring the
 * view.
 */
package view.traversal;

import android.view.View;

import support.Ids;
import support.JsonUtil;
import support.ViewUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;

import org.json.JSONObject;

import tracking.Tracked;

import registry.Registry;

public class RootViewWalker implements ViewTraverser {
  private final ViewTraverser delegate;

  public RootViewWalker(ViewTraverser delegate) {
    this.delegate = delegate;
  }

  @Override
  public JSONObject describe(View view) {
    JSONObject rect = JsonUtil.rect(0, 0, 0, 0);

    // Each call adds an id from Ids.newId to the rectangle.
    JsonUtil.put(rect, Ids.newId());

    return rect;
  }

  ArrayList collectRootViews() {
    ArrayList result = new ArrayList();

    Registry registry = Registry.instance();

    // Without a registry instance the result is an empty list, and traverse visits nothing.
    if (registry != null) {
      Collection tracked = registry.getAll();

      // The expected size is twice the tracked count plus three; for example, 5 tracked views give
      // 13.
      int capacity = tracked.size() * 2 + 3;

      // Duplicates are decided by identity rather than equals, so a root shared by many tracked
      // views is added only once.
      IdentityHashMap seen = new IdentityHashMap(capacity);

      Iterator iterator = tracked.iterator();

      while (iterator.hasNext()) {
        Tracked next = (Tracked) iterator.next();

        View view = next.getView();

        // Visibility is checked on the tracked view, not on its root.
        if (view != null && ViewUtil.isVisible(view)) {
          View root = view.getRootView();

          if (root != null && !seen.containsKey(root)) {
            seen.put(root, root);

            float z = ViewUtil.zOrder(root);

            // Insert so the list stays ordered by z.
            int insertAt = result.size();

            // Steps back past roots with a larger z; roots with equal z keep their insertion
            // order. For example, with z values 0 and 2 already in the list, a root with z 1 is
            // inserted at index 1.
            while (insertAt > 0 && ViewUtil.zOrder((View) result.get(insertAt - 1)) > z) {
              --insertAt;
            }

            result.add(insertAt, root);
          }
        }
      }
    }

    return result;
  }

  @Override
  public void traverse(
      View parent, JSONObject parentJson, ViewTraverser.ViewVisitor visitor, boolean sortByZ, boolean captureVisibleRanges) {
    ArrayList roots = collectRootViews();
    // Each root is visited with the delegate as its traverser, so the delegate handles that root's
    // children.
    for (View root : (ArrayList<View>) roots) {
      visitor.visit(root, delegate, parentJson, captureVisibleRanges);
    }
  }
}
