/*
 * Declares template hooks and Activity accessors that BaseTemplate implements: view lookup,
 * intent, strings, finishing state and setup.
 */
package com.weltaria.common.act.v2.itf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.view.View;

import com.weltaria.common.BaseActivityHelper;

public interface CustomInterface {

    /**
     * 初始化内容
     */
    public void initBaseActivityHelper();

    public BaseActivityHelper getBaseHelper();

    public View findViewById(int id);

    public Intent getIntent();

    public void setContentView(View view);

    public void setContentView(int layoutResID);

    /**
     * BaseTemplate calls this no-argument hook from initControls before creating the helper; its
     * default body is empty.
     */
    public void setContentView();

    public String getString(int id);

    public boolean isFinishing();

    public ApplicationInfo getApplicationInfo();

    public void onStartRun();

    public void finishAct();
}
