package components;

import model.Asset;

/**
 * A part of an ad's UI given by the server: type 1 is a text (textComponent), type 2 a native view
 * made by the ComponentFactory (nativeComponent); 0 stands for none.
 */
public final class AdComponent {
    public final int type;
    public final TextComponent textComponent;
    public final NativeComponent nativeComponent;

    public AdComponent(int type, TextComponent textComponent, NativeComponent nativeComponent) {
        this.type = type;
        this.textComponent = textComponent;
        this.nativeComponent = nativeComponent;
    }

    /** A text with its colors as "#RRGGBB" or "#AARRGGBB". */
    public static final class TextComponent {
        public final String text;
        public final String textColor;
        public final String backgroundColor;

        public TextComponent(String text, String textColor, String backgroundColor) {
            this.text = text;
            this.textColor = textColor;
            this.backgroundColor = backgroundColor;
        }
    }

    /** An image of the ad, shown from its cached file. */
    public static final class NativeComponent {
        public final Asset image;

        public NativeComponent(Asset image) {
            this.image = image;
        }
    }
}
