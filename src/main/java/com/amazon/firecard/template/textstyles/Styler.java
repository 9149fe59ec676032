package com.amazon.firecard.template.textstyles;

/**
 * Applies the spans of one {@link StyleSpan.Style} to a view of text; spans of other styles are
 * left alone.
 *
 * @param <T> Type of the style's value
 * @param <V> Type of the text view styled
 */
public abstract class Styler<T, V> {

    private final StyleSpan.Style style;
    private final Class<T> valueType;

    Styler(StyleSpan.Style style, Class<T> valueType) {
        this.style = style;
        this.valueType = valueType;
    }

    /**
     * Apply a span to the view if it carries this styler's style. A flag style is applied only
     * when its value is <code>true</code>.
     *
     * @param view View of text
     * @param span Span to apply
     */
    public void style(V view, StyleSpan<?> span) {
        if (span == null || span.getStyle() != style || !valueType.isInstance(span.getValue())) {
            return;
        }
        final T value = valueType.cast(span.getValue());
        if (Boolean.FALSE.equals(value)) {
            return;
        }
        applyStyle(view, value, span.getStart(), span.getEnd());
    }

    protected abstract void applyStyle(V view, T style, int start, int end);

    public abstract static class ColorStyler<V> extends Styler<Integer, V> {
        public ColorStyler() {
            super(StyleSpan.Style.COLOR, Integer.class);
        }
    }

    public abstract static class BoldStyler<V> extends Styler<Boolean, V> {
        public BoldStyler() {
            super(StyleSpan.Style.BOLD, Boolean.class);
        }
    }

    public abstract static class ItalicStyler<V> extends Styler<Boolean, V> {
        public ItalicStyler() {
            super(StyleSpan.Style.ITALIC, Boolean.class);
        }
    }

    public abstract static class BoldItalicStyler<V> extends Styler<Boolean, V> {
        public BoldItalicStyler() {
            super(StyleSpan.Style.BOLD_ITALIC, Boolean.class);
        }
    }

    public abstract static class UnderlineStyler<V> extends Styler<Boolean, V> {
        public UnderlineStyler() {
            super(StyleSpan.Style.UNDERLINE, Boolean.class);
        }
    }

    public abstract static class StrikethroughStyler<V> extends Styler<Boolean, V> {
        public StrikethroughStyler() {
            super(StyleSpan.Style.STRIKETHROUGH, Boolean.class);
        }
    }
}
