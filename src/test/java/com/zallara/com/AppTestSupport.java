/*
 * Gives the tests one place to reset per-test state and read results. reset installs, once per
 * JVM, a URL handler that answers every http or https request from servedFlags and counts each
 * disconnect as a finished fetch; awaitFetches blocks on that count, while logged and prefs read
 * Robolectric's captured log and the app's preference files.
 */
package com.zallara.com;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.BillingClient;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Shared test set-up: the remote ad flag URL is answered here (nothing goes out to the network),
 * and the stand-ins' test switches start from their defaults.
 */
final class AppTestSupport {
    /** JSON served for the flag URL; null makes the fetch fail. */
    static volatile String servedFlags;
    private static final Semaphore finishedFetches = new Semaphore(0);
    /**
     * Static so it survives across tests in one JVM: URL.setURLStreamHandlerFactory may be called
     * only once, and a second call throws.
     */
    private static boolean installed;

    private AppTestSupport() {
    }

    static Application reset() {
        if (!installed) {
            installed = true;
            // "https" also matches startsWith("http"); returning null for other protocols leaves
            // their default handlers in place.
            URL.setURLStreamHandlerFactory(protocol -> protocol.startsWith("http") ? new URLStreamHandler() {
                @Override
                protected URLConnection openConnection(URL url) {
                    return new HttpURLConnection(url) {
                        @Override
                        public InputStream getInputStream() throws IOException {
                            // Read once into a local so a change between the null check and the
                            // use cannot slip through.
                            String body = servedFlags;
                            if (body == null) {
                                throw new IOException("No flags served");
                            }
                            return new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8));
                        }

                        @Override
                        public void connect() {
                        }

                        @Override
                        public void disconnect() {
                            // A fetch counts as finished only when the caller disconnects, which
                            // is how awaitFetches sees both successful and failed reads.
                            finishedFetches.release();
                        }

                        @Override
                        public boolean usingProxy() {
                            return false;
                        }
                    };
                }
            } : null);
        }
        servedFlags = null;
        // Drops permits left by earlier tests so each test counts its own fetches from zero.
        finishedFetches.drainPermits();
        ConsentInformation.formAvailable = false;
        ConsentInformation.updateFails = false;
        UserMessagingPlatform.formLoadFails = false;
        // With no arguments nothing is owned.
        BillingClient.setOwnedForTest();
        return RuntimeEnvironment.getApplication();
    }

    /** Waits until the given number of flag fetches have finished, failed or not. */
    static void awaitFetches(int count) throws InterruptedException {
        // All permits are taken at once: awaitFetches(4) needs four disconnects within 10 seconds,
        // otherwise the test fails with an AssertionError.
        if (!finishedFetches.tryAcquire(count, 10, TimeUnit.SECONDS)) {
            throw new AssertionError("flag fetch did not finish");
        }
    }

    /** How many times the app logged this message under this tag. */
    static long logged(String tag, String msg) {
        return ShadowLog.getLogsForTag(tag).stream().filter(log -> log.msg.equals(msg)).count();
    }

    static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
