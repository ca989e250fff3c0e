package core;

public abstract class Text {
    public static StringBuilder builder(String start) {
        return new StringBuilder(start);
    }
}
