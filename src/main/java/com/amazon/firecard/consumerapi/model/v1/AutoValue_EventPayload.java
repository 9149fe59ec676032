/*
 * Immutable value holding a content string and its content type, both required. The Builder
 * rejects null in each setter and checks both fields again in build(), so every instance has two
 * non-null fields. That lets equals and hashCode dereference them without null tests.
 */
package com.amazon.firecard.consumerapi.model.v1;

import com.fasterxml.jackson.annotation.JsonProperty;

final class AutoValue_EventPayload extends EventPayload {

  private final String content;

  private final String contentType;

  private AutoValue_EventPayload(
      String content,
      String contentType) {
    this.content = content;
    this.contentType = contentType;
  }

  @JsonProperty("content")
  @Override
  public String content() {
    return content;
  }

  @JsonProperty("contentType")
  @Override
  public String contentType() {
    return contentType;
  }

  @Override
  public String toString() {
    return "EventPayload{"
        + "content=" + content + ", "
        + "contentType=" + contentType
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    if (o instanceof EventPayload) {
      EventPayload that = (EventPayload) o;
      // Matches any EventPayload whose accessors return equal strings, not only this class.
      return (this.content.equals(that.content()))
           && (this.contentType.equals(that.contentType()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Starts at 1, multiplies by 1000003 and XORs in content's hash, then repeats for contentType;
    // a content hash of 5 gives 1000006 after the first round.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= content.hashCode();
    h$ *= 1000003;
    h$ ^= contentType.hashCode();
    return h$;
  }

  static final class Builder implements EventPayload.Builder {
    private String content;
    private String contentType;
    Builder() {
    }
    @Override
    public EventPayload.Builder content(String content) {
      if (content == null) {
        throw new NullPointerException("Null content");
      }
      this.content = content;
      return this;
    }
    @Override
    public EventPayload.Builder contentType(String contentType) {
      if (contentType == null) {
        throw new NullPointerException("Null contentType");
      }
      this.contentType = contentType;
      return this;
    }
    @Override
    public EventPayload build() {
      // Both names are collected before throwing, so a builder with neither set reports "Missing
      // required properties: content contentType".
      if (this.content == null
          || this.contentType == null) {
        StringBuilder missing = new StringBuilder();
        if (this.content == null) {
          missing.append(" content");
        }
        if (this.contentType == null) {
          missing.append(" contentType");
        }
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      return new AutoValue_EventPayload(
          this.content,
          this.contentType);
    }
  }

}
