package com.amazon.firecard.template;

import com.amazon.firecard.template.textstyles.StyleSpan;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

/**
 * One or more lines of text, with optional style spans and the actions of an {@link Item}.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public final class TextItem extends Item {

    private List<String> lines;
    private SortedSet<StyleSpan<?>> styleSpans;

    /**
     * Create a TextItem for deserialization.
     */
    private TextItem() {
    }

    private TextItem(final Builder builder) {
        super(builder);
        this.lines = Collections.unmodifiableList(new ArrayList<>(builder.lines));
        this.styleSpans = builder.styleSpans.isEmpty() ? null
                : Collections.unmodifiableSortedSet(new TreeSet<>(builder.styleSpans));
    }

    /**
     * Create a copy of a TextItem.
     *
     * @param item Item to copy
     */
    public TextItem(final TextItem item) {
        super(item);
        this.lines = item.lines;
        this.styleSpans = item.styleSpans;
    }

    @Override
    public TextItem copy() {
        return new TextItem(this);
    }

    /**
     * @return the lines of text
     */
    public List<String> lines() {
        return lines == null ? Collections.<String>emptyList() : lines;
    }

    /**
     * @return the lines joined by new lines, or <code>null</code> if there are none
     */
    public String getText() {
        final List<String> all = lines();
        return all.isEmpty() ? null : String.join("\n", all);
    }

    /**
     * @return the style spans of the text, empty if there are none
     */
    public SortedSet<StyleSpan<?>> getStyleSpans() {
        return styleSpans == null ? Collections.<StyleSpan<?>>emptySortedSet() : styleSpans;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof TextItem) || !super.equals(o)) {
            return false;
        }
        final TextItem that = (TextItem) o;
        return lines().equals(that.lines()) && getStyleSpans().equals(that.getStyleSpans());
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + lines().hashCode();
        result = 31 * result + getStyleSpans().hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "TextItem{" + "lines=" + lines + '}';
    }

    /**
     * Builder for {@link TextItem} objects. The item needs at least one line, and no line may be
     * <code>null</code>.
     */
    public static final class Builder extends Item.Builder<TextItem, Builder> {
        private final List<String> lines = new ArrayList<>();
        private final SortedSet<StyleSpan<?>> styleSpans = new TreeSet<>();

        /**
         * @param lines Lines of text
         */
        public Builder(final String... lines) {
            if (lines != null) {
                this.lines.addAll(Arrays.asList(lines));
            }
        }

        /**
         * Add a line after the existing ones.
         *
         * @param line Line of text
         * @return This builder
         */
        public Builder appendLine(final String line) {
            lines.add(line);
            return this;
        }

        /**
         * Color a whole line.
         *
         * @param line  Index of the line
         * @param color Color (ARGB)
         * @return This builder
         */
        public Builder withColorSpan(final int line, final int color) {
            final int end = line >= 0 && line < lines.size() && lines.get(line) != null
                    ? lines.get(line).length() : 0;
            styleSpans.add(new StyleSpan<>(line, 0, end, StyleSpan.Style.COLOR, color));
            return this;
        }

        @Override
        protected TextItem create() {
            return new TextItem(this);
        }

        @Override
        protected void validate(final TextItem item) throws ValidationException {
            ValidationUtils.checkNotEmpty(item.lines, "lines");
            for (String line : item.lines) {
                ValidationUtils.checkNotNull(line, "line");
            }
            for (StyleSpan<?> span : item.getStyleSpans()) {
                if (span.getLine() < 0 || span.getLine() >= item.lines.size()) {
                    throw new ValidationException("style span line (" + span.getLine()
                            + ") is not a line of the text");
                }
            }
        }

        @Override
        protected Builder getBuilder() {
            return this;
        }
    }
}
