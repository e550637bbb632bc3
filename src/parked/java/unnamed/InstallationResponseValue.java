/*
 * Holds the five fields of an installation response as final values returned through the
 * InstallationResponse getters, with equality and hashing over all five. The nested Builder
 * collects fields through chained setters, and build copies whatever it holds into a new instance,
 * so any field left unset comes out as null.
 */
package unnamed;

import androidx.annotation.Nullable;

/**
 * Immutable value implementation of {@code InstallationResponse}.
 */
public final class InstallationResponseValue extends InstallationResponse {
  public final String uri;
  public final String fid;
  public final String refreshToken;
  public final AuthToken authToken;
  public final InstallationResponse.ResponseCode responseCode;

  /**
   * No argument is checked; each may be null and is stored as given.
   */
  public InstallationResponseValue(
      @Nullable String uri,
      @Nullable String fid,
      @Nullable String refreshToken,
      @Nullable AuthToken authToken,
      @Nullable InstallationResponse.ResponseCode responseCode) {
    this.uri = uri;
    this.fid = fid;
    this.refreshToken = refreshToken;
    this.authToken = authToken;
    this.responseCode = responseCode;
  }

  @Nullable
  @Override
  public String getUri() {
    return uri;
  }

  @Nullable
  @Override
  public String getFid() {
    return fid;
  }

  @Nullable
  @Override
  public String getRefreshToken() {
    return refreshToken;
  }

  @Nullable
  @Override
  public AuthToken getAuthToken() {
    return authToken;
  }

  @Nullable
  @Override
  public InstallationResponse.ResponseCode getResponseCode() {
    return responseCode;
  }

  /**
   * Prints all five fields in declaration order; null fields appear as the text null.
   */
  @Override
  public String toString() {
    return "InstallationResponse{"
        + "uri=" + uri + ", "
        + "fid=" + fid + ", "
        + "refreshToken=" + refreshToken + ", "
        + "authToken=" + authToken + ", "
        + "responseCode=" + responseCode
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Compares against any InstallationResponse through its getters, not only this class, and
    // treats two nulls in the same field as equal. A null argument fails instanceof and returns
    // false.
    if (o instanceof InstallationResponse) {
      InstallationResponse that = (InstallationResponse) o;
      return (this.uri == null ? that.getUri() == null : this.uri.equals(that.getUri()))
          && (this.fid == null ? that.getFid() == null : this.fid.equals(that.getFid()))
          && (this.refreshToken == null ? that.getRefreshToken() == null : this.refreshToken.equals(that.getRefreshToken()))
          && (this.authToken == null ? that.getAuthToken() == null : this.authToken.equals(that.getAuthToken()))
          && (this.responseCode == null ? that.getResponseCode() == null : this.responseCode.equals(that.getResponseCode()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Mixes the fields in declaration order: it multiplies the running value by 1000003 and XORs
    // in the next field's hash, with null counting as 0. Because of the order, swapping the values
    // of uri and fid generally changes the result; int overflow simply wraps.
    int h$ = 1;
    h$ *= 1000003;
    h$ ^= uri == null ? 0 : uri.hashCode();
    h$ *= 1000003;
    h$ ^= fid == null ? 0 : fid.hashCode();
    h$ *= 1000003;
    h$ ^= refreshToken == null ? 0 : refreshToken.hashCode();
    h$ *= 1000003;
    h$ ^= authToken == null ? 0 : authToken.hashCode();
    h$ *= 1000003;
    h$ ^= responseCode == null ? 0 : responseCode.hashCode();
    return h$;
  }

  /**
   * Every field starts null and each setter returns this for chaining. build does not reset the
   * builder, so calling it again yields another instance with the same values.
   */
  public static final class Builder extends InstallationResponse.InstallationResponseBuilder {
    public String uri;
    public String fid;
    public String refreshToken;
    public AuthToken authToken;
    public InstallationResponse.ResponseCode responseCode;
    @Override
    public InstallationResponse.InstallationResponseBuilder setUri(String uri) {
      this.uri = uri;
      return this;
    }
    @Override
    public InstallationResponse.InstallationResponseBuilder setFid(String fid) {
      this.fid = fid;
      return this;
    }
    @Override
    public InstallationResponse.InstallationResponseBuilder setRefreshToken(String refreshToken) {
      this.refreshToken = refreshToken;
      return this;
    }
    @Override
    public InstallationResponse.InstallationResponseBuilder setAuthToken(AuthToken authToken) {
      this.authToken = authToken;
      return this;
    }
    @Override
    public InstallationResponse.InstallationResponseBuilder setResponseCode(InstallationResponse.ResponseCode responseCode) {
      this.responseCode = responseCode;
      return this;
    }
    @Override
    public InstallationResponse build() {
      return new InstallationResponseValue(
          this.uri,
          this.fid,
          this.refreshToken,
          this.authToken,
          this.responseCode);
    }
  }

}
