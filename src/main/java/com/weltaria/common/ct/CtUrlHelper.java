package com.weltaria.common.ct;

import com.weltaria.common.UserAppHelper;

/**
 * 按名称查找应用包内的资源 id
 */
public class CtUrlHelper {

    /**
     * @param type 资源类型，如 drawable、id、layout、string、style
     * @return 资源 id，不存在时为 -1
     */
    public static int getIdByName(String type, String name) {
        // getIdentifier returns 0 for a missing resource. curApp() must already be set, or this
        // throws NullPointerException.
        int id = UserAppHelper.curApp().getResources().getIdentifier(name, type, UserAppHelper.curApp().getPackageName());
        return id == 0 ? -1 : id;
    }
}
