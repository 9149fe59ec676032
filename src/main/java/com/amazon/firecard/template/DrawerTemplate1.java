package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.CopyUtils;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * DrawerTemplate1 is used to present a drawer dialog that supports various UI components
 * like buttons, a rating component, an options menu and footer items.
 *
 * <p/>The drawer supports the following UI components.
 * <ul>
 *  <li>More options menu {@link OptionsMenu}</li>
 *  <li>Rating {@link RatingItem}</li>
 *  <li>Buttons {@link ButtonItem}</li>
 *  <li>Footer {@link TextItem}</li>
 * </ul>
 *
 * <p/>The below fields are required,
 * <ul>
 * <li>A {@link Description} item.</li>
 * <li>At least one and at most two {@link TextItem} footers.</li>
 * </ul>
 * <p/>The below fields are optional,
 * <ul>
 * <li>At most two {@link ButtonItem} objects.</li>
 * <li>A {@link RatingItem}.</li>
 * <li>An {@link OptionsMenu}.</li>
 * </ul>
 *
 */
@SuppressWarnings("unused")
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public class DrawerTemplate1 extends Template {

  private Description description;

  private List<TextItem> footers;

  private RatingItem ratingItem;

  private List<ButtonItem> buttons;

  private OptionsMenu optionsMenu;

  // Default constructor for deserialization.
  private DrawerTemplate1() {
    super();
  }

  private DrawerTemplate1(Builder builder) {
    super(builder);
    this.description = builder.description;
    this.footers = new ArrayList<>(builder.footers);
    this.ratingItem = builder.ratingItem;
    this.buttons = new ArrayList<>(builder.buttons);
    this.optionsMenu = builder.optionsMenu;
  }

  private DrawerTemplate1(DrawerTemplate1 template) {
    super(template);
    this.description = CopyUtils.copy(template.description);
    this.footers = CopyUtils.copyList(template.footers);
    this.ratingItem = CopyUtils.copy(template.ratingItem);
    this.buttons = CopyUtils.copyList(template.buttons);
    this.optionsMenu = CopyUtils.copy(template.optionsMenu);
  }

  @Override
  public boolean removeItem(Item item) {
    return false;
  }

  @Override
  public int getItemCount() {
    return 0;
  }

  /**
   * Get the {@link Description} associated with this template.
   *
   * @return The {@link Description} object.
   */
  public Description getDescription() {
    return description;
  }

  /**
   * Get the {@link TextItem} items.
   *
   * @return The list of {@link TextItem} items.
   */
  public List<TextItem> getFooters() {
    return footers;
  }

  /**
   * The rating section.
   *
   * @return The {@link RatingItem} object.
   */
  public RatingItem getRatingItem() {
    return ratingItem;
  }

  /**
   * The list of {@link ButtonItem} items.
   *
   * @return The list of {@link ButtonItem} items.
   */
  public List<ButtonItem> getButtonItems() {
    return buttons;
  }

  /**
   * The more options menu (Optional).
   *
   * @return The {@link OptionsMenu} items.
   */
  public OptionsMenu getOptionsMenu() {
    return optionsMenu;
  }

  @Override
  public DrawerTemplate1 copy() {
    return new DrawerTemplate1(this);
  }

  @Override
  public boolean equals(Object object) {
    if (this == object) {
      return true;
    }

    if (!(object instanceof DrawerTemplate1) || !super.equals(object)) {
      return false;
    }

    DrawerTemplate1 template = (DrawerTemplate1) object;

    return Objects.equals(this.description, template.description)
        && Objects.equals(this.ratingItem, template.ratingItem)
        && Objects.equals(this.footers, template.footers)
        && Objects.equals(this.buttons, template.buttons)
        && Objects.equals(this.optionsMenu, template.optionsMenu)
        && super.equals(template);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), this.description, this.ratingItem, this.footers, this.buttons,
        this.optionsMenu);
  }

  @Override
  public TextItem getFooter() {
    return footers.get(0);
  }

  @Override
  public List<? extends ImageItem> getImages() {
    return null;
  }

  @Override
  public int getTemplateId() {
    return 1001;
  }

  /**
   * Builder for creation of an immutable DrawerTemplate1 instance.
   */
  public static final class Builder extends Template.Builder<DrawerTemplate1, Builder> {

    private Description description;
    private List<TextItem> footers = new ArrayList<>();
    private RatingItem ratingItem;
    private List<ButtonItem> buttons = new ArrayList<>();
    private OptionsMenu optionsMenu;

    /**
     * Creates the builder with a {@link Description} and a single {@link TextItem} footer.
     */
    public Builder(Description description, TextItem footer) {
      this.description = description;
      this.footers.add(footer);
    }

    /**
     * Creates the builder with a {@link Description} and a list of {@link TextItem} footers.
     */
    public Builder(Description description, List<TextItem> footers) {
      this.description = description;
      this.footers = footers;
    }

    /**
     * Adds the rating item to the builder.
     */
    public Builder withRatingItem(RatingItem ratingItem) {
      this.ratingItem = ratingItem;
      return this;
    }

    /**
     * Adds the buttons to the builder.
     */
    public Builder withButtons(List<ButtonItem> buttonItems) {
      this.buttons.clear();
      this.buttons.addAll(buttonItems);
      return this;
    }

    /**
     * Adds a button item to the builder.
     */
    public Builder withButton(ButtonItem buttonItem) {
      this.buttons.add(buttonItem);
      return this;
    }

    /**
     * Adds an options menu to the builder.
     */
    public Builder withMoreOptions(OptionsMenu menu) {
      this.optionsMenu = menu;
      return this;
    }

    @Override
    protected DrawerTemplate1 create() {
      return new DrawerTemplate1(this);
    }

    @Override
    protected void validate(DrawerTemplate1 template) throws ValidationException {
      ValidationUtils.checkNotNull(template.description, "description");
      ValidationUtils.checkNotEmpty(template.footers, "footers");
      ValidationUtils.checkGreaterOrEqualComparedTo(Integer.compare(
          2, template.buttons.size()),
          "MAX_BUTTONS", "number of buttons");
      ValidationUtils.checkGreaterOrEqualComparedTo(Integer.compare(
          2, template.footers.size()),
          "MAX_FOOTER_ITEMS", "number of footers items");

      for (ButtonItem button : template.buttons) {
        ValidationUtils.checkNotNull(button, "button");
      }

      for (TextItem footer : template.footers) {
        ValidationUtils.checkNotNull(footer, "footer");
      }
    }

    @Override
    protected Builder getBuilder() {
      return this;
    }
  }
}
