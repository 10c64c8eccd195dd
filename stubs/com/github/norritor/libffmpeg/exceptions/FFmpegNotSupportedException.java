// Stand-in for the Android ffmpeg library's exception, which is not served under this package.
package com.github.norritor.libffmpeg.exceptions;

public class FFmpegNotSupportedException extends Exception {
}
