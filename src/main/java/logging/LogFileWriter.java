/*
 * Appends each message to log.txt in the app's files directory, stamped with local time. The file
 * is opened and closed again for every line.
 */
package logging;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Appends time-stamped lines to the app's log file (files/log.txt). d also sends the line to
 * logcat.
 */
public class LogFileWriter {

    private static final String TAG = "SHM MOD Companion";

    private final File logFile;

    public LogFileWriter(Context context) {
        logFile = new File(context.getFilesDir(), "log.txt");
    }

    public void d(String message) {
        Log.d(TAG, message);
        write(message);
    }

    /**
     * Synchronized so that threads sharing one writer never interleave partial lines. If opening
     * or writing fails, the line is dropped and only a logcat warning remains.
     */
    public synchronized void write(String message) {
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        // The second argument true appends rather than truncates, and try-with-resources closes
        // the file after each line.
        try (FileWriter writer = new FileWriter(logFile, true)) {
            writer.write(time + " " + message + "\n");
        } catch (IOException e) {
            Log.w(TAG, "Error: " + e.getMessage());
        }
    }
}
