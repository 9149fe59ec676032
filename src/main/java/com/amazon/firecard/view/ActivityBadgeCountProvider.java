package com.amazon.firecard.view;

import com.amazon.firecard.template.ActivityCountBadge;

/**
 * An interface that allows plugging in a custom solution for the provider of the current
 * badge number for a given Activity.
 */
public interface ActivityBadgeCountProvider {

  /**
   * Provide the Badge Count number for an {@link ActivityCountBadge} object.
   *
   * @param badge The badge object which has the information related to the activity id or profile id
   * @return the current badge count number
   */
  Integer getCountBadgeForActivity(ActivityCountBadge badge);

}
