/*
 * Holds an item's playback control and an ordered list of information lines. The Builder collects
 * lines one at a time and takes the control through withPlayBackControl. create() takes a snapshot
 * of the lines, and validate() checks that a control was set. Reads go through getPlayBackInfo,
 * which turns a missing list into an empty one, and equals and hashCode use it too.
 */
package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * The playback control of an item (what selecting it does) and the lines of playback information
 * shown with it.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public final class PlayBackItem extends Item {

    private PlayBackControl playBackControl;
    private List<String> playBackInfo;

    private PlayBackItem() {
    }

    private PlayBackItem(final Builder builder) {
        super(builder);
        this.playBackControl = builder.playBackControl;
        // Copies the builder's list before wrapping it as unmodifiable, so lines added to the
        // builder after create() do not reach this item.
        this.playBackInfo = Collections.unmodifiableList(new ArrayList<>(builder.playBackInfo));
    }

    private PlayBackItem(final PlayBackItem item) {
        super(item);
        this.playBackControl = item.playBackControl;
        // Shares the source's list reference instead of copying it.
        this.playBackInfo = item.playBackInfo;
    }

    @Override
    public PlayBackItem copy() {
        return new PlayBackItem(this);
    }

    public PlayBackControl playBackControl() {
        return playBackControl;
    }

    public List<String> getPlayBackInfo() {
        return playBackInfo == null ? Collections.<String>emptyList() : playBackInfo;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PlayBackItem) || !super.equals(o)) {
            return false;
        }
        final PlayBackItem that = (PlayBackItem) o;
        // Comparing through getPlayBackInfo makes a null list equal to an empty one. An item whose
        // list is null equals an otherwise identical item built with no lines, and hashCode agrees
        // because it hashes the same value.
        return playBackControl == that.playBackControl && getPlayBackInfo().equals(that.getPlayBackInfo());
    }

    @Override
    public int hashCode() {
        return 31 * super.hashCode() + Objects.hash(playBackControl, getPlayBackInfo());
    }

    /**
     * Builder for {@link PlayBackItem} objects. The playback control must be set.
     */
    public static final class Builder extends Item.Builder<PlayBackItem, Builder> {
        private PlayBackControl playBackControl;
        private final List<String> playBackInfo = new ArrayList<>();

        public Builder withPlayBackControl(final PlayBackControl playBackControl) {
            this.playBackControl = playBackControl;
            return this;
        }

        /**
         * Add a line of playback information.
         */
        public Builder withPlayBackInfo(final String info) {
            // Lines keep their insertion order, and duplicates and null strings are accepted as
            // given.
            playBackInfo.add(info);
            return this;
        }

        @Override
        protected PlayBackItem create() {
            return new PlayBackItem(this);
        }

        @Override
        protected void validate(final PlayBackItem item) throws ValidationException {
            ValidationUtils.checkNotNull(item.playBackControl, "playback control");
        }

        @Override
        protected Builder getBuilder() {
            return this;
        }
    }
}
