/*
 * Collects reflected fields by walking a class up its superclass chain, so callers get a type's
 * own fields followed by those it inherits.
 */
package com.lq.comment.util;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;

/**
 * 类工具类
 */
public class ClassUtil {

    /**
     * 递归获取类及其所有父类（直到Object）声明的属性，加入fieldList
     * @param clazz
     * @param fieldList
     */
    public static void getDeclaredFields(Class<?> clazz, List<Field> fieldList) {
        // Stops at null (an interface or primitive has no superclass) and at Object, so Object's
        // fields are never added.
        if(clazz == null || clazz == Object.class){
            return;
        }
        // The class's own fields are added before the recursion, so a subclass's fields come
        // first, e.g. UserForm's name, roles and age, then BaseForm's id.
        Collections.addAll(fieldList, clazz.getDeclaredFields());
        getDeclaredFields(clazz.getSuperclass(), fieldList);
    }

}
