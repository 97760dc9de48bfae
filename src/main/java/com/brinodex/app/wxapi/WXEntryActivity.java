/*
 * Handles WeChat login in three steps: initWeiXin registers the app id, loginWX sends an
 * authorization request, and this activity receives the result through MyApplication.sApi. An
 * authorized code is stored as the temporary token and sent to wxLogin. The returned token is
 * checked with getUserInfo and saved only on success, which then opens HomeActivity as a new task.
 * Each branch of onResp ends with finish(), after the network answers where there is a call.
 */
package com.brinodex.app.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.brinodex.app.MyApplication;
import com.brinodex.app.activity.HomeActivity;
import com.brinodex.app.activity.StartActivity;
import com.brinodex.app.activity.login.BindPhoneActivity;
import com.brinodex.app.errCode.ErrCode2;
import com.brinodex.app.errCode.ErrorCode;
import com.brinodex.app.manager.TokenManager;
import com.brinodex.app.network.interfaces.login.LoginInterfaces;
import com.brinodex.app.network.login.LoginNetManager;
import com.brinodex.app.view.ToastUtils;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信登录：注册应用、发起授权，并作为微信回调页（无界面）。
 * 授权成功后用code登录；微信未绑定手机号（3003）时去绑定手机号页面。
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    public static IWXAPI initWeiXin(Context context, String appId) {
        // The last argument turns on the SDK's signature check.
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId, true);
        api.registerApp(appId);
        return api;
    }

    public static void loginWX(Context context, IWXAPI api) {
        // Without the WeChat app no request is sent; only a toast appears.
        if (!api.isWXAppInstalled()) {
            ToastUtils.showCustomToast(context, "您还未安装微信客户端");
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        api.sendReq(req);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 不是微信的回调时直接关闭
        if (!MyApplication.sApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent pointing at the newest callback.
        setIntent(intent);
        if (!MyApplication.sApi.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests coming from WeChat are not handled; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // 取消、拒绝授权等情况直接关闭
        if (!(baseResp instanceof SendAuth.Resp) || baseResp.errCode != BaseResp.ErrCode.ERR_OK) {
            finish();
            return;
        }
        // Only an authorized SendAuth response reaches this point.
        String authCode = ((SendAuth.Resp) baseResp).code;
        // 绑定手机号时以授权code作为临时token
        MyApplication.temporaryToken = authCode;
        LoginNetManager.wxLogin(this, authCode, new LoginInterfaces() {
            @Override
            public void onSuccess(String token) {
                // The new token is first used for getUserInfo, and it is saved only if that call
                // answers with the success code.
                LoginNetManager.getUserInfo(WXEntryActivity.this, token, new LoginInterfaces() {
                    @Override
                    public void onSuccess(String code) {
                        if (ErrCode2.CODE_SUCCESS.equals(code)) {
                            TokenManager tokenManager = new TokenManager(getApplicationContext());
                            tokenManager.saveToken(token);

                            Intent intent = new Intent(WXEntryActivity.this, HomeActivity.class);
                            // Clearing the task means back does not return to any earlier screen.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                        }
                        // Any other result code closes the activity without navigating.
                        finish();
                    }

                    @Override
                    public void onFail(String code) {
                        // Only an authentication failure clears the stored token and goes back to
                        // StartActivity. Integer.valueOf cannot fail here, because code has just
                        // matched that number's text. Other codes only close the activity.
                        if (ErrorCode.AUTHENTICATION_FAILED.getCode().toString().equals(code)) {
                            TokenManager tokenManager = new TokenManager(getApplicationContext());
                            tokenManager.clearToken();
                            ToastUtils.showCustomToast(WXEntryActivity.this, ErrorCode.getMessageByCode(Integer.valueOf(code)));
                            Intent intent = new Intent(WXEntryActivity.this, StartActivity.class);
                            // With NEW_TASK, CLEAR_TOP brings up StartActivity and removes any
                            // activities above it if it is already in the stack.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                        finish();
                    }
                });
            }

            @Override
            public void onFail(String code) {
                // 微信未绑定手机号
                if (ErrCode2.CODE_ERROR_VX_NOT_BIND.equals(code)) {
                    startActivity(new Intent(WXEntryActivity.this, BindPhoneActivity.class));
                }
                // The activity closes on every wxLogin failure, after starting the bind screen
                // when that is needed.
                finish();
            }
        });
    }
}
