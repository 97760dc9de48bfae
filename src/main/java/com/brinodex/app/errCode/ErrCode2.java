/*
 * Status codes kept as strings, so compare them with equals, not ==.
 */
package com.brinodex.app.errCode;

public class ErrCode2 {
    // 成功
    public static final String CODE_SUCCESS = "200";
    // 微信未绑定
    public static final String CODE_ERROR_VX_NOT_BIND = "3003";
}
