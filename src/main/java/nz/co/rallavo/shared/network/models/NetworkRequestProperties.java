/*
 * Describes one network request through a fluent builder. create() returns an instance with
 * defaults, each setter stores one value and returns the same object for chaining, and the getters
 * let a request provider read the result. The object is mutable and keeps the maps it is given by
 * reference, so later setter calls or map changes alter what a provider reads.
 */
package nz.co.rallavo.shared.network.models;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import java.util.HashMap;
import java.util.Map;

public class NetworkRequestProperties {

  public static final String BASE_URL = "https://beta.service.example/api/1.0.0/";
  public static final String BASE_URL_V2 = "https://service.example/api/v2/";

  /**
   * Ten minutes, the cache age used when maximumCacheAgeInSeconds is never called.
   */
  private static final int DEFAULT_MAXIMUM_CACHE_AGE_IN_SECONDS = 600;

  public enum Method {
    Get,
    Post,
    Head,
  }

  @NonNull
  public static NetworkRequestProperties create() {
    return new NetworkRequestProperties();
  }

  /**
   * Defaults are GET, an empty URL, replies on the main thread, no headers or body, an empty
   * mutable post-parameter map, and the v2 flag off.
   */
  private Method httpMethod = Method.Get;
  private int maximumCacheAgeInSeconds = DEFAULT_MAXIMUM_CACHE_AGE_IN_SECONDS;
  private String url = "";
  private boolean respondOnMainThread = true;
  private Map<String, String> headers;
  private Map<String, String> postParameters = new HashMap<>();
  private boolean useV2Enabled = false;
  private String body;

  @NonNull
  public NetworkRequestProperties method(@NonNull Method method) {
    this.httpMethod = method;
    return this;
  }

  @NonNull
  public NetworkRequestProperties url(@NonNull String url) {
    this.url = url;
    return this;
  }

  @NonNull
  public NetworkRequestProperties maximumCacheAgeInSeconds(int maximumCacheAgeInSeconds) {
    this.maximumCacheAgeInSeconds = maximumCacheAgeInSeconds;
    return this;
  }

  @NonNull
  public NetworkRequestProperties headers(@Nullable Map<String, String> headers) {
    this.headers = headers;
    return this;
  }

  @NonNull
  public NetworkRequestProperties body(@Nullable String body) {
    this.body = body;
    return this;
  }

  @NonNull
  public NetworkRequestProperties v2(boolean useV2) {
    this.useV2Enabled = useV2;
    return this;
  }

  @NonNull
  public NetworkRequestProperties postParameters(@Nullable Map<String, String> postParameters) {
    // Stores the map itself rather than a copy; passing null turns addPostParameter into a silent
    // no-op until a map is set again.
    this.postParameters = postParameters;
    return this;
  }

  public NetworkRequestProperties addPostParameter(@NonNull String key, @Nullable String value) {
    // Skips the put when the map was set to null, so the parameter is dropped without error.
    if (postParameters != null) {
      postParameters.put(key, value);
    }
    return this;
  }

  @NonNull
  public NetworkRequestProperties respondOnMainThread(boolean respondOnMainThread) {
    this.respondOnMainThread = respondOnMainThread;
    return this;
  }

  @NonNull
  public Method getMethod() {
    return httpMethod;
  }

  @NonNull
  public String getUrl() {
    return url;
  }

  public boolean useV2() {
    return useV2Enabled;
  }

  public int getMaximumCacheAgeInSeconds() {
    return maximumCacheAgeInSeconds;
  }

  @Nullable
  public Map<String, String> getHeaders() {
    return headers;
  }

  @Nullable
  public Map<String, String> getPostParameters() {
    return postParameters;
  }

  @Nullable
  public String getBody() {
    return body;
  }

  public boolean shouldRespondOnMainThread() {
    return respondOnMainThread;
  }

}
