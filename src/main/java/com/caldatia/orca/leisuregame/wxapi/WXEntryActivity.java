/*
 * Receives WeChat's answers to login and share requests, hands each to the static listener for its
 * command type, then closes. Both onCreate and onNewIntent pass the intent to handle, where the
 * SDK parses it and calls back onReq or onResp on this activity. The listener fields are static,
 * so every instance shares them and they must be set before the answer arrives.
 */
package com.caldatia.orca.leisuregame.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.caldatia.orca.leisuregame.Constants;
import com.caldatia.orca.leisuregame.Logger;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat starts this activity with its answer to a login or share request; the answer goes to the
 * listener that UnityMainActivity set for that request.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
    /**
     * Neither field is cleared after a callback, so a later answer of the same type reaches the
     * same listener again.
     */
    public static WXLoginListener wxLoginListener;
    public static WXShareListener wxShareListener;
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be created before handle runs, because handle uses api; false is the SDK's
        // signature-check flag.
        api = WXAPIFactory.createWXAPI(this, Constants.APP_ID, false);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent in step with the newest answer when this instance is reused.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        // An intent that is not WeChat's answer calls neither callback.
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests that WeChat starts are not acted on; the activity only closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Logger.i("WXEntryActivity onResp type:" + resp.getType() + ",errCode:" + resp.errCode);
        // Only ERR_OK counts as success; any other code goes to the failure callback as its
        // decimal string, so a user cancel of -2 arrives as "-2".
        boolean ok = resp.errCode == BaseResp.ErrCode.ERR_OK;
        // An answer of another type, or one with no listener set, calls nothing, but the activity
        // still finishes below.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH && wxLoginListener != null) {
            if (ok) {
                wxLoginListener.onLoginSuccess(((SendAuth.Resp) resp).code);
            } else {
                wxLoginListener.onLoginFailure(String.valueOf(resp.errCode));
            }
        } else if (resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX && wxShareListener != null) {
            if (ok) {
                wxShareListener.onWechatShareSuccess();
            } else {
                wxShareListener.onWechatShareError(String.valueOf(resp.errCode));
            }
        }
        finish();
    }
}
