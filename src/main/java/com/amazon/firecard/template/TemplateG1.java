package com.amazon.firecard.template;

import com.amazon.firecard.template.utils.CopyUtils;
import com.amazon.firecard.template.utils.ValidationException;
import com.amazon.firecard.template.utils.ValidationUtils;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.List;
import java.util.Objects;

/**
 * Builder template G1.
 *
 * <p>Example usage:
 * <pre>
 * <code>
 * TemplateG1 template = new TemplateG1.Builder()
 *                 .withText("TemplateG1 Text")
 *                 .withFooter(new NavigationFooterItem())
 *                 .build()
 * </code>
 *
 * @see Template
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CLASS)
public final class TemplateG1 extends Template {

  /**
   * Returned by getTemplateId. Jackson stores the class name in the JSON, so renaming or moving
   * this class breaks reading saved data.
   */
  public static final int TEMPLATE_ID = -701;

  private String text;
  private TextItem footer;

  private TemplateG1() {
  }

  /**
   * Class to build a TemplateG1 object.
   *
   * @see Template.Builder
   */
  public static final class Builder extends Template.Builder<TemplateG1, TemplateG1.Builder> {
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
    protected TemplateG1 create() {
      return new TemplateG1(this);
    }

    @Override
    protected void validate(TemplateG1 template) throws ValidationException {
      // Only text is required, and it must be non-empty. Unlike TemplateG, the footer may stay
      // null. The check reads the builder's field, which the constructor copies unchanged.
      ValidationUtils.checkNotEmpty(text, "text");
    }

    @Override
    protected Builder getBuilder() {
      return this;
    }
  }

  private TemplateG1(Builder builder) {
    super(builder);
    text = builder.text;
    footer = builder.footer;
  }

  private TemplateG1(TemplateG1 template) {
    super(template);
    text = template.text;
    // The String text is shared as is, and the footer goes through CopyUtils.
    footer = CopyUtils.copy(template.footer);
  }

  @Override
  public TemplateG1 copy() {
    return new TemplateG1(this);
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

    if (!(o instanceof TemplateG1) || !super.equals(o)) {
      return false;
    }

    TemplateG1 other = (TemplateG1) o;
    return
        Objects.equals(text, other.text)
            && Objects.equals(footer, other.footer);
  }

  @Override
  public int hashCode() {
    int result = super.hashCode();

    // This hashes the same two fields that equals compares, so equal templates hash alike.
    result = 31 * result + (text != null ? text.hashCode() : 0);
    result = 31 * result + (footer != null ? footer.hashCode() : 0);

    return result;
  }
}
