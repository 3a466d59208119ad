/*
 * Builds a task-project XML for each app phase (launch, start, agree) from asset files and hands
 * it to TaskerManager to run. mergeTasksFile loads a base template and fills its two marker
 * comments with the main and sub task files; execute feeds the merged text to the manager with
 * listeners that only log, then starts it. A Context can also be held weakly for code running in
 * another process.
 */
package com.weltaria.common.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.lorlatra.common.tasker.OnGetMonitorRecordCallback;
import com.lorlatra.common.tasker.OnProjectExecuteListener;
import com.lorlatra.common.tasker.TaskerConfig;
import com.lorlatra.common.tasker.TaskerManager;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Set;

public class TaskDispatcher {

    private static final String TAG = "DBT-TaskerDispatcher";

    /**
     * Weak so that holding it doesn't keep the Context alive.
     */
    private static WeakReference<Context> mApp;

    public static void registerApplicationForOtherProcess(Context context) {
        // Only the first registration is stored; later calls are ignored while the reference
        // object exists.
        if (mApp == null) {
            mApp = new WeakReference<Context>(context);
        }
    }

    public static Context getApplicationForOtherProcess() {
        Context app = null;
        // Returns null if nothing was registered or the referenced Context has been collected.
        if (mApp != null) {
            app = mApp.get();
        }
        return app;
    }

    public static void executeLaunch(Context context) {
        // No app types are passed, so only the base, main and sub files for the section take part.
        execute(context, "LAUNCH", mergeTasksFile(context, "launch"));
    }

    public static void executeStart(Context context) {
        execute(context, "START", mergeTasksFile(context, "start"));
    }

    public static void executeAgree(Context context) {
        execute(context, "AGREE", mergeTasksFile(context, "agree"));
    }

    /**
     * For section "start" with no appType, it reads it_start_base.xml and puts it_start.xml where
     * <!--TASKS_MAIN_REPLACEMENT--> stands and it_start_sub.xml where <!--TASKS_SUB_REPLACEMENT-->
     * stands. Each non-empty appType value adds its own file ahead of the common one, e.g. "_x"
     * adds it_start_x.xml and it_start_x_sub.xml.
     */
    private static String mergeTasksFile(Context context, String section, String... appType) {
        String main = "it_" + section;
        String assemble = getFile(main + "_base.xml", context);
        StringBuilder tasksMainReplacement = new StringBuilder();
        for (String var : appType) {
            if (!TextUtils.isEmpty(var)) {
                tasksMainReplacement.append(getFile(main + var + ".xml", context));
            }
        }
        // String.replace swaps every occurrence of the marker; a base file lacking it is returned
        // unchanged, and a missing base file gives "".
        assemble = assemble.replace("<!--TASKS_MAIN_REPLACEMENT-->", tasksMainReplacement.append(getFile(main + ".xml", context)).toString());
        StringBuilder tasksSubReplacement = new StringBuilder();
        for (String var : appType) {
            if (!TextUtils.isEmpty(var)) {
                tasksSubReplacement.append(getFile(main + var + "_sub.xml", context));
            }
        }
        assemble = assemble.replace("<!--TASKS_SUB_REPLACEMENT-->", tasksSubReplacement.append(getFile(main + "_sub.xml", context)).toString());
        return assemble;
    }

    private static void execute(Context context, final String projectName, String content) {
        // Tasker logging is switched off before the project is added, leaving only this class's
        // DBTLogger lines to report progress.
        TaskerConfig.setLoggable(false);
        ByteArrayInputStream bais = new ByteArrayInputStream(content.getBytes());
        // projectName is captured only for log text; the listeners don't affect execution.
        TaskerManager.getInstance(context).addProjectsViaFile(bais, new OnProjectExecuteListener() {
            @Override
            public void onProjectStart() {
                DBTLogger.LogD(TAG, "【Project】【" + projectName + "】Project is start.");
            }

            @Override
            public void onProjectFinish() {
                DBTLogger.LogD(TAG, "【Project】【" + projectName + "】Project is finished.");
            }

            @Override
            public void onTaskFinish(String s) {
                DBTLogger.LogD(TAG, "【Project】【" + projectName + "】Task *** " + s + " *** is finish.");
            }
        }, new OnGetMonitorRecordCallback() {
            @Override
            public void onGetTaskExecuteRecord(Map<String, Long> map) {
                StringBuilder logResult = new StringBuilder("【Monitor】【" + projectName + "】Tasks cost time detail as follow. \n");
                Set<String> keys = map.keySet();
                for (String key : keys) {
                    long value = map.get(key);
                    logResult.append("【Task】").append(key).append(" ，cost time is ").append(value).append("(ms)\n");
                }
                DBTLogger.LogD(TAG, logResult.toString());
            }

            @Override
            public void onGetProjectExecuteTime(long time) {
                DBTLogger.LogD(TAG, "【Monitor】【" + projectName + "】Tasks cost total time " + time + "(ms)");
            }
        });
        // start is called after the project has been added to the same manager instance.
        TaskerManager.getInstance(context).start();
    }

    private static String getFile(String fileName, Context context) {
        StringBuilder content = new StringBuilder();
        try {
            AssetManager am = context.getAssets();
            // am.open throws FileNotFoundException for an absent asset, which is swallowed so that
            // file contributes "".
            BufferedReader reader = new BufferedReader(new InputStreamReader(am.open(fileName)));
            String line;
            while ((line = reader.readLine()) != null) {
                // Lines are joined without separators, so the XML must not depend on line breaks,
                // for example to separate attributes.
                content.append(line);
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
            e.printStackTrace();
        }
        return content.toString();
    }
}
