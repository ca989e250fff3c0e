package view.traversal;

import android.view.View;

import org.json.JSONObject;

/**
 * Walks a view tree for the viewability report: describe gives a view's rect as JSON, traverse
 * hands each child of a view to the visitor.
 */
public interface ViewTraverser {
  JSONObject describe(View view);

  void traverse(View parent, JSONObject parentJson, ViewVisitor visitor, boolean sortByZ, boolean childrenOnly);

  interface ViewVisitor {
    void visit(View view, ViewTraverser traverser, JSONObject parentJson, boolean childrenOnly);
  }
}
