/*
 * Static helpers that store, delete and look up DefaultChoosedUser records through LitePal, each
 * lookup matching on current user id, big type, group id and small type together.
 */
package org.lanvavo.college.db;

import java.util.List;

import org.litepal.LitePal;
import org.lanvavo.college.entity.DefaultChoosedUser;

/**
 * 默认选中的用户
 */
public class DefaultChoosedUserDBClient {

    /**
     * 插入
     */
    public static boolean insert(DefaultChoosedUser bean) {
        // Returns LitePal's save result for this bean.
        return bean.save();
    }

    /**
     * 删除
     */
    public static int delete(String currentUesrId, String bigType, String groupId, String smallType) {
        // All four fields must match; returns how many records were deleted, 0 when none matched.
        return LitePal.deleteAll(DefaultChoosedUser.class, "currentUesrId = ? and bigType = ? and groupId = ? and smallType = ?", currentUesrId, bigType, groupId, smallType);
    }

    /**
     * 查询列表数据
     */
    public static List<DefaultChoosedUser> select(String currentUesrId, String bigType, String groupId, String smallType) {
        // Returns only records matching all four values, in LitePal's default order.
        return LitePal.where("currentUesrId = ? and bigType = ? and groupId = ? and smallType = ?", currentUesrId, bigType, groupId, smallType).find(DefaultChoosedUser.class);
    }


}
