/*
 * Maps server status codes to user-facing messages, and getMessageByCode looks up a message from a
 * numeric code.
 */
package com.brinodex.app.errCode;

/**
 * 服务器返回码
 */
public enum ErrorCode {
    CODE_SUCCESS(200, "成功"),
    AUTHENTICATION_FAILED(401, "登录已失效，请重新登录"),
    PHONE_FORCED_OVER(3001, "该手机号已绑定其他微信"),
    WX_AUTH_CODE_INVALID(3002, "微信授权已失效，请重新登录");

    private final Integer code;
    private final String message;

    ErrorCode(Integer code, String message) {
        this.code = code;
        this.message = message;
    }

    public Integer getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    /**
     * A linear scan over all constants. 401 yields the login-expired message; an unknown code such
     * as 404, or null, yields null. equals compares values, so 3001, outside the Integer cache,
     * still matches.
     */
    public static String getMessageByCode(Integer code) {
        for (ErrorCode errorCode : values()) {
            if (errorCode.code.equals(code)) {
                return errorCode.message;
            }
        }
        return null;
    }
}
