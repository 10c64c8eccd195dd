// Stand-in for the Android ffmpeg library, which is not served under this package and whose
// binaries run only on phones: it runs this machine's own ffmpeg (Debian's package) for real.
package com.github.norritor.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.norritor.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.norritor.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {
    private static FFmpeg instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean running;
    private boolean loaded;

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /**
     * Reports onSuccess when the machine's ffmpeg answers, else onFailure. The service loads on
     * create and on every start: once ffmpeg has answered, it is not run again.
     */
    public void loadBinary(final LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        // Nothing here ever throws FFmpegNotSupportedException, which the real library raises when
        // the phone's processor cannot run its bundled binary; a missing or failing ffmpeg only
        // leads to onFailure, and because loaded stays false it is checked again on the next call.
        if (!loaded) {
            try {
                Process process = new ProcessBuilder("ffmpeg", "-version").redirectErrorStream(true).start();
                drain(process, new StringBuilder(), null);
                loaded = process.waitFor() == 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (loaded) {
                    handler.onSuccess();
                } else {
                    handler.onFailure();
                }
            }
        });
    }

    /** Runs "ffmpeg" with these arguments in the background; one command at a time. */
    public synchronized void execute(String[] cmd, final ExecuteBinaryResponseHandler handler)
            throws FFmpegCommandAlreadyRunningException {
        if (running) {
            throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running");
        }
        running = true;
        final List<String> command = new ArrayList<>();
        // ProcessBuilder looks this name up on the machine's PATH, while the real library runs the
        // binary it installed in the app's own files.
        command.add("ffmpeg");
        command.addAll(Arrays.asList(cmd));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onStart();
            }
        });
        new Thread() {
            @Override
            public void run() {
                final StringBuilder output = new StringBuilder();
                int exitCode = -1;
                try {
                    Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
                    process.getOutputStream().close();
                    drain(process, output, handler);
                    exitCode = process.waitFor();
                } catch (Exception e) {
                    output.append(e);
                }
                synchronized (FFmpeg.this) {
                    running = false;
                }
                final boolean success = exitCode == 0;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (success) {
                            handler.onSuccess(output.toString());
                        } else {
                            handler.onFailure(output.toString());
                        }
                        handler.onFinish();
                    }
                });
            }
        }.start();
    }

    /**
     * Reads the output to its end, line by line, and hands each line to onProgress on the main
     * thread. ffmpeg ends its progress lines with '\r', the others with '\n'.
     */
    private void drain(Process process, StringBuilder output, final ExecuteBinaryResponseHandler handler)
            throws Exception {
        Reader reader = new InputStreamReader(process.getInputStream(), "UTF-8");
        StringBuilder line = new StringBuilder();
        int c;
        do {
            c = reader.read();
            if (c != -1 && c != '\r' && c != '\n') {
                line.append((char) c);
            } else if (line.length() > 0) {
                final String message = line.toString();
                output.append(message).append('\n');
                line.setLength(0);
                if (handler != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handler.onProgress(message);
                        }
                    });
                }
            }
        } while (c != -1);
        reader.close();
    }
}
