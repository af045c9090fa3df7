package com.caldatia.orca.leisuregame.wxapi;

/**
 * Implemented by the game (a Unity proxy); told how a WeChat login ended.
 */
public interface WXLoginListener {
    void onLoginSuccess(String code);

    void onLoginFailure(String error);
}
