/*
 * Renders a carousel of event cards whose status text depends on the current time compared with
 * each event's start and end. The builder gets the base carousel adapter from CarouselViewBuilder
 * and wraps it in EventsItemAdapter. That adapter checks that the template is an
 * EventsDescriptiveHeaderFooterTemplate before each bind or id lookup. Binding fills an
 * EventsItemViewHolder from the item's main and logo parts, then setEventStatus picks the
 * upcoming, live or ended state and returns its time text. That same text goes into the card
 * root's content description, so what is shown and what is announced stay in step.
 */
package com.amazon.firecard.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.template.EventsDescription;
import com.amazon.firecard.template.EventsDescriptiveHeaderFooterTemplate;
import com.amazon.firecard.template.EventsDescriptiveImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.actions.ActionExecutor;
import com.amazon.firecard.view.carousel.CarouselViewBuilder;
import com.amazon.firecard.view.download.DownloadDataProvider;
import com.amazon.firecard.view.images.ImageLoader;
import com.amazon.firecard.view.images.ItemSizes;
import com.amazon.firecard.view.images.extractor.ImageDimensions;
import com.amazon.firecard.view.metrics.ReportableSnapshot;
import com.amazon.firecard.view.utils.CarouselProperties;
import com.amazon.firecard.view.utils.ViewHelper;
import com.amazon.firecard.view.utils.ViewUtils;
import com.amazon.firecard.view.widget.CarouselRecyclerView;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * ViewBuilder class for building views for Carousel Events Events Item Template Layout.
 *
 */
public class Template147ViewBuilder extends CarouselViewBuilder<CarouselRecyclerView> {

    /**
     * Passes the outer layout, the per-card layout and the TEMPLATE_147 carousel properties to the
     * base builder.
     */
    public Template147ViewBuilder(ViewGroup parent, boolean isAccessibilityEnabled) {
        super(parent, R.layout.template_147, R.layout.carousel_events_item_view,
                CarouselProperties.TEMPLATE_147, isAccessibilityEnabled);
    }

    @Override
    protected CarouselViewBuilder.AdapterWrapper createAdapter(Context context, Template template,
                                                               ActionExecutor actionExecutor,
                                                               ImageLoader imageLoader,
                                                               DownloadDataProvider downloadDataProvider,
                                                               ActivityBadgeCountProvider badgeCountProvider,
                                                               String pfm,
                                                               String placeholderId,
                                                               ImageDimensions imageDimensions,
                                                               int itemLayoutId,
                                                               ViewHelper helper,
                                                               ReportableSnapshot snapshot) {
        // The base adapter is built first and handed to EventsItemAdapter as its base. The action
        // executor, image loader, badge provider, image dimensions and snapshot reach only this
        // base adapter. The wrapper receives only the context, template, download provider, pfm,
        // placeholder id, item layout id and helper.
        final AdapterWrapper adapter = super.createAdapter(context, template, actionExecutor, imageLoader,
                downloadDataProvider, badgeCountProvider, pfm, placeholderId, imageDimensions, itemLayoutId,
                helper, snapshot);
        return new EventsItemAdapter(context, adapter, template, downloadDataProvider, pfm, placeholderId,
                itemLayoutId, helper);
    }

    /**
     * Adapter for Template 147
     */
    public static class EventsItemAdapter extends BaseAdapterWrapper {

        /**
         * Arguments kept for binding. The template is read on every count, bind and id call and is
         * never replaced.
         */
        private final Context context;
        private final Template template;
        private final DownloadDataProvider downloadDataProvider;
        private final String pfm;
        private final String placeholderId;
        private final int itemLayoutId;
        private final ViewHelper helper;

