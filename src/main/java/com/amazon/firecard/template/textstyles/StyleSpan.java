package com.amazon.firecard.template.textstyles;

import java.util.Objects;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * A style applied to a range of characters of one line of a
 * {@link com.amazon.firecard.template.TextItem}. Spans order by line, then start, end and style.
 *
 * @param <T> Type of the style's value (a color for {@link Style#COLOR}, a flag otherwise)
 */
public final class StyleSpan<T> implements Comparable<StyleSpan<?>> {

    /**
     * The kinds of style a span can carry; each is applied by one {@link Styler}.
     */
    public enum Style {
        COLOR,
        BOLD,
        ITALIC,
        BOLD_ITALIC,
        UNDERLINE,
        STRIKETHROUGH
    }

    private int line;
    private int start;
    private int end;
    private Style style;
    private T value;

    @SuppressWarnings("unused")
    private StyleSpan() {
    }

    /**
     * @param line  Index of the line the span is on
     * @param start Index of the first character styled in the line
     * @param end   Index after the last character styled in the line
     * @param style Kind of style
     * @param value Value of the style
     */
    public StyleSpan(int line, int start, int end, Style style, T value) {
        this.line = line;
        this.start = start;
        this.end = end;
        this.style = style;
        this.value = value;
    }

    public int getLine() {
        return line;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public Style getStyle() {
        return style;
    }

    public T getValue() {
        return value;
    }

    /**
     * The spans of a set that lie on lines <code>fromLine</code> (inclusive) to
     * <code>toLine</code> (exclusive). A <code>null</code> set gives <code>null</code>.
     *
     * @param spans    Spans to select from
     * @param fromLine First line
     * @param toLine   Line after the last one
     * @return the selected spans
     */
    @SuppressWarnings("unchecked")
    public static <S extends StyleSpan> SortedSet<S> subSet(Set<? extends StyleSpan<?>> spans,
                                                            int fromLine, int toLine) {
        if (spans == null) {
            return null;
        }
        final SortedSet<S> subSet = new TreeSet<>();
        for (StyleSpan<?> span : spans) {
            if (span.line >= fromLine && span.line < toLine) {
                subSet.add((S) span);
            }
        }
        return subSet;
    }

    @Override
    public int compareTo(StyleSpan<?> other) {
        int result = Integer.compare(line, other.line);
        if (result == 0) {
            result = Integer.compare(start, other.start);
        }
        if (result == 0) {
            result = Integer.compare(end, other.end);
        }
        if (result == 0) {
            result = style.compareTo(other.style);
        }
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof StyleSpan)) {
            return false;
        }
        final StyleSpan<?> that = (StyleSpan<?>) o;
        return line == that.line && start == that.start && end == that.end
                && style == that.style && Objects.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(line, start, end, style, value);
    }

    @Override
    public String toString() {
        return "StyleSpan{" + line + ":" + start + "-" + end + " " + style + "=" + value + '}';
    }
}
