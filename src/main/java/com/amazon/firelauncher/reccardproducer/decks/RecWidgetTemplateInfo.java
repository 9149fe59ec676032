/*
 * Read-only description of one recommendation widget for a card template. It gives the template
 * id, the recommendations to show, text, textual-image and image editorials, a notification
 * action, a footer text item, a ref tag and a target string.
 */
package com.amazon.firelauncher.reccardproducer.decks;

import com.amazon.firecard.action.Action;
import com.amazon.firecard.template.TextItem;
import com.amazon.firelauncher.reccardproducer.cards.reftags.RefTag;
import com.amazon.firelauncher.reccardproducer.decks.editorial.ImageEditorial;
import com.amazon.firelauncher.reccardproducer.decks.editorial.TextEditorial;
import com.amazon.firelauncher.reccardproducer.decks.editorial.TextualImageEditorial;
import com.amazon.kindle.p13n.model.Recommendation;

import java.util.List;

public interface RecWidgetTemplateInfo {

  int getTemplateId();

  List<Recommendation> getRecommendations();

  TextEditorial getTextEditorial();

  TextualImageEditorial getTextualImageEditorial();

  ImageEditorial getImageEditorial();

  Action getNotificationAction();

  TextItem getFooter();

  RefTag getRefTag();

  String getTarget();
}
