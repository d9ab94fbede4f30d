// Stand-in for the Volley addition com.android.volley.toolbox.MultiPartStack: sends an IMultipartRequest
// as a multipart/form-data POST (a text part per form field, then a part named "file" per file, with the
// file's own name as filename); any other request goes through HurlStack as usual.
package com.android.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import org.apache.http.HttpResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MultiPartStack extends HurlStack {

  private static final String CRLF = "\r\n";

  @Override
  public HttpResponse performRequest(final Request<?> request, Map<String, String> additionalHeaders)
      throws IOException, AuthFailureError {
    if (!(request instanceof IMultipartRequest)) {
      return super.performRequest(request, additionalHeaders);
    }
    final String boundary = "----MultiPartStack" + System.nanoTime();
    final byte[] body = body((IMultipartRequest) request, boundary);
    // The same POST with the multipart body, sent and read by HurlStack.
    Request<Void> multipart = new Request<Void>(Request.Method.POST, request.getUrl(), null) {
      @Override
      public Map<String, String> getHeaders() throws AuthFailureError {
        return request.getHeaders();
      }

      @Override
      public String getBodyContentType() {
        return "multipart/form-data; boundary=" + boundary;
      }

      @Override
      public byte[] getBody() {
        return body;
      }

      @Override
      protected Response<Void> parseNetworkResponse(NetworkResponse response) {
        return null;
      }

      @Override
      protected void deliverResponse(Void response) {
      }
    };
    multipart.setRetryPolicy(request.getRetryPolicy());
    return super.performRequest(multipart, additionalHeaders);
  }

  private static byte[] body(IMultipartRequest request, String boundary)
      throws IOException, AuthFailureError {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    Map<String, String> params = request.getParams();
    if (params != null) {
      for (Map.Entry<String, String> e : params.entrySet()) {
        write(out, "--" + boundary + CRLF + "Content-Disposition: form-data; name=\"" + e.getKey() + "\""
            + CRLF + "Content-Type: text/plain; charset=UTF-8" + CRLF + CRLF
            + (e.getValue() == null ? "" : e.getValue()) + CRLF);
      }
    }
    List<File> files = new ArrayList<File>();
    if (request.getFile() != null) {
      files.add(request.getFile());
    }
    if (request.getFiles() != null) {
      files.addAll(request.getFiles());
    }
    byte[] buffer = new byte[8192];
    for (File file : files) {
      String type = URLConnection.guessContentTypeFromName(file.getName());
      write(out, "--" + boundary + CRLF + "Content-Disposition: form-data; name=\"file\"; filename=\""
          + file.getName() + "\"" + CRLF + "Content-Type: "
          + (type == null ? "application/octet-stream" : type) + CRLF + CRLF);
      InputStream in = new FileInputStream(file);
      try {
        for (int n; (n = in.read(buffer)) != -1; ) {
          out.write(buffer, 0, n);
        }
      } finally {
        in.close();
      }
      write(out, CRLF);
    }
    write(out, "--" + boundary + "--" + CRLF);
    return out.toByteArray();
  }

  private static void write(ByteArrayOutputStream out, String s) throws IOException {
    out.write(s.getBytes("UTF-8"));
  }
}
