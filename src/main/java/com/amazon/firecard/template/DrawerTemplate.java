/*
 * Wraps a main template together with named pages of cells and some background settings. The
 * nested Builder collects these parts. The builder-based constructor and the copy constructor both
 * pass the main template and the page map through CopyUtils, and the page getters return CopyUtils
 * copies rather than the stored map. When no background path is set, the background path falls
 * back to the base template's value. In the builder, the scale type starts at
 * CENTER_CROP_IF_LARGE.
 */
package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.CopyUtils;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A wrapper Drawer template to add background and handle nested templates with multiple views.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public class DrawerTemplate extends BaseTemplate implements BackgroundOverlayModifier {

  private Template mainTemplate;
  private Map<String, List<Cell>> pages;
  private String backgroundImagePath;
  private ImageItem.ScaleType backgroundScaleType;
  private Integer backgroundOverlayAlpha;

  DrawerTemplate(Builder builder) {
    super(builder);
    this.mainTemplate = CopyUtils.copy(builder.mainTemplate);
    this.pages = CopyUtils.copyMapOfList(builder.pages);
    this.backgroundImagePath = builder.backgroundImagePath;
    this.backgroundOverlayAlpha = builder.backgroundOverlayAlpha;
    this.backgroundScaleType = builder.backgroundScaleType;
  }

  DrawerTemplate(DrawerTemplate template) {
    super(template);
    this.mainTemplate = CopyUtils.copy(template.mainTemplate);
    this.pages = CopyUtils.copyMapOfList(template.pages);
    this.backgroundImagePath = template.backgroundImagePath;
    this.backgroundOverlayAlpha = template.backgroundOverlayAlpha;
    this.backgroundScaleType = template.backgroundScaleType;
  }

  // Default constructor for deserialization
  private DrawerTemplate() {
    super();
  }

  public Template getMainTemplate() {
    return mainTemplate;
  }

  public List<Cell> getPage(String pageName) {
    // A page name that was never added gives a lookup result of null, which is passed unchanged to
    // CopyUtils.copyList.
    return CopyUtils.copyList(pages.get(pageName));
  }

  public Map<String, List<Cell>> getPages() {
    return CopyUtils.copyMapOfList(pages);
  }

  @Override
  public Template copy() {
    return new DrawerTemplate(this);
  }

  @Override
  public String getBackgroundImagePath() {
    // Because a null path falls back here, withBackgroundImagePath(null) lets the base template's
    // background show through rather than clearing it.
    return backgroundImagePath == null ? super.getBackgroundImagePath() : backgroundImagePath;
  }

  @Override
  public ImageItem.ScaleType getBackgroundScaleType() {
    return backgroundScaleType;
  }

  @Override
  public Integer getBackgroundOverlayAlpha() {
    return backgroundOverlayAlpha;
  }

  @Override
  public Integer getFallbackBackgroundOverlayAlpha() {
    return null;
  }

  @Override
  public List<? extends ImageItem> getImages() {
    // Reports no images, so the nested main template's images are not returned through this
    // method.
    return null;
  }

  @Override
  public int getItemCount() {
    return 1;
  }

  @Override
  public boolean removeItem(Item item) {
    return false;
  }

  /**
   * Builder for creation of immutable DrawerTemplate instances.
   *
   * @param <T> Instance of the template.
   * @param <B> Instance of the builder.
   */
  @JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
  public abstract static class Builder<T extends BaseTemplate, B extends BaseTemplate.Builder>
      extends BaseTemplate.Builder<T, B> {
    /**
     * Used both as the starting scale type and whenever withBackgroundScaleType receives null.
     */
    private static final ImageItem.ScaleType DEFAULT_BG_SCALE_TYPE = ImageItem.ScaleType.CENTER_CROP_IF_LARGE;
    private Template mainTemplate;
    private Map<String, List<? extends Cell>> pages;
    private String backgroundImagePath;
    private ImageItem.ScaleType backgroundScaleType = DEFAULT_BG_SCALE_TYPE;
    private Integer backgroundOverlayAlpha;

    public Builder(int templateId, Template mainTemplate) {
      super(templateId);
      this.mainTemplate = mainTemplate;
      // Starts empty so withPage can add entries. If a page name is added twice, only the last
      // list is kept.
      pages = new HashMap<>();
    }

    /**
     * Returns the raw Builder type rather than B, so calls chained after it lose the subclass
     * type.
     */
    public Builder withPage(String pageName, List<? extends Cell> cells) {
      pages.put(pageName, cells);
      return this;
    }

    public Builder withBackgroundImagePath(String imagePath) {
      // Passing no alpha clears any alpha set before. For example, withBackgroundImagePath("a",
      // 128) followed by withBackgroundImagePath("b") leaves the alpha null.
      return withBackgroundImagePath(imagePath, null);
    }

    public Builder withBackgroundImagePath(String imagePath, Integer overlayAlpha) {
      this.backgroundImagePath = imagePath;
      this.backgroundOverlayAlpha = overlayAlpha;
      return this;
    }

    public Builder withBackgroundScaleType(ImageItem.ScaleType scaleType) {
      this.backgroundScaleType = scaleType == null ? DEFAULT_BG_SCALE_TYPE : scaleType;
      return this;
    }
  }
}
