// Stand-in for the Volley addition com.android.volley.toolbox.IMultipartRequest: a request that
// MultiPartStack sends as multipart/form-data (its form fields, then one file or a list of files).
package com.android.volley.toolbox;

import com.android.volley.AuthFailureError;

import java.io.File;
import java.util.List;
import java.util.Map;

public interface IMultipartRequest {

  Map<String, String> getParams() throws AuthFailureError;

  File getFile();

  List<File> getFiles();
}
