package com.brinodex.app.filtertab.base;

/** 筛选项的公共父类 */
public abstract class BaseFilterBean {
}
