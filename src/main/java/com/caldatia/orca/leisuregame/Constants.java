/*
 * Holds app-wide constants; APP_ID is passed to the WeChat API.
 */
package com.caldatia.orca.leisuregame;

public class Constants {

    public static final String APP_KEY = "";
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

}
