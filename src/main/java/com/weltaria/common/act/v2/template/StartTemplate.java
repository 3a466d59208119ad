package com.weltaria.common.act.v2.template;

import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.PermissionResultDelegate;
import com.weltaria.common.act.v2.itf.StartPublicInterface;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.PrivacyDelegate;
import com.weltaria.common.managers.PrivacyManager;
import com.weltaria.common.policy.PrivacyHelper;
import com.weltaria.common.utils.DBTLogger;
import com.weltaria.common.utils.TaskDispatcher;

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
     * 启动流程开始时执行 start 启动任务；需要显示隐私弹窗（PrivacyHelper.isShowPrivacy）则先显示，用户同意
     * （或无需弹窗）后执行 agree 启动任务，再申请清单中的 dangerous 权限，结果回调到本模板。
     * code 0（不同意）退出应用；code -1 不申请权限，直接按授权失败继续。
     */
    @Override
    public void onStartRun(){
        super.onStartRun();
        TaskDispatcher.executeStart(getAct());
        if (!PrivacyHelper.isShowPrivacy(getAct())) {
            TaskDispatcher.executeAgree(getAct());
            BaseActivityHelper.requestPermissions(getAct(), this);
            return;
        }
        DBTClient.getManager(PrivacyManager.class).showPrivacy(getAct(), new PrivacyDelegate() {
            @Override
            public void onComplete(int code, String param) {
                DBTLogger.LogD("DBT-StartTemplate", "privacy dialog done, code:" + code);
                if (code == 0) {
                    System.exit(0);
                    return;
                }
                TaskDispatcher.executeAgree(getAct());
                if (code == -1) {
                    requestPermissionsFail();
                } else {
                    BaseActivityHelper.requestPermissions(getAct(), StartTemplate.this);
                }
            }
        });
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
