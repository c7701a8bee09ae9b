/*
 * Sends a GET to each configured server address's v1/ping path on I/O threads, times the answer
 * and wraps it in a PingResult. pingServers emits the results in the order they arrive, on the
 * main thread. start waits for all of them, sorts them and stores the first reachable address as
 * the selected one.
 */
package com.dorleto.utils.ping;

import com.dorleto.setting.AppSettings;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import timber.log.Timber;

/**
 * Measures how fast the server addresses answer, and with automatic selection on, makes the
 * fastest reachable one the selected address.
 */
public class PingService {
  /**
   * Shared by every ping; the 5-second connect and read timeouts bound how long a dead address can
   * hold up the sorted list.
   */
  private static final OkHttpClient CLIENT = new OkHttpClient.Builder()
      .connectTimeout(5, TimeUnit.SECONDS).readTimeout(5, TimeUnit.SECONDS).build();

  public static void start() {
    if (!AppSettings.isAutoSelect()) {
      return;
    }
    // toSortedList emits only after every ping has ended, so the choice is made over all addresses
    // at once.
    pingServers().toSortedList((a, b) -> PingResult.latencyComparator().compare(a, b))
        .subscribe(results -> {
          // If every address failed, or none is configured, the selection is left as it was.
          if (!results.isEmpty() && !results.get(0).hasError()) {
            AppSettings.setSelectedAddress(results.get(0).getAddress());
          }
        }, e -> Timber.w(e, "ping failed"));
  }

  /** One result for each server address, as they answer, on the main thread. */
  public static Observable<PingResult> pingServers() {
    // flatMap runs the pings in parallel, one I/O-thread callable each, so results arrive in the
    // order they finish, not in the list's order.
    return Observable.from(AppSettings.getServerAddresses())
        .flatMap(address -> Observable.fromCallable(() -> ping(address))
            .subscribeOn(Schedulers.io()))
        .observeOn(AndroidSchedulers.mainThread());
  }

  static PingResult ping(String address) {
    long start = System.nanoTime();
    // The address is concatenated as it is, so it must end with a slash; try-with-resources closes
    // the response.
    try (Response response = CLIENT.newCall(new Request.Builder().url(address + "v1/ping").build())
        .execute()) {
      // Converts nanoseconds to milliseconds, so 123,000,000 ns gives 123.0; the time includes
      // connection setup.
      float latency = (System.nanoTime() - start) / 1e6f;
      // A non-2xx answer keeps its latency but counts as unreached, e.g. with the error "HTTP
      // 503".
      return new PingResult(address, latency, response.isSuccessful() ? null
          : "HTTP " + response.code());
    } catch (Exception e) {
      // String.valueOf turns an exception without a message into "null", so the error stays
      // non-null and the result still sorts as unreached.
      return new PingResult(address, 0f, String.valueOf(e.getMessage()));
    }
  }
}
