package org.lanvavo.college.network;

import java.lang.reflect.Type;

/**
 * 参数化类型
 */
public interface ParameterizedType extends Type {
    /**
     * @return 参数化类型中的参数类型的Type结果,也就是获得Map< String, String >中的< String>
     * ,String类类型的数组.
     */
    Type[] getActualTypeArguments();
    /**
     * @return 所属的外部类型，例如 Map.Entry< String, String > 中的 Map
     */
    Type getOwnerType();
    /**
     * @return 原始类型，就是Map< String,String>中的Map。
     */
    Type getRawType();
}
