/*
 * Immutable request for a test operation with four required strings (operation, customerId,
 * deviceType, deviceId) and four optional inputs: register context, update context, get cards and
 * send events. The nested Builder is the only way to construct it. Its setters for the required
 * strings throw on null, and build() throws if any of them is still unset, so the constructor
 * always gets non-null values for them. Nothing requires exactly one optional input: any mix,
 * including none, builds. Accessors carry Jackson property names, and equals and hashCode cover
 * all eight fields.
 */
package com.amazon.firecard.consumerapi.model.v1;

import com.fasterxml.jackson.annotation.JsonProperty;

import javax.annotation.Nullable;

final class AutoValue_PerformTestOperationInput extends PerformTestOperationInput {

  private final String operation;

  private final String customerId;

  private final String deviceType;

  private final String deviceId;

  /**
   * The optional inputs may be null; equals treats null as matching only null, and hashCode counts
   * it as 0.
   */
  @Nullable
  private final RegisterContextInput registerContextInput;

  @Nullable
  private final UpdateContextInput updateContextInput;

  @Nullable
  private final PerformTestOperationInput.GetCardsParams getCardsInput;

  @Nullable
  private final SendEventsInput sendEventsInput;

  /**
   * Stores every argument as given, with no copying or checks; validation happens only in
   * Builder.build().
   */
  private AutoValue_PerformTestOperationInput(
      String operation,
      String customerId,
      String deviceType,
      String deviceId,
      @Nullable RegisterContextInput registerContextInput,
      @Nullable UpdateContextInput updateContextInput,
      @Nullable PerformTestOperationInput.GetCardsParams getCardsInput,
      @Nullable SendEventsInput sendEventsInput) {
    this.operation = operation;
    this.customerId = customerId;
    this.deviceType = deviceType;
    this.deviceId = deviceId;
    this.registerContextInput = registerContextInput;
    this.updateContextInput = updateContextInput;
    this.getCardsInput = getCardsInput;
    this.sendEventsInput = sendEventsInput;
  }

  @JsonProperty("operation")
  @Override
  public String operation() {
    return operation;
  }

  @JsonProperty("customerId")
  @Override
  public String customerId() {
    return customerId;
  }

  @JsonProperty("deviceType")
  @Override
  public String deviceType() {
    return deviceType;
  }

  @JsonProperty("deviceId")
  @Override
  public String deviceId() {
    return deviceId;
  }

  @JsonProperty("registerContextInput")
  @Nullable
  @Override
  public RegisterContextInput registerContextInput() {
    return registerContextInput;
  }

  @JsonProperty("updateContextInput")
  @Nullable
  @Override
  public UpdateContextInput updateContextInput() {
    return updateContextInput;
  }

  @JsonProperty("getCardsInput")
  @Nullable
  @Override
  public PerformTestOperationInput.GetCardsParams getCardsInput() {
    return getCardsInput;
  }

  @JsonProperty("sendEventsInput")
  @Nullable
  @Override
  public SendEventsInput sendEventsInput() {
    return sendEventsInput;
  }

