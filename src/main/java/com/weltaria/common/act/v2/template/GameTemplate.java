/*
 * Game-side base template: it inherits BaseTemplate's callback routing and supplies empty defaults
 * for the three GameCustomInterface hooks, leaving getAct and finishAct to BaseTemplate.
 */
package com.weltaria.common.act.v2.template;

import android.os.Bundle;

import com.weltaria.common.act.v2.itf.GameCustomInterface;
import com.weltaria.common.act.v2.itf.GamePublicInterface;

public abstract class GameTemplate extends BaseTemplate implements GameCustomInterface, GamePublicInterface {

    public void preOnCreate(Bundle savedInstanceState){}

    public void preInit(){ }

    public void preOnCreateBeforeSuper(Bundle savedInstanceState){ }

}
