package com.caldatia.orca.leisuregame.unitycontactaar;

/** Application-specific resources. */
public final class R {
  private R() {}

  public static final class xml {
    private xml() {}

    public static final int network_security_config = 0x7f100003;
  }

  public static final class style {
    private style() {}

    public static final int Theme_Dialog_TTDownload = 0x7f0e012f;
  }
}
