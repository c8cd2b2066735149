/*
 * Static helpers for releasing resources and for building a one-element set. closeQuietly picks a
 * release call from the object's runtime type. It rethrows any failure unchanged through rethrow
 * and rejects unknown types with IllegalArgumentException.
 */
package com.ixnoria.firmwareui.dialog;

import android.content.res.TypedArray;
import android.media.MediaDrm;
import android.media.MediaMetadataRetriever;

import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ForkJoinPool;
import java.util.concurrent.TimeUnit;

public final class UpdatingFragment$$ExternalSyntheticBackport0 {
  public static void closeQuietly(Object object) {
    try {
      if (object instanceof AutoCloseable) {
        ((AutoCloseable) object).close();
      } else if (object instanceof ExecutorService) {
        shutdownAndAwaitTermination((ExecutorService) object);
      } else if (object instanceof TypedArray) {
        ((TypedArray) object).recycle();
      } else if (object instanceof MediaMetadataRetriever) {
        ((MediaMetadataRetriever) object).release();
      } else if (object instanceof MediaDrm) {
        ((MediaDrm) object).release();
      } else {
        throwUnsupported(object);
      }
    } catch (Throwable thrown) {
      throw rethrow(thrown);
    }
  }

  public static void shutdownAndAwaitTermination(ExecutorService service) {
    // The common pool is never shut down, and a service that has already terminated needs no work.
    if (service != ForkJoinPool.commonPool() && !service.isTerminated()) {
      service.shutdown();
      boolean interrupted = false;
      boolean terminated = false;
      while (!terminated) {
        try {
          // Waits in one-day slices; the loop ends only when awaitTermination returns true.
          terminated = service.awaitTermination(1, TimeUnit.DAYS);
        } catch (InterruptedException e) {
          // The first interrupt forces the service down with shutdownNow, and later interrupts
          // just keep the loop waiting.
          if (!interrupted) {
            service.shutdownNow();
            interrupted = true;
          }
        }
      }
      // Restores the interrupt status that catching InterruptedException cleared.
      if (interrupted) Thread.currentThread().interrupt();
    }
  }

  public static void throwUnsupported(Object object) {
    throw new IllegalArgumentException();
  }

  /**
   * Casting to the unchecked type parameter lets a checked Throwable escape without being declared
   * or wrapped.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable thr) throws T {
    throw (T) thr;
  }
  public static Set toSingletonSet(Object object) {

    // Set.of returns an unmodifiable set and throws NullPointerException for a null argument.
    return Set.of(object);

  }
}
