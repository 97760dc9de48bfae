/*
 * Turns an error string into a user-facing message: null gives unknown, isFail means connection
 * failure, numeric codes are looked up through ErrorCode, and any other text is treated as a
 * network error.
 */
package com.brinodex.app.util;

import com.brinodex.app.errCode.ErrorCode;

public class ErrorHandler {

    /**
     * 根据错误代码或异常信息解析返回用户友好的错误信息
     */
    public static String getErrorMessage(String errMsg) {
        if (errMsg == null) {
            return "未知错误";
        }

        // 检查是否为自定义错误关键字
        if ("isFail".equals(errMsg)) {
            return "网络连接失败，请检查网络设置";
        }

        try {
            // 尝试将字符串解析为整数
            int errCode = Integer.parseInt(errMsg);

            // 从错误代码中获取错误信息
            String msg = ErrorCode.getMessageByCode(errCode);
            return msg != null ? msg : "未知错误";
        } catch (NumberFormatException e) {
            // 如果无法解析为数字，则视为网络请求异常
            return "网络连接失败，请稍后重试";
        }
    }
}
