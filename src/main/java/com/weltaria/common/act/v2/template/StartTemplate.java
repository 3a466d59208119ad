package com.weltaria.common.act.v2.template;

import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.PermissionResultDelegate;
import com.weltaria.common.act.v2.itf.StartPublicInterface;
import com.weltaria.common.utils.DBTLogger;

public abstract class StartTemplate extends BaseTemplate implements StartPublicInterface, PermissionResultDelegate {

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

    /**
     * 启动流程开始时申请清单中的 dangerous 权限，结果回调到本模板。
     */
    @Override
    public void onStartRun(){
        super.onStartRun();
        BaseActivityHelper.requestPermissions(getAct(), this);
    }

    /**
     * 宿主模板可覆盖以在授权完成后继续启动流程
     */
    @Override
    public void requestPermissionsSuccess(){
        DBTLogger.PublicLogD("DBT_SDK requestPermissionsSuccess");
    }

    @Override
    public void requestPermissionsFail(){
        DBTLogger.PublicLogD("DBT_SDK requestPermissionsFail");
    }

}
