/*
 * Holds the signed-in user for the whole process in one eagerly created instance. Every caller of
 * getInstance shares it, and the user is null until setUserBean is called.
 */
package com.brinodex.app;

import com.brinodex.app.bean.UserBean;

/**
 * 全局保存当前登录用户
 */
public class AppContext {

    private static final AppContext instance = new AppContext();

    private UserBean userBean;

    public static AppContext getInstance() {
        return instance;
    }

    public UserBean getUserBean() {
        return userBean;
    }

    public void setUserBean(UserBean userBean) {
        this.userBean = userBean;
    }
}