        /**
         * Package-private, so wrappers are made through createAdapter; base becomes the delegate
         * held by BaseAdapterWrapper.
         */
        EventsItemAdapter(Context context,
                          AdapterWrapper base,
                          Template template,
                          DownloadDataProvider downloadDataProvider,
                          String pfm,
                          String placeholderId,
                          int itemLayoutId,
                          ViewHelper helper) {
            super(base);
            this.context = context;
            this.template = template;
            this.downloadDataProvider = downloadDataProvider;
            this.pfm = pfm;
            this.placeholderId = placeholderId;
            this.itemLayoutId = itemLayoutId;
            this.helper = helper;
        }

        /**
         * Getter for validated EventsDescriptiveImageItem to be displayed in item view
         */
        EventsDescriptiveImageItem getValidatedEventsDescriptiveImageItem(int position) {
            // Each guard reports through RuntimeUtils.warnOrDie and returns null, so every caller
            // must handle null. The guards catch a null template, a template of another type, a
            // template without an EventsDescription, and a position outside the item list.
            // Requiring the EventsDescription here lets onBindViewHolder cast the template and
            // pass its description to setEventStatus without checking again.
            if (template == null) {
                RuntimeUtils.warnOrDie(TAG, "Null template, cannot bind view.");
                return null;
            } else if (!(template instanceof EventsDescriptiveHeaderFooterTemplate)) {
                RuntimeUtils.warnOrDie(TAG, "Events carousel view builder got invalid template: "
                        + template.getClass().getSimpleName());
                return null;
            } else if (((EventsDescriptiveHeaderFooterTemplate) template).getEventsDescription() == null) {
                RuntimeUtils.warnOrDie(TAG, "Events Description missing in Template: "
                        + template.getClass().getSimpleName());
                return null;
            } else {
                List<EventsDescriptiveImageItem> items =
                        ((EventsDescriptiveHeaderFooterTemplate) template).getItems();
                // For a list of 4 items, position 4 or higher is rejected here, as are a null list
                // and an empty one.
                if (items == null || items.isEmpty()
                        || position >= items.size()) {
                    RuntimeUtils.warnOrDie(TAG, "Events descriptive template does not have items or index exceeds total image count");
                    return null;
                }
                return items.get(position);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // viewType is the layout resource id returned by getItemViewType, so it is inflated
            // directly; passing false leaves attaching to the RecyclerView.
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(viewType, viewGroup, false);
            return new EventsItemViewHolder(view);
        }

        @Override
        public int getItemCount() {
            // The count is read from the template itself, not from the validated item list; any
            // position past that list is caught by getValidatedEventsDescriptiveImageItem.
            return template.getItemCount();
        }

        @Override
        public int getItemViewType(int position) {
            // Every card uses the same layout, so one view type covers the whole carousel and
            // doubles as the layout id to inflate.
            return itemLayoutId;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position, int viewType) {
            // An item without a main or logo part is not bound and the method returns early, so a
            // recycled holder keeps the content it showed before.
            EventsDescriptiveImageItem eventsDescriptiveImageItem = getValidatedEventsDescriptiveImageItem(position);
            if (eventsDescriptiveImageItem == null || eventsDescriptiveImageItem.getMainItem() == null ||
                    eventsDescriptiveImageItem.getLogoItem() == null) {
                RuntimeUtils.warnOrDie(TAG, "Invalid EventsDescriptiveImageItem, cannot bind view.");
                return;
            }

            // The cast holds because onCreateViewHolder only ever creates EventsItemViewHolder.
            EventsItemViewHolder eventsItemViewHolder = (EventsItemViewHolder) viewHolder;

            // The cover uses the LARGE size, the download provider and no badge provider. The logo
            // below uses the LOGO size and only the placeholder id.
            helper.setUpThumbnailImage(eventsItemViewHolder.coverImage, eventsDescriptiveImageItem.getMainItem(),
                    ItemSizes.SizeType.LARGE, downloadDataProvider, null, pfm, placeholderId);
            ViewUtils.removeChildImageFocus(eventsItemViewHolder.coverImage);
            // The main item's primary, secondary and tertiary texts fill the title, description
            // and event type; the logo item's primary text becomes the app name.
            helper.setText(eventsItemViewHolder.eventTitle, eventsDescriptiveImageItem.getMainItem().getPrimaryText());
            helper.setText(eventsItemViewHolder.eventDescription,
                    eventsDescriptiveImageItem.getMainItem().getSecondaryText());
            helper.setText(eventsItemViewHolder.eventType, eventsDescriptiveImageItem.getMainItem().getTertiaryText());
            helper.setUpThumbnailImage(eventsItemViewHolder.appLogo, eventsDescriptiveImageItem.getLogoItem(),
                    ItemSizes.SizeType.LOGO, placeholderId);
            helper.setText(eventsItemViewHolder.appName, eventsDescriptiveImageItem.getLogoItem().getPrimaryText());
            ViewUtils.removeChildViewFocus(eventsItemViewHolder.appLogo);

            // Set Events item status
            String eventStatus = setEventStatus(eventsItemViewHolder, eventsDescriptiveImageItem,
                    ((EventsDescriptiveHeaderFooterTemplate) template).getEventsDescription());

            // A click anywhere on the card root runs the item's primary action.
            helper.setUpClickAction(eventsItemViewHolder.itemRoot, eventsDescriptiveImageItem,
                    eventsDescriptiveImageItem.getPrimaryAction());
            // ContentDescription for itemRoot view
            String contentDesc = context.getString(
                    R.string.events_card_item_content_description,
                    eventsDescriptiveImageItem.getMainItem().getTertiaryText(),
                    eventStatus,
                    eventsDescriptiveImageItem.getMainItem().getPrimaryText(),
                    eventsDescriptiveImageItem.getMainItem().getSecondaryText()
            );
            // The description's arguments are the event type, the status time text from
            // setEventStatus, the title, then the description.
            eventsItemViewHolder.itemRoot.setContentDescription(contentDesc);

        }

        /**
         * Method to set event status in item view
         *
         * @param eventsItemViewHolder:        eventsItemViewHolder to be populated
         * @param eventsDescriptiveImageItem:  eventsDescriptiveImageItem under consideration
         * @param eventsDescription:           EventsDescription object which captures information to be displayed as
         *                                     events status
         * @return the event time text that was set, also used for the content description of the root view
         */
        String setEventStatus(EventsItemViewHolder eventsItemViewHolder,
                              EventsDescriptiveImageItem eventsDescriptiveImageItem,
                              EventsDescription eventsDescription) {

            // The ended, live and just-missed strings come straight from the template's
            // EventsDescription. The start and end strings are set by exactly one branch below.
            String eventsEndsString;
            String eventsStartsString;
            String eventsEndedString = eventsDescription.getEndedText();
            String eventsLiveString = eventsDescription.getLiveText();
            String eventsExpiredString = eventsDescription.getJustMissedText();

            // One clock reading drives both the state choice and the countdown, so the two agree.
            // Example: start 10:00, end 12:00 and now 11:00 select the live branch, with the end
            // text computed from 1 hour left.
            long currentTimestamp = System.currentTimeMillis();
            // The bounds are inclusive: at exactly the start time the event still counts as
            // upcoming, and at exactly the end time it is still live.
            if (currentTimestamp <= eventsDescriptiveImageItem.getStartTime()) {
                // Event starts yet, show days/ hr/ min before starting
                helper.setViewsVisible(false, eventsItemViewHolder.badgeWrapper, eventsItemViewHolder.expiredText);
                eventsEndsString = null;   // to avoid showing both string together
                eventsStartsString = getStartTimeString(eventsDescription, eventsDescriptiveImageItem,
                        currentTimestamp);
            } else if (currentTimestamp <= eventsDescriptiveImageItem.getEndTime()) {
                // Event is live
                helper.setViewsVisible(false, eventsItemViewHolder.expiredText);
                helper.setViewsVisible(true, eventsItemViewHolder.badgeWrapper);
                helper.setViewsVisible(true, eventsItemViewHolder.liveBadge, eventsItemViewHolder.liveText);
                helper.setText(eventsItemViewHolder.liveText, eventsLiveString);
                eventsEndsString = getEndTimeString(eventsDescription, eventsDescriptiveImageItem,
                        currentTimestamp);
                eventsStartsString = null;   // to avoid showing both string together
            } else {
                // Event is ended. ---> If event is ended due to just missed----> display just missed text
                helper.setViewsVisible(false, eventsItemViewHolder.liveBadge, eventsItemViewHolder.liveText);
                helper.setText(eventsItemViewHolder.expiredText, eventsExpiredString);
                eventsEndsString = null;   // to avoid showing both string together
                eventsStartsString = null;
            }

            // Only the upcoming or live branch leaves a non-null duration string. A missing format
            // gives an empty string, not null, so it is kept, and the ended text appears only
            // after the end time.
            String timeString = eventsStartsString != null ? eventsStartsString :
                    (eventsEndsString != null ? eventsEndsString : eventsEndedString);
            helper.setText(eventsItemViewHolder.eventTime, timeString);
            // Returned so onBindViewHolder can put the same text into the card's content
            // description.
            return timeString;

        }

        /**
         * Picks the coarsest unit that is at least 1, using truncating TimeUnit conversions. At 2
         * days 5 hours ahead it gives 2 with the plural days format; at 30 hours, 1 with the
         * singular day format. At 90 minutes it gives 0 days, then 1 hour with the singular hour
         * format; at 45 minutes, 45 with the minutes format.
         */
        private String getStartTimeString(EventsDescription eventsDescription,
                                          EventsDescriptiveImageItem eventsDescriptiveImageItem,
                                          long currentTimestamp) {
            String startTimeString;
            long time;
            time = TimeUnit.MILLISECONDS.toDays(eventsDescriptiveImageItem.getStartTime()
                    - currentTimestamp);
            time = Math.round(time);
            if (time >= 2) {
                startTimeString = getFormattedDurationText(eventsDescription.getStartsDays(), time);
            } else {
                if (time == 1) {
                    startTimeString = getFormattedDurationText(
                            eventsDescription.getSingularStartDay(), time);
                } else {
                    time = TimeUnit.MILLISECONDS.toHours(
                            eventsDescriptiveImageItem.getStartTime() - currentTimestamp);
                    time = Math.round(time);
                    if (time >= 2) {
                        startTimeString = getFormattedDurationText(eventsDescription.getStartHours(), time);
                    } else if (time == 1) {
                        startTimeString = getFormattedDurationText(
                                eventsDescription.getSingularStartHour(), time);
                    } else {
                        // Below one hour it falls through to minutes, which have no singular
                        // format, so 59 seconds ahead shows 0 with the minutes format.
                        time = (int) TimeUnit.MILLISECONDS.toMinutes(
                                eventsDescriptiveImageItem.getStartTime() - currentTimestamp);
                        startTimeString = getFormattedDurationText(eventsDescription.getStartMins(), time);
                    }
                }
            }
            return startTimeString;
        }

        /**
         * Works like getStartTimeString but counts down to the end time with the ends formats. At
         * 26 hours left it gives 1 day and the singular end-day format; at 3 hours, 0 days and
         * then 3 with the plural hours format.
         */
        private String getEndTimeString(EventsDescription eventsDescription,
                                        EventsDescriptiveImageItem eventsDescriptiveImageItem,
                                        long currentTimestamp) {
            String endTimeString;
            long time;
            time = TimeUnit.MILLISECONDS.toDays(eventsDescriptiveImageItem.getEndTime()
                    - currentTimestamp);
            time = Math.round(time);
            if (time >= 2) {
                endTimeString = getFormattedDurationText(eventsDescription.getEndsDays(), time);
            } else {
                if (time == 1) {
                    endTimeString = getFormattedDurationText(eventsDescription.getSingularEndDay(), time);
                } else {
                    time = TimeUnit.MILLISECONDS.toHours(
                            eventsDescriptiveImageItem.getEndTime() - currentTimestamp);
                    time = Math.round(time);
                    if (time >= 2) {
                        endTimeString = getFormattedDurationText(
                                eventsDescription.getEndHours(), time);
                    } else {
                        if (time == 1) {
                            endTimeString = getFormattedDurationText(
                                    eventsDescription.getSingularEndHour(), time);
                        } else {
                            // As with the start countdown, under one minute left shows 0 with the
                            // minutes format.
                            time = (int) TimeUnit.MILLISECONDS.toMinutes(
                                    eventsDescriptiveImageItem.getEndTime() - currentTimestamp);
                            endTimeString = getFormattedDurationText(
                                    eventsDescription.getEndMins(), time);
                        }
                    }
                }
            }
            return endTimeString;
        }

        /**
         * Utility method to format the textMessage using formatString
         *
         * @param formatString:   String template to be used for formatting the string
         * @param time:   long to fill Time duration, format placeholders
         * @return: formatted TextMessage
         */
        private String getFormattedDurationText(String formatString,
                                                long time) {
            // A template without the needed format string gets an empty string instead of a
            // failure. The skip is logged only when debug logging is enabled.
            if (formatString == null) {
                if (FireLog.isLoggable(TAG, FireLog.DEBUG)) {
                    FireLog.d(TAG, "Provided Text Format is null, hence skipping the formatting");
                }
                return "";
            }
            // Formats with the default locale and the time as its only argument, so each format
            // should hold one placeholder that accepts a long, such as %d.
            return String.format(formatString, time);
        }

        /**
         * The id is the validated item's hashCode; when validation fails, the position itself is
         * used as the id.
         */
        @Override
        public long getItemId(int position) {
            EventsDescriptiveImageItem eventsDescriptiveImageItem = getValidatedEventsDescriptiveImageItem(position);
            if (eventsDescriptiveImageItem == null) {
                RuntimeUtils.warnOrDie(TAG, "EventsDescriptiveImageItem is null");
                return position;
            }
            return eventsDescriptiveImageItem.hashCode();
        }
    }