  @Override
  public String toString() {
    return "PerformTestOperationInput{"
        + "operation=" + operation + ", "
        + "customerId=" + customerId + ", "
        + "deviceType=" + deviceType + ", "
        + "deviceId=" + deviceId + ", "
        + "registerContextInput=" + registerContextInput + ", "
        + "updateContextInput=" + updateContextInput + ", "
        + "getCardsInput=" + getCardsInput + ", "
        + "sendEventsInput=" + sendEventsInput
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof PerformTestOperationInput) {
      PerformTestOperationInput that = (PerformTestOperationInput) o;
      // The four required strings are compared with equals directly, since build() guarantees them
      // non-null; the four optional inputs use a null-aware test. The other side is read through
      // its accessors, so any PerformTestOperationInput implementation with equal values matches.
      return (this.operation.equals(that.operation()))
           && (this.customerId.equals(that.customerId()))
           && (this.deviceType.equals(that.deviceType()))
           && (this.deviceId.equals(that.deviceId()))
           && ((this.registerContextInput == null) ? (that.registerContextInput() == null) : this.registerContextInput.equals(that.registerContextInput()))
           && ((this.updateContextInput == null) ? (that.updateContextInput() == null) : this.updateContextInput.equals(that.updateContextInput()))
           && ((this.getCardsInput == null) ? (that.getCardsInput() == null) : this.getCardsInput.equals(that.getCardsInput()))
           && ((this.sendEventsInput == null) ? (that.sendEventsInput() == null) : this.sendEventsInput.equals(that.sendEventsInput()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Eight rounds of multiply-by-1000003 then XOR, in field order, so reordering fields changes
    // the hash; with an operation hash of 5 the first round gives 1000006.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= operation.hashCode();
    h$ *= 1000003;
    h$ ^= customerId.hashCode();
    h$ *= 1000003;
    h$ ^= deviceType.hashCode();
    h$ *= 1000003;
    h$ ^= deviceId.hashCode();
    h$ *= 1000003;
    h$ ^= (registerContextInput == null) ? 0 : registerContextInput.hashCode();
    h$ *= 1000003;
    h$ ^= (updateContextInput == null) ? 0 : updateContextInput.hashCode();
    h$ *= 1000003;
    h$ ^= (getCardsInput == null) ? 0 : getCardsInput.hashCode();
    h$ *= 1000003;
    h$ ^= (sendEventsInput == null) ? 0 : sendEventsInput.hashCode();
    return h$;
  }

  /**
   * Gathers values across setter calls. Calling a setter again replaces the earlier value, and
   * optional inputs that are never set stay null.
   */
  static final class Builder implements PerformTestOperationInput.Builder {
    private String operation;
    private String customerId;
    private String deviceType;
    private String deviceId;
    private RegisterContextInput registerContextInput;
    private UpdateContextInput updateContextInput;
    private PerformTestOperationInput.GetCardsParams getCardsInput;
    private SendEventsInput sendEventsInput;
    Builder() {
    }
    @Override
    public PerformTestOperationInput.Builder operation(String operation) {
      // A null is refused at once with a NullPointerException naming the field, before it can
      // reach build().
      if (operation == null) {
        throw new NullPointerException("Null operation");
      }
      this.operation = operation;
      return this;
    }
    @Override
    public PerformTestOperationInput.Builder customerId(String customerId) {
      if (customerId == null) {
        throw new NullPointerException("Null customerId");
      }
      this.customerId = customerId;
      return this;
    }
    @Override
    public PerformTestOperationInput.Builder deviceType(String deviceType) {
      if (deviceType == null) {
        throw new NullPointerException("Null deviceType");
      }
      this.deviceType = deviceType;
      return this;
    }
    @Override
    public PerformTestOperationInput.Builder deviceId(String deviceId) {
      if (deviceId == null) {
        throw new NullPointerException("Null deviceId");
      }
      this.deviceId = deviceId;
      return this;
    }
    /**
     * Optional inputs accept null, which clears any earlier value.
     */
    @Override
    public PerformTestOperationInput.Builder registerContextInput(@Nullable RegisterContextInput registerContextInput) {
      this.registerContextInput = registerContextInput;
      return this;
    }
    @Override
    public PerformTestOperationInput.Builder updateContextInput(@Nullable UpdateContextInput updateContextInput) {
      this.updateContextInput = updateContextInput;
      return this;
    }
    @Override
    public PerformTestOperationInput.Builder getCardsInput(@Nullable PerformTestOperationInput.GetCardsParams getCardsInput) {
      this.getCardsInput = getCardsInput;
      return this;
    }
    @Override
    public PerformTestOperationInput.Builder sendEventsInput(@Nullable SendEventsInput sendEventsInput) {
      this.sendEventsInput = sendEventsInput;
      return this;
    }
    @Override
    public PerformTestOperationInput build() {
      // Tests all four required fields, then builds a message naming each missing one in
      // declaration order; for example, with only operation and deviceId set, the message reads
      // "Missing required properties: customerId deviceType".
      if (this.operation == null
          || this.customerId == null
          || this.deviceType == null
          || this.deviceId == null) {
        // Each check below appends a leading space and then the field name, so the names come out
        // separated by single spaces.
        StringBuilder missing = new StringBuilder();
        if (this.operation == null) {
          missing.append(" operation");
        }
        if (this.customerId == null) {
          missing.append(" customerId");
        }
        if (this.deviceType == null) {
          missing.append(" deviceType");
        }
        if (this.deviceId == null) {
          missing.append(" deviceId");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // The optional inputs are passed through even when null.
      return new AutoValue_PerformTestOperationInput(
          this.operation,
          this.customerId,
          this.deviceType,
          this.deviceId,
          this.registerContextInput,
          this.updateContextInput,
          this.getCardsInput,
          this.sendEventsInput);
    }
  }

}
