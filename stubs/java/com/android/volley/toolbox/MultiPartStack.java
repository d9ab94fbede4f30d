// Stand-in for the Volley addition com.android.volley.toolbox.MultiPartStack: sends an IMultipartRequest
// as a multipart/form-data POST (a text part per form field, then a part named "file" per file, with the
// file's own name as filename); any other request goes through HurlStack as usual.
package com.android.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;

import org.apache.http.HttpResponse;
import org.apache.http.ProtocolVersion;
import org.apache.http.entity.BasicHttpEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MultiPartStack extends HurlStack {

  private static final String CRLF = "\r\n";

  @Override
  public HttpResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
      throws IOException, AuthFailureError {
    if (!(request instanceof IMultipartRequest)) {
      return super.performRequest(request, additionalHeaders);
    }
    IMultipartRequest multipart = (IMultipartRequest) request;
    String boundary = "----MultiPartStack" + System.nanoTime();
    List<Object> body = new ArrayList<Object>();
    Map<String, String> params = multipart.getParams();
    if (params != null) {
      for (Map.Entry<String, String> e : params.entrySet()) {
        body.add(bytes("--" + boundary + CRLF + "Content-Disposition: form-data; name=\"" + e.getKey()
            + "\"" + CRLF + "Content-Type: text/plain; charset=UTF-8" + CRLF + CRLF
            + (e.getValue() == null ? "" : e.getValue()) + CRLF));
      }
    }
    List<File> files = new ArrayList<File>();
    if (multipart.getFile() != null) {
      files.add(multipart.getFile());
    }
    if (multipart.getFiles() != null) {
      files.addAll(multipart.getFiles());
    }
    for (File file : files) {
      String type = URLConnection.guessContentTypeFromName(file.getName());
      body.add(bytes("--" + boundary + CRLF + "Content-Disposition: form-data; name=\"file\"; filename=\""
          + file.getName() + "\"" + CRLF + "Content-Type: "
          + (type == null ? "application/octet-stream" : type) + CRLF + CRLF));
      body.add(file);
      body.add(bytes(CRLF));
    }
    body.add(bytes("--" + boundary + "--" + CRLF));
    long length = 0;
    for (Object part : body) {
      length += part instanceof File ? ((File) part).length() : ((byte[]) part).length;
    }

    HttpURLConnection connection = createConnection(new URL(request.getUrl()));
    connection.setConnectTimeout(request.getTimeoutMs());
    connection.setReadTimeout(request.getTimeoutMs());
    connection.setUseCaches(false);
    connection.setDoInput(true);
    connection.setDoOutput(true);
    connection.setRequestMethod("POST");
    Map<String, String> headers = new HashMap<String, String>();
    if (request.getHeaders() != null) {
      headers.putAll(request.getHeaders());
    }
    headers.putAll(additionalHeaders);
    for (Map.Entry<String, String> e : headers.entrySet()) {
      connection.addRequestProperty(e.getKey(), e.getValue());
    }
    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
    connection.setFixedLengthStreamingMode(length);
    OutputStream out = connection.getOutputStream();
    try {
      byte[] buffer = new byte[8192];
      for (Object part : body) {
        if (part instanceof File) {
          InputStream in = new FileInputStream((File) part);
          try {
            for (int n; (n = in.read(buffer)) != -1; ) {
              out.write(buffer, 0, n);
            }
          } finally {
            in.close();
          }
        } else {
          out.write((byte[]) part);
        }
      }
    } finally {
      out.close();
    }

    int code = connection.getResponseCode();
    if (code == -1) {
      throw new IOException("Could not retrieve response code from HttpUrlConnection.");
    }
    BasicHttpResponse response = new BasicHttpResponse(new BasicStatusLine(
        new ProtocolVersion("HTTP", 1, 1), code, connection.getResponseMessage()));
    BasicHttpEntity entity = new BasicHttpEntity();
    InputStream content;
    try {
      content = connection.getInputStream();
    } catch (IOException e) {
      content = connection.getErrorStream();
    }
    entity.setContent(content);
    entity.setContentLength(connection.getContentLength());
    entity.setContentEncoding(connection.getContentEncoding());
    entity.setContentType(connection.getContentType());
    response.setEntity(entity);
    for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
      if (header.getKey() != null) {
        response.addHeader(new BasicHeader(header.getKey(), header.getValue().get(0)));
      }
    }
    return response;
  }

  private static byte[] bytes(String s) {
    return s.getBytes(StandardCharsets.UTF_8);
  }
}
