package com.rennevan.visit;

import com.rennevan.visit.commons.Constants;

import org.junit.rules.TemporaryFolder;

/**
 * A temporary folder that stands in for the camera folder the app writes photos to
 * (Constants.IMAGE_PATH, on the SD card of a device) while a test runs.
 */
public class CameraFolder extends TemporaryFolder {

  private String cameraPath;

  @Override
  protected void before() throws Throwable {
    super.before();
    cameraPath = Constants.IMAGE_PATH;
    Constants.IMAGE_PATH = getRoot() + "/";
  }

  @Override
  protected void after() {
    Constants.IMAGE_PATH = cameraPath;
    super.after();
  }
}
