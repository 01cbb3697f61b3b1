/*
 * Downloads a JSON array of tips over HTTP and turns it into HTML with one heading and table per
 * test. The HTML, or the exception, is then handed to a Callback on the main thread. createLoader
 * makes a TipsLoader bound to the application context. load runs a FetchTask, which calls
 * buildTipsHtml; that uses fetchText for the download and isValidTestNumber to keep only entries
 * numbered -1 or whose test status entry is 2.
 */
package com.velrilia.andTest;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONObject;

public class TipsProvider {

    public interface Callback {
        /**
         * This is called on the main thread. html is null exactly when buildTipsHtml threw, and
         * error is then that exception; otherwise error is null and html may be empty.
         */
        void onTipsLoaded(String html, Exception error);
    }

    public static TipsLoader createLoader(Context context) {
        // Using the application context keeps the loader, and any thread it starts, from holding
        // an Activity.
        return new TipsLoader(context.getApplicationContext());
    }

    /**
     * Returns the whole body with a newline after each line, or an empty string for any status
     * other than 200. It waits at most 15 seconds to connect and 10 seconds between reads.
     * Connection and read errors propagate as IOException after the reader is closed.
     */
    private static String fetchText(String requestUrl) throws IOException {
        StringBuilder strBuilder = new StringBuilder();
        BufferedReader bufferedReader = null;
        try {
            URL url = new URL(requestUrl);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(15000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();
            int response = conn.getResponseCode();
            if (response == HttpURLConnection.HTTP_OK) {
                bufferedReader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                String line;
                while ((line = bufferedReader.readLine()) != null) {
                    strBuilder.append(line).append('\n');
                }
            }
            return strBuilder.toString();
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * -1 is always accepted. Numbers 0 to 31 index ScrollingActivityStart.testStatuses and pass
     * only when the entry is 2; anything else is rejected. For example, 5 passes if
     * testStatuses[5] is 2, while 32 and -2 fail without touching the array.
     */
    public static boolean isValidTestNumber(int testnumber) {
        if (testnumber == -1) {
            return true;
        } else if (testnumber < 0 || testnumber >= 32) {
            return false;
        }
        int status = ScrollingActivityStart.testStatuses[testnumber];
        return status == 2;
    }

    public static final class TipsLoader {

        private final Context appContext;
        private final Handler mainHandler;

        private TipsLoader(Context context) {
            this.appContext = context;
            this.mainHandler = new Handler(context.getMainLooper());
        }

        /**
         * Off the main thread, the task runs in the caller's thread, so load blocks until the
         * download ends. The result still arrives through the main handler, never directly.
         */
        public void load(Callback callback) {
            FetchTask task = new FetchTask(callback);
            if (Looper.myLooper() == Looper.getMainLooper()) {
                new Thread(task).start();
            } else {
                task.run();
            }
        }

        private final class FetchTask implements Runnable {

            private final Callback callback;
            private String html;
            private Exception error;

            public FetchTask(Callback callback) {
                this.callback = callback;
            }

            @Override
            public void run() {
                try {
                    html = buildTipsHtml(appContext);
                } catch (Exception ex) {
                    error = ex;
                }

                // The post happens after html or error has been written, so the callback on the
                // main thread sees the final values.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onTipsLoaded(html, error);
                    }
                });
            }
        }
    }

    private static String buildTipsHtml(Context context) {
        String html = "";

        boolean connected = true;
        // Without ACCESS_NETWORK_STATE, the connection check is skipped and the download is tried
        // anyway. With it, having no connected active network returns an empty string.
        if (context.checkCallingOrSelfPermission(android.Manifest.permission.ACCESS_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
            connected = networkInfo != null && networkInfo.isConnected();
        }

        if (connected) {
            // The system property tips.url points the fetch elsewhere, e.g. at the stand-in
            // server of stubs/ on this machine.
            String jsonUrl = System.getProperty("tips.url", String.format("https://www.devicetips.example/ftp/%s.json", "tips"));
            String jsonText;
            JSONArray jsonArray;
            JSONObject jsonTest;
            int testnumber;
            String testname;
            boolean hasRows;
            try {
                // An empty body from a non-200 response fails to parse as a JSON array, so any
                // download or parse failure ends with an empty string.
                jsonText = fetchText(jsonUrl);
                jsonArray = new JSONArray(jsonText);
            } catch (Exception ignored) {
                return html;
            }

            int jlen = jsonArray.length();
            for (int j = 0; j < jlen; j++) {
                try {
                    // A missing testnumber or test key, or an entry that is not an object, throws
                    // and returns the HTML of earlier tests, dropping all later entries. The
                    // range, empty-name and status checks below only skip their one entry.
                    jsonTest = jsonArray.getJSONObject(j);
                    testnumber = jsonTest.getInt("testnumber");
                    // Numbers below -1 or above 31 are skipped here before isValidTestNumber sees
                    // them.
                    if (testnumber < -1) {
                        continue;
                    } else if (testnumber >= 32) {
                        continue;
                    }
                    testname = jsonTest.getString("test");
                    if (testname == null) {
                        continue;
                    } else if (testname.length() == 0) {
                        continue;
                    } else if (!isValidTestNumber(testnumber)) {
                        continue;
                    }
                } catch (Exception ignored) {
                    return html;
                }

                try {
                    hasRows = false;
                    // Only tips tip1..tip10 are read. The heading and table are opened before the
                    // first non-empty tip. getString throws on a missing key, and that stops the
                    // build through the catch below.
                    for (int t = 1; t <= 10; t++) {
                        String tip = jsonTest.getString("tip" + t);
                        if (tip != null && tip.length() > 0) {
                            if (!hasRows) {
                                html += "<h1>" + testname + "</h1>";
                                html += "<table>";
                                hasRows = true;
                            }
                            html += "<tr><td  class=\"value1\" colspan=\"1\">" + tip + "</td></tr>";
                        }
                    }
                    // A test with no non-empty tip adds nothing, not even its heading.
                    if (hasRows) {
                        html += "</table>";
                    }
                } catch (Exception ignored) {
                    // Returning here keeps the HTML built so far, including any rows this test
                    // already added.
                    return html;
                }
            }
        }
        return html;
    }

}
