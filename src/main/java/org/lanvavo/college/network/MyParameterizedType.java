/*
 * Restates the three java.lang.reflect.ParameterizedType methods as a package-private type.
 */
package org.lanvavo.college.network;

import java.lang.reflect.Type;

/**
 * 参数化类型
 */
interface MyParameterizedType extends java.lang.reflect.ParameterizedType {
    @Override
    Type[] getActualTypeArguments();

    @Override
    Type getOwnerType();

    @Override
    Type getRawType();
}
