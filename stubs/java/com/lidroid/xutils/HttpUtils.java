/*
 * Stand-in for xUtils' HttpUtils, which no registry serves: LoginActivity declares a field of this
 * type and never uses it, so the class has no members.
 */
package com.lidroid.xutils;

public class HttpUtils {
}
