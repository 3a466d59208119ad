/*
 * Declares three setup hooks for game templates; GameTemplate gives each an empty body, so they do
 * nothing unless overridden.
 */
package com.weltaria.common.act.v2.itf;

import android.os.Bundle;

public interface GameCustomInterface {

    /**
     * 在原onCreate以前创建的内容
     *
     * @param savedInstanceState
     */
    public void preOnCreate(Bundle savedInstanceState);

    public void preInit();

    public void preOnCreateBeforeSuper(Bundle savedInstanceState);

}
