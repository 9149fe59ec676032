package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.CopyUtils;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.List;
import java.util.Objects;

/**
 * Builder template G.
 *
 * <p>Example usage:
 * <pre>
 * <code>
 * TemplateG template = new TemplateG.Builder()
 *                 .withText("TemplateG Text")
 *                 .withFooter(new NavigationFooterItem())
 *                 .build()
 * </code>
 *
 * @see Template
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public final class TemplateG extends Template {

  /**
   * Returned by getTemplateId. Jackson writes the class name into the JSON, so renaming or moving
   * this class breaks reading saved data.
   */
  public static final int TEMPLATE_ID = -7;

  private String text;
  private TextItem footer;

  private TemplateG() {
  }

  /**
   * Class to build a TemplateG object.
   *
   * @see Template.Builder
   */
  public static final class Builder extends Template.Builder<TemplateG, TemplateG.Builder> {
    private String text;
    private TextItem footer;

    /**
     * @param text Text on the Template. Passing null will remove the text.
     * @return the builder for chaining
     */
    public Builder withText(String text) {
      this.text = text;
      return this;
    }

    /**
     * @param footer Footer for Template.
     * @return the builder for chaining
     */
    public Builder withFooter(TextItem footer) {
      this.footer = footer;
      return this;
    }

    @Override
    protected TemplateG create() {
      return new TemplateG(this);
    }

    @Override
    protected void validate(TemplateG template) throws ValidationException {
      // These checks read the builder's fields, not the template's. The constructor copies them
      // unchanged, so both hold the same values. Text must be non-empty and a footer is required.
      ValidationUtils.checkNotEmpty(text, "text");
      ValidationUtils.checkNotNull(footer, "footer");
    }

    @Override
    protected Builder getBuilder() {
      return this;
    }
  }

  private TemplateG(Builder builder) {
    super(builder);
    text = builder.text;
    footer = builder.footer;
  }

  private TemplateG(TemplateG template) {
    super(template);
    // The String text is shared as is, and the footer goes through CopyUtils.
    text = template.text;
    footer = CopyUtils.copy(template.footer);
  }

  @Override
  public TemplateG copy() {
    return new TemplateG(this);
  }

  @Override
  public int getItemCount() {
    // This layout is text only, with no items and no image list. removeItem always returns false.
    return 0;
  }

  @Override
  public int getTemplateId() {
    return TEMPLATE_ID;
  }

  @Override
  public List<? extends ImageItem> getImages() {
    return null;
  }

  public String getText() {
    return text;
  }

  /**
   * Get footer for this Template.
   *
   * @return Footer, if any, for Template.
   */
  @Override
  public TextItem getFooter() {
    return footer;
  }

  @Override
  public boolean removeItem(Item item) {
    return false;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }

    if (!(o instanceof TemplateG) || !super.equals(o)) {
      return false;
    }

    TemplateG other = (TemplateG) o;
    return
        Objects.equals(text, other.text)
            && Objects.equals(footer, other.footer);
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();

    // This uses the same two fields as equals, so equal templates hash alike.
    result = 31 * result + (text != null ? text.hashCode() : 0);
    result = 31 * result + (footer != null ? footer.hashCode() : 0);

    return result;
  }
}
