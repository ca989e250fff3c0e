/*
 * Visits the direct children of a ViewGroup, either in child index order or grouped by ascending z
 * value, and passes itself as the traverser so the visitor can recurse. describe measures a view's
 * on-screen rectangle. A parent that is not a ViewGroup gets no visits.
 */
package view.traversal;

import android.view.View;
import android.view.ViewGroup;

import support.JsonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class ViewGroupTraverser implements ViewTraverser {
  /**
   * A reused buffer for getLocationOnScreen; describe calls on one instance share it, so they must
   * not overlap.
   */
  private final int[] location = new int[2];

  private void traverseChildren(ViewGroup parent, JSONObject parentJson, ViewTraverser.ViewVisitor visitor, boolean childrenOnly) {
    for (int index = 0; index < parent.getChildCount(); index++) {
      View child = parent.getChildAt(index);
      visitor.visit(child, this, parentJson, childrenOnly);
    }
  }

  private void traverseByZ(ViewGroup parent, JSONObject parentJson, ViewTraverser.ViewVisitor visitor, boolean childrenOnly) {
    // Children are bucketed by their exact z value; within a bucket they keep their child index
    // order.
    HashMap groups = new HashMap();

    for (int index = 0; index < parent.getChildCount(); index++) {
      View child = parent.getChildAt(index);

      // z is boxed to a Float so it can key the HashMap; children with equal z share a bucket.
      Float z = child.getZ();

      ArrayList group = (ArrayList) groups.get(z);

      if (group == null) {
        group = new ArrayList();
        groups.put(z, group);
      }

      group.add(child);
    }

    ArrayList zValues = new ArrayList(groups.keySet());

    // Keys are sorted ascending, so lower z is visited first. For example, children with z 4, 0, 4
    // are visited as the z 0 child, then both z 4 children in index order.
    Collections.sort(zValues);

    Iterator zIterator = zValues.iterator();

    while (zIterator.hasNext()) {
      Float z = (Float) zIterator.next();
      ArrayList group = (ArrayList) groups.get(z);
      Iterator groupIterator = group.iterator();

      while (groupIterator.hasNext()) {
        View child = (View) groupIterator.next();
        visitor.visit(child, this, parentJson, childrenOnly);
      }
    }
  }

  @Override
  public JSONObject describe(View view) {
    // A null view yields an all-zero rectangle instead of failing.
    if (view == null) {
      return JsonUtil.rect(0, 0, 0, 0);
    }

    int width = view.getWidth();
    int height = view.getHeight();

    // Fills location with the view's screen x and y; width and height come from the view's own
    // size.
    view.getLocationOnScreen(this.location);

    int x = this.location[0];
    int y = this.location[1];

    return JsonUtil.rect(x, y, width, height);
  }

  @Override
  public void traverse(View parent, JSONObject parentJson, ViewTraverser.ViewVisitor visitor, boolean sortByZ, boolean childrenOnly) {
    // Views that are not ViewGroups have no children, so nothing is visited.
    if (!(parent instanceof ViewGroup)) {
      return;
    }

    ViewGroup group = (ViewGroup) parent;

    if (sortByZ) {
      traverseByZ(group, parentJson, visitor, childrenOnly);
    } else {
      traverseChildren(group, parentJson, visitor, childrenOnly);
    }
  }
}
