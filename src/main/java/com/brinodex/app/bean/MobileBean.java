/*
 * Declares an empty class with no fields or methods.
 */
package com.brinodex.app.bean;

public class MobileBean {
}
