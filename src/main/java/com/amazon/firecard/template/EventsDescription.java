package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.BaseBuilder;
import com.amazon.firecard.template.utils.Copyable;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public class EventsDescription implements Copyable {
    /** Text shown if the event is live **/
    private String liveText;
    /** Text shown if the event was just missed **/
    private String justMissedText;
    /** Text shown if the event has ended **/
    private String endedText;
    /** The text to show if an event hasn't started yet **/
    private String startsDays;
    /**
     * The singular value just in case event starts exactly 1 day from now
     * For example {@code "Starts day"}
     */
    private String singularStartDay;
    /**
     * The text to show if an event has started but not ended yet
     * For example {@code "Ends in days"}
     */
    private String endsDays;
    /** The singular version of the days until the event ends **/
    private String singularEndDay;
    /** The text to show for the hours until an event starts **/
    private String startHours;
    /** The singular version of the event starts in hour **/
    private String singularStartHour;
    /** The text to show if an event has started but not ended yet by hours **/
    private String endHours;
    /** The singular version of ends in hour **/
    private String singularEndHour;
    /** The text to show for the minutes until an event starts */
    private String startMins;
    /** The text to show for the minutes until an event ends */
    private String endMins;

    /**
     * Default constructor for JSON creator.
     */
    EventsDescription() {
    }

    EventsDescription(Builder builder) {
        this.liveText = builder.liveText;
        this.justMissedText = builder.justMissedText;
        this.endedText = builder.endedText;
        this.startsDays = builder.startsDays;
        this.singularStartDay = builder.singularStartDay;
        this.endsDays = builder.endsDays;
        this.singularEndDay = builder.singularEndDay;
        this.startHours = builder.startHours;
        this.singularStartHour = builder.singularStartHour;
        this.endHours = builder.endHours;
        this.singularEndHour = builder.singularEndHour;
        this.startMins = builder.startMins;
        this.endMins = builder.endMins;
    }

    /**
     * Copy constructor for {@link Copyable}.
     *
     * @params eventsDescription the object to copy the values from
     */
    EventsDescription(EventsDescription eventsDescription) {
        this.liveText = eventsDescription.liveText;
        this.justMissedText = eventsDescription.justMissedText;
        this.endedText = eventsDescription.endedText;
        this.startsDays = eventsDescription.startsDays;
        this.singularStartDay = eventsDescription.singularStartDay;
        this.endsDays = eventsDescription.endsDays;
        this.singularEndDay = eventsDescription.singularEndDay;
        this.startHours = eventsDescription.startHours;
        this.singularStartHour = eventsDescription.singularStartHour;
        this.endHours = eventsDescription.endHours;
        this.singularEndHour = eventsDescription.singularEndHour;
        this.startMins = eventsDescription.startMins;
        this.endMins = eventsDescription.endMins;
    }

    public static final class Builder extends BaseBuilder<EventsDescription, BaseBuilder> {
        private String liveText;
        private String justMissedText;
        private String endedText;
        private String startsDays;
        private String singularStartDay;
        private String endsDays;
        private String singularEndDay;
        private String startHours;
        private String singularStartHour;
        private String endHours;
        private String singularEndHour;
        private String startMins;
        private String endMins;

        /**
         * Default Builder for {@link EventsDescription}.
         */
        public Builder(String liveText, String justMissedText, String endedText) {
            this.liveText = liveText;
            this.justMissedText = justMissedText;
            this.endedText = endedText;
        }

        /** Text shown if the event is live **/
        public Builder withLiveText(String liveText) {
            this.liveText = liveText;
            return getBuilder();
        }

        /** Text shown if the event was just missed **/
        public Builder withJustMissedText(String justMissedText) {
            this.justMissedText = justMissedText;
            return getBuilder();
        }

        /** Text shown if the event has ended **/
        public Builder withEndedText(String endedText) {
            this.endedText = endedText;
            return getBuilder();
        }

        /** The text to show if an event hasn't started yet **/
        public Builder withStartsDays(String startsDays) {
            this.startsDays = startsDays;
            return getBuilder();
        }

        /**
         * The singular value just in case event starts exactly 1 day from now
         *
         * For example {@code "Starts day"}
         */
        public Builder withSingularStartDay(String singularStartDay) {
            this.singularStartDay = singularStartDay;
            return getBuilder();
        }

        /**
         * The text to show if an event has started but not ended yet
         * For example {@code "Ends in days"}
         */
        public Builder withEndsDays(String endsDays) {
            this.endsDays = endsDays;
            return getBuilder();
        }

        /** The singular version of the days until the event ends **/
        public Builder withSingularEndDay(String singularEndDay) {
            this.singularEndDay = singularEndDay;
            return getBuilder();
        }

        /** The text to show for the hours until an event starts **/
        public Builder withStartHours(String startHours) {
            this.startHours = startHours;
            return getBuilder();
        }

        /** The singular version of the event starts in hour **/
        public Builder withSingularStartHour(String singularStartHour) {
            this.singularStartHour = singularStartHour;
            return getBuilder();
        }

        /** The text to show if an event has started but not ended yet by hours **/
        public Builder withEndHours(String endHours) {
            this.endHours = endHours;
            return getBuilder();
        }

        /** The singular version of ends in hour **/
        public Builder withSingularEndHour(String singularEndHour) {
            this.singularEndHour = singularEndHour;
            return getBuilder();
        }

        /** The text to show for the minutes until an event starts */
        public Builder withStartMins(String startMins) {
            this.startMins = startMins;
            return getBuilder();
        }

        /** The text to show for the minutes until an event ends */
        public Builder withEndMins(String endMins) {
            this.endMins = endMins;
            return getBuilder();
        }

        /**
         * Creates {@link EventsDescription} from the specified values.
         *
         * @return {@link EventsDescription} with the specified values
         */
        @Override
        protected EventsDescription create() {
            return new EventsDescription(this);
        }

        /**
         * Checks if values set in {@link EventsDescription} are valid.
         * The live, just missed and ended texts must be set.
         *
         * @param object object to check
         * @throws ValidationException if the specified parameters are not set appropriately
         */
        @Override
        protected void validate(EventsDescription object) throws ValidationException {
            ValidationUtils.checkNotNull(object.liveText, "liveText");
            ValidationUtils.checkNotNull(object.justMissedText, "justMissedText");
            ValidationUtils.checkNotNull(object.endedText, "endedText");
        }

        @Override
        protected Builder getBuilder() {
            return this;
        }
    }

    public String getLiveText() {
        return liveText;
    }

    public String getJustMissedText() {
        return justMissedText;
    }

    public String getEndedText() {
        return endedText;
    }

    public String getStartsDays() {
        return startsDays;
    }

    public String getSingularStartDay() {
        return singularStartDay;
    }

    public String getEndsDays() {
        return endsDays;
    }

    public String getSingularEndDay() {
        return singularEndDay;
    }

    public String getStartHours() {
        return startHours;
    }

    public String getSingularStartHour() {
        return singularStartHour;
    }

    public String getEndHours() {
        return endHours;
    }

    public String getSingularEndHour() {
        return singularEndHour;
    }

    public String getStartMins() {
        return startMins;
    }

    public String getEndMins() {
        return endMins;
    }

    @Override
    public EventsDescription copy() {
        return new EventsDescription(this);
    }
}
