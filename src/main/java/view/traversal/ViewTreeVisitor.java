package view.traversal;

import android.view.View;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import support.ViewUtil;

/**
 * Builds the JSON tree: each visible view is described by the traverser that reached it, added to
 * its parent's "childViews" and then traversed in turn. Views that are not visible are skipped with
 * their subtrees; with childrenOnly the walk stops after the first level.
 */
public final class ViewTreeVisitor implements ViewTraverser.ViewVisitor {
  private final boolean sortByZ;

  public ViewTreeVisitor(boolean sortByZ) {
    this.sortByZ = sortByZ;
  }

  @Override
  public void visit(View view, ViewTraverser traverser, JSONObject parentJson, boolean childrenOnly) {
    if (!ViewUtil.isVisible(view)) {
      return;
    }
    JSONObject json = traverser.describe(view);
    try {
      JSONArray children = parentJson.optJSONArray("childViews");
      if (children == null) {
        children = new JSONArray();
        parentJson.put("childViews", children);
      }
      children.put(json);
    } catch (JSONException e) {
      return;
    }
    if (!childrenOnly) {
      traverser.traverse(view, json, this, sortByZ, false);
    }
  }
}
