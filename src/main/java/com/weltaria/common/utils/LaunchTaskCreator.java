package com.weltaria.common.utils;

import com.lorlatra.common.tasker.ITaskCreator;
import com.lorlatra.common.tasker.MainThreadTask;
import com.lorlatra.common.tasker.SecondaryThreadTask;
import com.lorlatra.common.tasker.Task;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.sensitiveword.SensitiveWordUtil;

/**
 * 创建 assets/it_*.xml 中按名字声明的启动任务（TaskDispatcher 执行）
 */
public class LaunchTaskCreator implements ITaskCreator {
    @Override
    public Task createTask(String taskName) {
        // Names must match those declared in the task XML exactly; an unknown name throws.
        switch (taskName) {
            case "RegisterApp":
                // Registers the app on a background thread, off the main thread.
                return new SecondaryThreadTask(false) {
                    @Override
                    public void run() {
                        TaskDispatcher.registerApplicationForOtherProcess(UserAppHelper.curApp());
                    }
                };
            case "SensitiveWord":
                // init 用当前线程的 Looper 延时检查词库更新，须在主线程
                return new MainThreadTask(false) {
                    @Override
                    public void run() {
                        SensitiveWordUtil.init();
                    }
                };
            default:
                throw new IllegalArgumentException("unknown task " + taskName);
        }
    }
}
