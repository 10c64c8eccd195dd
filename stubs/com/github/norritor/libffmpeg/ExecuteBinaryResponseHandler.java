// Stand-in for the Android ffmpeg library's handler, which is not served under this package.
package com.github.norritor.libffmpeg;

/**
 * Told on the main thread of one ffmpeg run: onStart, each output line, then onSuccess or
 * onFailure with the whole output, then onFinish.
 */
public class ExecuteBinaryResponseHandler {
    public void onStart() {
    }

    public void onProgress(String message) {
    }

    public void onSuccess(String message) {
    }

    public void onFailure(String message) {
    }

    public void onFinish() {
    }
}
