/*
 * Adds a branding logo to the cards of an image carousel by wrapping another adapter. Binding
 * first lets the wrapped adapter fill the card, then clears the holder's logo view and, when the
 * item is a BrandedImageItem, shows the drawable mapped from its first branding value. Every
 * position uses the single layout id given at construction, which also serves as the view type.
 */
package com.amazon.firecard.view.carousel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.amazon.firecard.template.BrandedImageItem;
import com.amazon.firecard.template.BrandedImageItem.Branding;
import com.amazon.firecard.template.ImageItem;
import com.amazon.firecard.template.Template;
import com.amazon.firecard.utility.FireLog;
import com.amazon.firecard.utility.RuntimeUtils;
import com.amazon.firecard.view.R;
import com.amazon.firecard.view.carousel.CarouselViewBuilder.AdapterWrapper;
import com.amazon.firecard.view.carousel.CarouselViewBuilder.BaseAdapterWrapper;
import com.amazon.firecard.view.carousel.CarouselViewBuilder.ViewHolder;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * {@link AdapterWrapper} for a branded images carousel that extends functionalities of
 * {@link CarouselViewBuilder.BaseAdapterWrapper} to bind branding information.
 */
public class BrandedItemCarouselAdapter extends BaseAdapterWrapper {
  private static final String TAG = FireLog.getTag(BrandedItemCarouselAdapter.class);

  private final Template template;
  private final int itemLayoutId;

  /**
   * Maps each supported branding to its logo drawable; brandings with no entry in the map show no
   * logo.
   */
  private static final Map<Branding, Integer> BRANDING_LOOKUP;

  static {
    // The map is sized to the enum's value count and wrapped as unmodifiable, so this shared
    // static map cannot change after the class loads.
    final Map<Branding, Integer> brandingLookup = new HashMap<>(Branding.values().length);
    brandingLookup.put(Branding.KINDLE_UNLIMITED, R.drawable.ic_logo_kindle_unlimited);
    brandingLookup.put(Branding.PRIME_READING, R.drawable.ic_prime_checkmark);
    BRANDING_LOOKUP = Collections.unmodifiableMap(brandingLookup);
  }

  /**
   * Creates a new {@link BrandedItemCarouselAdapter}.
   */
  public BrandedItemCarouselAdapter(final AdapterWrapper base, final Template template,
      int itemLayoutId) {
    super(base);
    this.template = template;
    this.itemLayoutId = itemLayoutId;
  }

  @Override
  public int getItemCount() {
    return template.getItemCount();
  }

  @Override
  public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    final Context context = parent.getContext();

    // Uses the shared utility to check that the requested view type is this adapter's layout id
    // before that layout is inflated.
    CarouselViewBuilder.AdapterWrapper.Utils.assertViewType(TAG, context, viewType, itemLayoutId);
    final View view = LayoutInflater.from(context).inflate(itemLayoutId, parent, false);
    return new BrandedItemCarouselViewHolder(view);
  }

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, int payloadPosition) {
    // Calls the wrapped adapter so that it binds the shared card content before the logo is set.
    base.onBindViewHolder(holder, position, payloadPosition);

    // Guards the lookup in the image list, because getItemCount reads the template's item count
    // while the item itself comes from the template's images.
    if (position >= template.getImages().size()) {
      RuntimeUtils.warnOrDie(TAG, "Index exceeds total image count");
      return;
    }

    final BrandedItemCarouselViewHolder brandedHolder = (BrandedItemCarouselViewHolder) holder;
    final ImageItem item = (ImageItem) template.getImages().get(position);

    if (brandedHolder.branding != null) {
      // Cleared first because holders are reused; without this, a card whose item has no known
      // branding would keep the logo of an earlier item.
      brandedHolder.branding.setImageDrawable(null);

      if (item instanceof BrandedImageItem) {
        final BrandedImageItem brandedImageItem = (BrandedImageItem) item;
        final List<Branding> branding = brandedImageItem.getBranding();

        // Set the logo icon of the first branding, if present
        if (branding != null && !branding.isEmpty()) {
          final Integer resId = BRANDING_LOOKUP.get(branding.get(0));
          if (resId != null) {
            brandedHolder.branding.setImageResource(resId);
          }
        }
      }
    }
  }

  @Override
  public int getItemViewType(int position) {
    return itemLayoutId;
  }

  /**
   * Custom {@link ViewHolder} for branded image carousel.
   */
  public static class BrandedItemCarouselViewHolder extends ViewHolder {
    /** The {@link Branding} icon associated with this item. */
    private final ImageView branding;

    /**
     * Creates a {@link BrandedItemCarouselViewHolder} from the given view.
     */
    public BrandedItemCarouselViewHolder(final View itemView) {
      super(itemView);
      // findViewById returns null when the layout has no branding_image view, and binding then
      // skips the logo.
      branding = itemView.findViewById(R.id.branding_image);
    }
  }
}
