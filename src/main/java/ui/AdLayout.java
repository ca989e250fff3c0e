package ui;

import android.content.Context;
import android.widget.FrameLayout;

/** The frame an ad view puts its content in; layoutParams is what its children are laid out with. */
public final class AdLayout extends FrameLayout {
    public FrameLayout.LayoutParams layoutParams;

    public AdLayout(Context context, FrameLayout.LayoutParams layoutParams) {
        super(context);
        this.layoutParams = layoutParams;
    }
}