    /**
     * View holder for Template 147
     */
    public static class EventsItemViewHolder extends ViewHolder {

        /**
         * Child views are looked up once per holder, so binding does not repeat findViewById. The
         * app logo is found by the generic icon id, not an events_ id.
         */
        final RelativeLayout itemRoot;
        final CoverHolderFrame coverImage;
        final LinearLayout badgeWrapper;
        final ImageView liveBadge;
        final TextView liveText;
        final TextView expiredText;
        final TextView eventTitle;
        final TextView eventDescription;
        final TextView eventType;
        final TextView eventTime;
        final ImageView appLogo;
        final TextView appName;

        EventsItemViewHolder(View root) {
            super(root);
            itemRoot = root.findViewById(R.id.events_item);
            coverImage = root.findViewById(R.id.events_item_cover_image);
            badgeWrapper = root.findViewById(R.id.event_item_badge_wrapper);
            liveBadge = root.findViewById(R.id.event_item_live_badge);
            liveText = root.findViewById(R.id.events_item_live_text);
            expiredText = root.findViewById(R.id.events_item_expired_text);
            eventTitle = root.findViewById(R.id.events_item_title);
            eventDescription = root.findViewById(R.id.events_item_description);
            eventType = root.findViewById(R.id.events_item_event_type);
            eventTime = root.findViewById(R.id.events_item_event_time);
            appLogo = root.findViewById(R.id.icon);
            appName = root.findViewById(R.id.events_item_app_title);
        }
    }

    /**
     * Shared by all warnOrDie reports and debug logs in this builder and its adapter.
     */
    private static final String TAG = FireLog.getTag(Template147ViewBuilder.class);
}
