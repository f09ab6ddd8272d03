/*
 * Counts down whole seconds for a listener: start computes the seconds left and reports them, then
 * each a(Message) call lowers the count by one and reports it, queuing message 101 a second ahead
 * until zero; stop removes queued 101 messages.
 */
package com.bd.ad.game.union.login;

import android.os.Message;

import com.bytedance.common.utility.b.d;

public final class CountdownTimer implements d.a {

  private long remainingSeconds;
  private long startTime;
  private long durationSeconds;
  private TickListener listener;
  private d handler;

  public CountdownTimer(long startTime, int durationSeconds, TickListener listener) {
    this.startTime = startTime;
    this.durationSeconds = durationSeconds;

    this.listener = listener;
    handler = new d(this);
  }

  public void start() {
    // Elapsed time is truncated to whole seconds: with 60 seconds and a start 10.9 s ago, 60 - 10
    // leaves 50; an expired timer clamps to 0, queues nothing, but still reports 0.
    remainingSeconds = durationSeconds - (System.currentTimeMillis() - startTime) / 1000;
    if (remainingSeconds <= 0) {
      remainingSeconds = 0;
    } else {
      handler.sendEmptyMessageDelayed(101, 1000);
    }
    if (listener != null) {
      listener.onTick(remainingSeconds);
    }
  }

  public void stop() {
    handler.removeMessages(101);
  }

  public void restart(long startTime, int durationSeconds) {
    stop();
    this.startTime = startTime;
    this.durationSeconds = durationSeconds;
    start();
  }


  @Override
  public void a(Message msg) {
    remainingSeconds--;
    if (remainingSeconds <= 0) {
      remainingSeconds = 0;
    } else {
      handler.sendEmptyMessageDelayed(101, 1000);
    }
    if (listener != null) {
      listener.onTick(remainingSeconds);
    }
  }

  public interface TickListener {

    void onTick(long remainingSeconds);
  }
}
