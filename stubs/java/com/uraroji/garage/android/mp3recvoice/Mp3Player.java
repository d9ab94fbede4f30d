// Stand-in for the mp3recvoice Mp3Player: one shared android.media.MediaPlayer for voice clips, which
// animates the tapped clip's play icon (chat_voice_reading_l_* for left rows, _r_* for right) while playing.
package com.uraroji.garage.android.mp3recvoice;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import com.lannevo.tt.R;

public class Mp3Player {

  private static final int[] LEFT_FRAMES = {R.drawable.chat_voice_reading_l_1,
      R.drawable.chat_voice_reading_l_2, R.drawable.chat_voice_reading_l_3};
  private static final int[] RIGHT_FRAMES = {R.drawable.chat_voice_reading_r_1,
      R.drawable.chat_voice_reading_r_2, R.drawable.chat_voice_reading_r_3};

  private static Mp3Player sInstance;

  private final Handler mHandler = new Handler(Looper.getMainLooper());
  private MediaPlayer mPlayer;
  private String mPath;
  private ImageView mView;
  private Drawable mViewDrawable;
  private int[] mFrames;
  private int mFrame;

  private final Runnable mAnimate = new Runnable() {
    @Override
    public void run() {
      if (mView != null) {
        mView.setImageResource(mFrames[mFrame++ % mFrames.length]);
        mHandler.postDelayed(this, 300);
      }
    }
  };

  private Mp3Player() {
  }

  public static synchronized Mp3Player getInstance(Context context) {
    if (sInstance == null) {
      sInstance = new Mp3Player();
    }
    return sInstance;
  }

  /** Tapping the clip that is playing stops it; any other clip stops the current one and plays. */
  public void handleRecordPlay(String path, ImageView view, boolean isLeft) {
    boolean same = mPlayer != null && path != null && path.equals(mPath);
    stopRecord();
    if (same || path == null) {
      return;
    }
    MediaPlayer player = new MediaPlayer();
    try {
      player.setDataSource(path);
      player.prepare();
    } catch (Exception e) {
      Log.w("Mp3Player", "cannot play " + path, e);
      player.release();
      return;
    }
    player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
      @Override
      public void onCompletion(MediaPlayer mp) {
        if (mp == mPlayer) {
          stopRecord();
        }
      }
    });
    player.start();
    mPlayer = player;
    mPath = path;
    mView = view;
    mViewDrawable = view == null ? null : view.getDrawable();
    mFrames = isLeft ? LEFT_FRAMES : RIGHT_FRAMES;
    mFrame = 0;
    mHandler.post(mAnimate);
  }

  /** Stops the clip that is playing, if any, and gives its icon back its own image. */
  public void stopRecord() {
    mHandler.removeCallbacks(mAnimate);
    if (mPlayer != null) {
      mPlayer.release();
      mPlayer = null;
    }
    if (mView != null) {
      mView.setImageDrawable(mViewDrawable);
    }
    mView = null;
    mViewDrawable = null;
    mPath = null;
  }

  public void destory() {
    stopRecord();
  }
}
