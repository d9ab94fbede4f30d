/*
 * Callback pair: the downloaded File on success, or a bare failure signal.
 */
package com.rennevan.visit.http;

import java.io.File;

public interface FileDownloadListener {
  void onDownLoadComplete(File result);

  void onDownLoadFailed();
}
