/*
 * Holds the values of a register-context request as an immutable object: three required context
 * objects, a required push id, and two optional values. Instances come only from the nested
 * Builder, because the constructor is private. The Builder's setters reject null for the four
 * required values at call time, and build() checks them again before calling the constructor.
 * Because required fields are then never null, equals and hashCode use them directly, while the
 * two optional fields get explicit null handling. Each accessor carries a JsonProperty name, so
 * Jackson reads and writes the same keys.
 */
package com.amazon.firecard.consumerapi.model.v1;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

import javax.annotation.Nullable;

/**
 * Final concrete subclass of RegisterContextInput; all fields are final and set once in the
 * constructor.
 */
final class AutoValue_RegisterContextInput extends RegisterContextInput {
  /**
   * Stores the arguments without any checks; the non-null guarantee for required values comes from
   * Builder.build(), the only caller.
   */
  private AutoValue_RegisterContextInput(
      AccountLocationContext accountLocationContext,
      LocaleContext localeContext,
      DeviceContext deviceContext,
      @Nullable AlexaContext alexaContext,
      @Nullable List<ConsumerContext> additionalConsumerContexts,
      String mobilePushId
  ) {
    this.accountLocationContext = accountLocationContext;
    this.localeContext = localeContext;
    this.deviceContext = deviceContext;
    this.alexaContext = alexaContext;
    this.additionalConsumerContexts = additionalConsumerContexts;
    this.mobilePushId = mobilePushId;
  }
  private final AccountLocationContext accountLocationContext;
  private final LocaleContext localeContext;
  private final DeviceContext deviceContext;
  @Nullable
  private final AlexaContext alexaContext;
  /**
   * Held as the same list object passed to the builder, not a copy, so later changes to that list
   * show up in the accessor, equals and hashCode.
   */
  @Nullable
  private final List<ConsumerContext> additionalConsumerContexts;
  private final String mobilePushId;
  @Override
  @JsonProperty("accountLocationContext")
  public AccountLocationContext accountLocationContext() {
    return accountLocationContext;
  }
  @Override
  @JsonProperty("localeContext")
  public LocaleContext localeContext() {
    return localeContext;
  }
  @Override
  @JsonProperty("deviceContext")
  public DeviceContext deviceContext() {
    return deviceContext;
  }
  @Override
  @JsonProperty("alexaContext")
  @Nullable
  public AlexaContext alexaContext() {
    return alexaContext;
  }
  @Override
  @JsonProperty("additionalConsumerContexts")
  @Nullable
  public List<ConsumerContext> additionalConsumerContexts() {
    return additionalConsumerContexts;
  }
  @Override
  @JsonProperty("mobilePushId")
  public String mobilePushId() {
    return mobilePushId;
  }
  /**
   * Prints every field in declaration order; an unset optional field prints as the text null.
   */
  @Override
  public String toString() {
    return "RegisterContextInput{"
        + "accountLocationContext=" + accountLocationContext + ", "
        + "localeContext=" + localeContext + ", "
        + "deviceContext=" + deviceContext + ", "
        + "alexaContext=" + alexaContext + ", "
        + "additionalConsumerContexts=" + additionalConsumerContexts + ", "
        + "mobilePushId=" + mobilePushId
        + "}";
  }
  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof RegisterContextInput) {
      RegisterContextInput that = (RegisterContextInput) o;
      // Accepts any RegisterContextInput, not just this class, and reads the other side through
      // its accessors. Required fields are compared directly; an optional field matches only when
      // both are null or both are equal.
      return (this.accountLocationContext.equals(that.accountLocationContext()))
           && (this.localeContext.equals(that.localeContext()))
           && (this.deviceContext.equals(that.deviceContext()))
           && ((this.alexaContext == null) ? (that.alexaContext() == null) : this.alexaContext.equals(that.alexaContext()))
           && ((this.additionalConsumerContexts == null) ? (that.additionalConsumerContexts() == null) : this.additionalConsumerContexts.equals(that.additionalConsumerContexts()))
           && (this.mobilePushId.equals(that.mobilePushId()));
    }
    return false;
  }
  @Override
  public int hashCode() {
    // Before each field, multiplies the running value by 1000003, then XORs in that field's hash,
    // with a null optional field adding 0; int overflow wraps silently. Fields are mixed in
    // declaration order, so moving a step changes every hash value, though equal objects still
    // hash alike.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= this.accountLocationContext.hashCode();
    h$ *= 1000003;
    h$ ^= this.localeContext.hashCode();
    h$ *= 1000003;
    h$ ^= this.deviceContext.hashCode();
    h$ *= 1000003;
    h$ ^= (this.alexaContext == null) ? 0 : this.alexaContext.hashCode();
    h$ *= 1000003;
    h$ ^= (this.additionalConsumerContexts == null) ? 0 : this.additionalConsumerContexts.hashCode();
    h$ *= 1000003;
    h$ ^= this.mobilePushId.hashCode();
    return h$;
  }

  /**
   * Mutable holder for values set one at a time. Calling a setter again replaces the earlier
   * value, and each build() makes a new instance from whatever is set at that moment.
   */
  static final class Builder implements RegisterContextInput.Builder {
    private AccountLocationContext accountLocationContext;
    private LocaleContext localeContext;
    private DeviceContext deviceContext;
    private AlexaContext alexaContext;
    private List<ConsumerContext> additionalConsumerContexts;
    private String mobilePushId;

    Builder() {
    }
    @Override
    public RegisterContextInput.Builder accountLocationContext(AccountLocationContext accountLocationContext) {
      // Fails here, so a null is reported at the setter call rather than later as a missing
      // property in build().
      if (accountLocationContext == null) {
        throw new NullPointerException("Null accountLocationContext");
      }
      this.accountLocationContext = accountLocationContext;
      return this;
    }
    @Override
    public RegisterContextInput.Builder localeContext(LocaleContext localeContext) {
      if (localeContext == null) {
        throw new NullPointerException("Null localeContext");
      }
      this.localeContext = localeContext;
      return this;
    }
    @Override
    public RegisterContextInput.Builder deviceContext(DeviceContext deviceContext) {
      if (deviceContext == null) {
        throw new NullPointerException("Null deviceContext");
      }
      this.deviceContext = deviceContext;
      return this;
    }
    @Override
    public RegisterContextInput.Builder alexaContext(@Nullable AlexaContext alexaContext) {
      // Optional, so null is accepted, and passing null clears a value set earlier.
      this.alexaContext = alexaContext;
      return this;
    }
    @Override
    public RegisterContextInput.Builder additionalConsumerContexts(@Nullable List<ConsumerContext> additionalConsumerContexts) {
      this.additionalConsumerContexts = additionalConsumerContexts;
      return this;
    }
    @Override
    public RegisterContextInput.Builder mobilePushId(String mobilePushId) {
      if (mobilePushId == null) {
        throw new NullPointerException("Null mobilePushId");
      }
      this.mobilePushId = mobilePushId;
      return this;
    }
    @Override
    public RegisterContextInput build() {
      // Gathers every unset required name so that one exception lists them all. For example, with
      // localeContext and mobilePushId never set, the message is "Missing required properties:
      // localeContext mobilePushId".
      if (this.accountLocationContext == null
          || this.localeContext == null
          || this.deviceContext == null
          || this.mobilePushId == null) {
        StringBuilder missing = new StringBuilder();
        if (this.accountLocationContext == null) {
          missing.append(" accountLocationContext");
        }
        if (this.localeContext == null) {
          missing.append(" localeContext");
        }
        if (this.deviceContext == null) {
          missing.append(" deviceContext");
        }
        if (this.mobilePushId == null) {
          missing.append(" mobilePushId");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_RegisterContextInput(
          this.accountLocationContext,
          this.localeContext,
          this.deviceContext,
          this.alexaContext,
          this.additionalConsumerContexts,
          this.mobilePushId);
    }
  }

}
