/*
 * Carries a raw class and its type arguments, fixed at construction, so Gson can be given a full
 * generic type rather than only the raw class. Equality follows ParameterizedType: same raw type,
 * no owner, and equal arguments.
 */
package org.lanvavo.college.network;

import java.lang.reflect.Type;
import java.util.Arrays;

/**
 * 运行时构造的参数化类型, 例如 BaseResult_New&lt;List&lt;T&gt;&gt;, 供 Gson 按泛型解析
 */
public class ParameterizedTypeImpl implements MyParameterizedType {
    private final Class raw;
    private final Type[] args;

    public ParameterizedTypeImpl(Class raw, Type[] args) {
        this.raw = raw;
        // A null argument array becomes an empty one, so getActualTypeArguments, equals and
        // hashCode never see null. The array passed in is kept rather than copied, so changing it
        // afterwards changes this type.
        this.args = args != null ? args : new Type[0];
    }

    @Override
    public Type[] getActualTypeArguments() {
        return args;
    }

    @Override
    public Type getOwnerType() {
        return null;
    }

    @Override
    public Type getRawType() {
        return raw;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof java.lang.reflect.ParameterizedType)) {
            return false;
        }
        java.lang.reflect.ParameterizedType other = (java.lang.reflect.ParameterizedType) o;
        // Accepts any ParameterizedType, including ones Gson obtains by reflection. Since
        // getOwnerType here is always null, a type with an owner never compares equal.
        return raw.equals(other.getRawType()) && other.getOwnerType() == null
                && Arrays.equals(args, other.getActualTypeArguments());
    }

    @Override
    public int hashCode() {
        return raw.hashCode() ^ Arrays.hashCode(args);
    }
}
