package com.ixnoria.firmware;

public final class R {
  private R() {}
}
