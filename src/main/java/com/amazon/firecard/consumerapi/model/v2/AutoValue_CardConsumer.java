/*
 * Gathers seven required context objects into one consumer value that cannot change: account, ads,
 * device, locale, parental control, recency and settings. The constructor is private, so only the
 * nested Builder creates instances. Each setter throws NullPointerException on null, and build
 * throws IllegalStateException naming every context left unset, so all seven fields are non-null
 * afterwards. equals, hashCode and toString hand off to each nested context's own methods. Two
 * consumers are therefore equal exactly when every pair of matching contexts is equal under that
 * context type's equals.
 */
package com.amazon.firecard.consumerapi.model.v2;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_CardConsumer extends CardConsumer {

  /**
   * Each field holds the context object passed to the Builder, kept by reference. None of them can
   * be null once the instance is built.
   */
  private final AccountContext accountContext;
  private final AdsContext adsContext;
  private final DeviceContext deviceContext;
  private final LocaleContext localeContext;
  private final ParentalControlContext parentalControlContext;
  private final RecencyContext recencyContext;
  private final SettingsContext settingsContext;

  private AutoValue_CardConsumer(
      AccountContext accountContext,
      AdsContext adsContext,
      DeviceContext deviceContext,
      LocaleContext localeContext,
      ParentalControlContext parentalControlContext,
      RecencyContext recencyContext,
      SettingsContext settingsContext) {
    this.accountContext = accountContext;
    this.adsContext = adsContext;
    this.deviceContext = deviceContext;
    this.localeContext = localeContext;
    this.parentalControlContext = parentalControlContext;
    this.recencyContext = recencyContext;
    this.settingsContext = settingsContext;
  }

  @JsonProperty("accountContext")
  @Override
  public AccountContext accountContext() {
    return accountContext;
  }

  @JsonProperty("adsContext")
  @Override
  public AdsContext adsContext() {
    return adsContext;
  }

  @JsonProperty("deviceContext")
  @Override
  public DeviceContext deviceContext() {
    return deviceContext;
  }

  @JsonProperty("localeContext")
  @Override
  public LocaleContext localeContext() {
    return localeContext;
  }

  @JsonProperty("parentalControlContext")
  @Override
  public ParentalControlContext parentalControlContext() {
    return parentalControlContext;
  }

  @JsonProperty("recencyContext")
  @Override
  public RecencyContext recencyContext() {
    return recencyContext;
  }

  @JsonProperty("settingsContext")
  @Override
  public SettingsContext settingsContext() {
    return settingsContext;
  }

  @Override
  public String toString() {
    // Each context is rendered through its own toString. The account part, for example, appears as
    // "accountContext=AccountContext{countryOfResidence=US, ...}".
    return "CardConsumer{"
        + "accountContext=" + accountContext + ", "
        + "adsContext=" + adsContext + ", "
        + "deviceContext=" + deviceContext + ", "
        + "localeContext=" + localeContext + ", "
        + "parentalControlContext=" + parentalControlContext + ", "
        + "recencyContext=" + recencyContext + ", "
        + "settingsContext=" + settingsContext
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Any CardConsumer can match, not only this class. The chained && stops at the first context
    // that differs, in the order listed.
    if (o instanceof CardConsumer) {
      CardConsumer that = (CardConsumer) o;
      return (this.accountContext.equals(that.accountContext()))
           && (this.adsContext.equals(that.adsContext()))
           && (this.deviceContext.equals(that.deviceContext()))
           && (this.localeContext.equals(that.localeContext()))
           && (this.parentalControlContext.equals(that.parentalControlContext()))
           && (this.recencyContext.equals(that.recencyContext()))
           && (this.settingsContext.equals(that.settingsContext()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Seven rounds of multiply by 1000003, then XOR with the next context's hash. Equal consumers
    // get equal hashes only as long as each context type's hashCode agrees with its equals.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= accountContext.hashCode();
    h$ *= 1000003;
    h$ ^= adsContext.hashCode();
    h$ *= 1000003;
    h$ ^= deviceContext.hashCode();
    h$ *= 1000003;
    h$ ^= localeContext.hashCode();
    h$ *= 1000003;
    h$ ^= parentalControlContext.hashCode();
    h$ *= 1000003;
    h$ ^= recencyContext.hashCode();
    h$ *= 1000003;
    h$ ^= settingsContext.hashCode();
    return h$;
  }

  /**
   * The Builder is mutable: calling a setter again overwrites the earlier value. build can be
   * called more than once, and each call creates a new instance from the values set at that
   * moment.
   */
  static final class Builder implements CardConsumer.Builder {
    private AccountContext accountContext;
    private AdsContext adsContext;
    private DeviceContext deviceContext;
    private LocaleContext localeContext;
    private ParentalControlContext parentalControlContext;
    private RecencyContext recencyContext;
    private SettingsContext settingsContext;
    Builder() {
    }
    @Override
    public CardConsumer.Builder accountContext(AccountContext accountContext) {
      // A null is refused as soon as it is passed, so a failed call leaves the earlier value in
      // place.
      if (accountContext == null) {
        throw new NullPointerException("Null accountContext");
      }
      this.accountContext = accountContext;
      return this;
    }
    @Override
    public CardConsumer.Builder adsContext(AdsContext adsContext) {
      if (adsContext == null) {
        throw new NullPointerException("Null adsContext");
      }
      this.adsContext = adsContext;
      return this;
    }
    @Override
    public CardConsumer.Builder deviceContext(DeviceContext deviceContext) {
      if (deviceContext == null) {
        throw new NullPointerException("Null deviceContext");
      }
      this.deviceContext = deviceContext;
      return this;
    }
    @Override
    public CardConsumer.Builder localeContext(LocaleContext localeContext) {
      if (localeContext == null) {
        throw new NullPointerException("Null localeContext");
      }
      this.localeContext = localeContext;
      return this;
    }
    @Override
    public CardConsumer.Builder parentalControlContext(ParentalControlContext parentalControlContext) {
      if (parentalControlContext == null) {
        throw new NullPointerException("Null parentalControlContext");
      }
      this.parentalControlContext = parentalControlContext;
      return this;
    }
    @Override
    public CardConsumer.Builder recencyContext(RecencyContext recencyContext) {
      if (recencyContext == null) {
        throw new NullPointerException("Null recencyContext");
      }
      this.recencyContext = recencyContext;
      return this;
    }
    @Override
    public CardConsumer.Builder settingsContext(SettingsContext settingsContext) {
      if (settingsContext == null) {
        throw new NullPointerException("Null settingsContext");
      }
      this.settingsContext = settingsContext;
      return this;
    }
    @Override
    public CardConsumer build() {
      // Each unset context name is appended with a leading space. For example, if only
      // accountContext and adsContext were set, the message is "Missing required properties:
      // deviceContext localeContext parentalControlContext recencyContext settingsContext".
      String missing = "";
      if (this.accountContext == null) {
        missing += " accountContext";
      }
      if (this.adsContext == null) {
        missing += " adsContext";
      }
      if (this.deviceContext == null) {
        missing += " deviceContext";
      }
      if (this.localeContext == null) {
        missing += " localeContext";
      }
      if (this.parentalControlContext == null) {
        missing += " parentalControlContext";
      }
      if (this.recencyContext == null) {
        missing += " recencyContext";
      }
      if (this.settingsContext == null) {
        missing += " settingsContext";
      }
      // The check runs before the constructor, so no partly filled CardConsumer is ever created.
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // The arguments follow the constructor's parameter order. Because all seven types differ,
      // putting two of them in the wrong order fails to compile instead of silently swapping
      // contexts.
      return new AutoValue_CardConsumer(
          this.accountContext,
          this.adsContext,
          this.deviceContext,
          this.localeContext,
          this.parentalControlContext,
          this.recencyContext,
          this.settingsContext);
    }
  }

}
