package com.lq.comment.util;

/**
 * 字符串工具类
 */
public class StringUtil {

    /**
     * 首字母小写，如 UserForm 变为 userForm
     * @param str
     * @return
     */
    public static String firstToLowerCase(String str) {
        return Character.toLowerCase(str.charAt(0)) + str.substring(1);
    }

}
