// Stand-in for the Volley addition com.android.volley.DefaultRetryPolicy4File: the retry policy for file
// transfers, which waits 30 s per attempt instead of Volley's 2.5 s.
package com.android.volley;

public class DefaultRetryPolicy4File extends DefaultRetryPolicy {

  public DefaultRetryPolicy4File() {
    super(30000, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT);
  }
}
