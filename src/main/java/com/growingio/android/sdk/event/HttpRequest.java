/*
 * Plain holder for a request's URL, an HttpMethod code, its headers and a Dispatcher callback.
 */
package com.growingio.android.sdk.event;

import java.util.Map;

public final class HttpRequest {
  private long startTime = 0;

  public String url;
  public int method;
  public Map<String, String> headers;

  public static final class HttpMethod {
    public static final int GET = 1;
    public static final int POST = 2;
    
    private static final int [] ALL_VALUES = {GET, POST};

    /**
     * Returns a copy, so the shared GET/POST array stays unchanged.
     */
    public static int[] values() {
      return ALL_VALUES.clone();
    }
    
    protected HttpMethod() {
    }
  }

  public Dispatcher callback;
  
}
