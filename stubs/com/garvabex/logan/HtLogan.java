/*
 * Replacement for the maker's log SDK, which is not served. After init, each i/e line is appended
 * to one file a day, files/logan/yyyy-MM-dd.log; sToday and sEveryday send a day's file with the
 * user, device and extra to the log server and answer success, or failed when there is no file,
 * it is empty or the server refuses. The server's address is the system property logan.server
 * (default http://127.0.0.1:8190/logan): stubserver.StubServer serves it on this machine.
 */
package com.garvabex.logan;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class HtLogan {

    public static final HtLogan INSTANCE = new HtLogan();

    private File logDir;
    private HtLoganConfig config;
    private String userId = "";
    private String deviceId = "";

    private HtLogan() {
    }

    public void init(Context context, HtLoganConfig config) {
        this.config = config;
        logDir = new File(context.getFilesDir(), "logan");
        logDir.mkdirs();
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void i(String log) {
        write("I", log);
    }

    public void e(String log) {
        write("E", log);
    }

    private File dayFile(String date) {
        return new File(logDir, date + ".log");
    }

    private synchronized void write(String level, String log) {
        if (logDir == null) {
            return;
        }
        Date now = new Date();
        String day = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(now);
        String time = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US).format(now);
        try (FileWriter writer = new FileWriter(dayFile(day), true)) {
            writer.write(time + " " + level + " " + log + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void sToday(LoganCallback callback) {
        sEveryday("", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()), callback);
    }

    public void sEveryday(String extra, String date, LoganCallback callback) {
        new Thread(() -> {
            String error = send(extra, date);
            if (callback == null) {
                return;
            }
            if (error == null) {
                callback.success();
            } else {
                callback.failed(error);
            }
        }, "logan-upload").start();
    }

    private String send(String extra, String date) {
        File file = logDir == null ? null : dayFile(date);
        if (file == null || !file.isFile() || file.length() == 0) {
            return "no log for " + date;
        }
        try {
            String query = "?date=" + date + "&user=" + URLEncoder.encode(userId, "UTF-8")
                    + "&device=" + URLEncoder.encode(String.valueOf(deviceId), "UTF-8")
                    + "&app=" + URLEncoder.encode(String.valueOf(config.appId), "UTF-8")
                    + "&extra=" + URLEncoder.encode(extra == null ? "" : extra, "UTF-8");
            HttpURLConnection connection = (HttpURLConnection) new URL(
                    System.getProperty("logan.server", "http://127.0.0.1:8190/logan") + query).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(Files.readAllBytes(file.toPath()));
            }
            int code = connection.getResponseCode();
            connection.disconnect();
            return code / 100 == 2 ? null : "server answered " + code;
        } catch (IOException e) {
            return e.toString();
        }
    }
}
