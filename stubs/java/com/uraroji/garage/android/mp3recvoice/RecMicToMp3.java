// Stand-in for the mp3recvoice RecMicToMp3 (microphone to MP3 recorder): this device has no microphone,
// so a take records silence, written as real MP3 frames (MPEG-2.5 Layer III, 8 kbit/s, mono) to the path
// given. Messages to the handler: 9 volume (Integer), 12 elapsed ms (Long, each second of the last ten),
// 11 too short (under a second), 10 done (SsVoiceListInternalResponseBean with vlength in s and localpath).
package com.uraroji.garage.android.mp3recvoice;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import com.rennevan.visit.http.responseBean.SsVoiceListInternalResponseBean;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class RecMicToMp3 {

  private static final int MSG_VOLUME = 9;
  private static final int MSG_DONE = 10;
  private static final int MSG_TOO_SHORT = 11;
  private static final int MSG_TIME = 12;
  private static final long MIN_MS = 1000;
  private static final long MAX_MS = 60000;
  private static final long COUNTDOWN_MS = 50000;
  /** 576 samples at 8000 Hz. */
  private static final long FRAME_MS = 72;
  /** One silent frame: header FF E3 18 C0, then zero side info and main data (72 bytes in all). */
  private static final byte[] SILENT_FRAME = new byte[72];

  static {
    SILENT_FRAME[0] = (byte) 0xFF;
    SILENT_FRAME[1] = (byte) 0xE3;
    SILENT_FRAME[2] = (byte) 0x18;
    SILENT_FRAME[3] = (byte) 0xC0;
  }

  private Handler mHandler;
  private Take mCurrent;

  /** One recording; end stays 0 while it runs, and only the first end counts. */
  private static class Take {
    final long start = SystemClock.elapsedRealtime();
    boolean send;
    long end;

    synchronized void end(boolean send) {
      if (end == 0) {
        this.send = send;
        end = SystemClock.elapsedRealtime();
      }
    }

    synchronized boolean running() {
      return end == 0;
    }
  }

  public RecMicToMp3(int sampleRate) {
    if (sampleRate != 8000) {
      throw new IllegalArgumentException("unsupported sample rate " + sampleRate);
    }
  }

  public void setHandle(Handler handler) {
    mHandler = handler;
  }

  /** Starts a take into path, ending any take still running without sending it. */
  public void start(final String path) {
    stop(false);
    final Take take = new Take();
    mCurrent = take;
    new Thread(new Runnable() {
      @Override
      public void run() {
        record(take, path);
      }
    }).start();
  }

  /** Ends the running take: send true delivers it (10, or 11 when too short), false drops it. */
  public void stop(boolean send) {
    Take take = mCurrent;
    mCurrent = null;
    if (take != null) {
      take.end(send);
    }
  }

  /** Reports the volume while the take runs; a take that reaches a minute ends and is sent. */
  private void record(Take take, String path) {
    long lastSecond = -1;
    long elapsed;
    while (take.running() && (elapsed = SystemClock.elapsedRealtime() - take.start) < MAX_MS) {
      send(MSG_VOLUME, Integer.valueOf(0));
      if (elapsed >= COUNTDOWN_MS && elapsed / 1000 != lastSecond) {
        lastSecond = elapsed / 1000;
        send(MSG_TIME, Long.valueOf(elapsed));
      }
      try {
        Thread.sleep(100);
      } catch (InterruptedException e) {
        take.end(false);
      }
    }
    take.end(true);
    if (!take.send) {
      return;
    }
    long length = Math.min(take.end - take.start, MAX_MS);
    if (length < MIN_MS) {
      send(MSG_TOO_SHORT, null);
      return;
    }
    File file = new File(path);
    try {
      if (file.getParentFile() != null) {
        file.getParentFile().mkdirs();
      }
      OutputStream out = new FileOutputStream(file);
      try {
        for (long t = 0; t < length; t += FRAME_MS) {
          out.write(SILENT_FRAME);
        }
      } finally {
        out.close();
      }
    } catch (IOException e) {
      Log.w("RecMicToMp3", "cannot write " + path, e);
      file.delete();
      return;
    }
    SsVoiceListInternalResponseBean bean = new SsVoiceListInternalResponseBean();
    bean.vlength = (int) Math.round(length / 1000.0);
    bean.localpath = path;
    send(MSG_DONE, bean);
  }

  private void send(int what, Object obj) {
    Handler handler = mHandler;
    if (handler != null) {
      handler.obtainMessage(what, obj).sendToTarget();
    }
  }
}
