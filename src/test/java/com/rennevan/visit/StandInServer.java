package com.rennevan.visit;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Starts the stand-in server of stubs/server for a test class and runs the main looper while
 * Volley's answers come in.
 */
public final class StandInServer {

  private static StubServer server;

  private StandInServer() {
  }

  public static void start() throws Exception {
    server = new StubServer(Paths.get("stubs/server/seed.json"));
    server.start(8080);
  }

  public static void stop() {
    server.stop();
  }

  /** Idles the main looper until the condition holds, for at most ten seconds. */
  public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
    long deadline = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean()) {
      if (System.currentTimeMillis() > deadline) {
        throw new AssertionError("timed out");
      }
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
  }
}
