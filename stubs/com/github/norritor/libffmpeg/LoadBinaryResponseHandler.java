// Stand-in for the Android ffmpeg library's handler, which is not served under this package.
package com.github.norritor.libffmpeg;

/** Told on the main thread whether the ffmpeg binary can be run. */
public class LoadBinaryResponseHandler {
    public void onSuccess() {
    }

    public void onFailure() {
    }
}
