package com.caldatia.orca.leisuregame.wxapi;

/**
 * Implemented by the game (a Unity proxy); told how a WeChat share ended.
 */
public interface WXShareListener {
    void onWechatShareSuccess();

    void onWechatShareError(String error);
}
