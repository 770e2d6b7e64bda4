package com.elvinex.jcryptoki.util.thread;

import static org.junit.jupiter.api.Assertions.*;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

/** The binary lock ckObject holds from an Init call to its Final call. */
class MutexTest
{
   @Test
   void lockWaitsForAnUnlockFromAnyThreadAndFreeUnlocksAreHarmless() throws Exception
   {
      Mutex m = new Mutex();
      // Unlocking a free mutex leaves no permit behind.
      m.unlock();
      // After two free unlocks, a single lock must still be the one that takes the mutex.
      m.unlock();
      m.lock();

      CountDownLatch taken = new CountDownLatch(1);
      Thread other = new Thread(() -> { m.lock(); taken.countDown(); });
      other.start();
      // 200 ms is only long enough to see the second lock blocked.
      assertFalse(taken.await(200, TimeUnit.MILLISECONDS), "second lock must wait");

      // Released by a thread other than the one that locked it: the mutex has no owner.
      Thread releaser = new Thread(m::unlock);
      releaser.start();
      // The 5-second limit only bounds a hang; the release itself is immediate.
      assertTrue(taken.await(5, TimeUnit.SECONDS));
      other.join();
      releaser.join();
   }
}
