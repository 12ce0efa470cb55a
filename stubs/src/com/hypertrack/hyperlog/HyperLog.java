package com.hypertrack.hyperlog;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the HyperLog library, which no registry serves: only the members the app calls.
 * It keeps each line logged with d() and writes the kept lines to a file in the app's own storage.
 */
public class HyperLog {

    private static final List<String> lines = new ArrayList<>();

    public static void d(String tag, String message) {
        Log.d(tag, message);
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
        synchronized (lines) {
            lines.add(time + " D/" + tag + ": " + message);
        }
    }

    public static File getDeviceLogsInFile(Context context) throws IOException {
        File file = new File(context.getFilesDir(), "logs/device_logs.txt");
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            synchronized (lines) {
                for (String line : lines) {
                    writer.write(line + "\n");
                }
            }
        }
        return file;
    }
}
