package com.weltaria.common.act.v2.template;

import com.weltaria.common.act.v2.itf.StartPublicInterface;

public abstract class StartTemplate extends BaseTemplate implements StartPublicInterface {

    private boolean softFinishAct = false;

    /**
     * Once enableSoftFinish has run, both finish and finishAct do nothing. Nothing in this class
     * clears the flag again.
     */
    @Override
    public void finish(){
        if(!softFinishAct){
            super.finish();
        }
    }

    public void enableSoftFinish(){
        softFinishAct = true;
    }

}
