package com.github.norritor.libffmpeg;

public final class R {

  public static final class string {

    public static final int shipped_ffmpeg_version = 0x7f0e0045;

    private string() {
    }
  }

  private R() {
  }
}
