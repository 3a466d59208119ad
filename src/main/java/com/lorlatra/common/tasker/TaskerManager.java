package com.lorlatra.common.tasker;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 启动任务引擎。项目文件形如
 * {@code <project creator="ITaskCreator 实现类"><task name="B" depends="A"/>...</project>}
 * （一个文件可含多个 project）：每个 task 由 creator 按名字创建，depends 为逗号分隔的同项目任务名。
 * start 执行已加入而尚未开始的项目，每个任务在其依赖全部结束后派发到自己的线程。
 */
public class TaskerManager {
    private static final String TAG = "Tasker";
    /**
     * Created lazily under the class lock.
     */
    private static TaskerManager instance;

    /**
     * Main-thread tasks are posted here unless they may run inline.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Cached pool: secondary tasks released together run in parallel, and idle threads are reused.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    /**
     * Guarded by this; start empties it so each project starts once.
     */
    private final List<Project> pendingProjects = new ArrayList<>();

    public static synchronized TaskerManager getInstance(Context context) {
        if (instance == null) {
            instance = new TaskerManager();
        }
        return instance;
    }

    /**
     * Each project tag gets a new creator instance, which needs a public no-arg constructor. Task
     * tags before any project tag are ignored. All projects in the file share the listener and
     * monitor.
     */
    public synchronized void addProjectsViaFile(InputStream file, OnProjectExecuteListener listener, OnGetMonitorRecordCallback monitor) {
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(file, null);
            Project project = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("project".equals(parser.getName())) {
                    // A missing or unknown creator class ends parsing; projects read before it
                    // stay pending.
                    ITaskCreator creator = (ITaskCreator) Class.forName(parser.getAttributeValue(null, "creator")).newInstance();
                    project = new Project(creator, listener, monitor);
                    pendingProjects.add(project);
                } else if ("task".equals(parser.getName()) && project != null) {
                    project.addTask(parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "depends"));
                }
            }
        } catch (Exception e) {
            // Wraps parse, reflection and createTask failures alike.
            throw new IllegalArgumentException("Tasker: unreadable project file", e);
        }
    }

    /**
     * Projects added while these run wait for the next start.
     */
    public void start() {
        List<Project> projects;
        synchronized (this) {
            // Copied and cleared under the lock, then started outside it so adding projects is not
            // blocked.
            projects = new ArrayList<>(pendingProjects);
            pendingProjects.clear();
        }
        for (Project project : projects) {
            project.start();
        }
    }

    private static void log(String msg) {
        if (TaskerConfig.loggable) {
            Log.d(TAG, msg);
        }
    }

    /**
     * waiting counts dependencies not yet finished; next lists the dependents to release when this
     * task ends.
     */
    private static class Node {
        final Task task;
        final List<String> depends = new ArrayList<>();
        final List<Node> next = new ArrayList<>();
        int waiting;

        Node(Task task) {
            this.task = task;
        }
    }

    private class Project {
        final ITaskCreator creator;
        final OnProjectExecuteListener listener;
        final OnGetMonitorRecordCallback monitor;
        /**
         * Insertion order keeps file order, so roots are dispatched in file order.
         */
        final Map<String, Node> nodes = new LinkedHashMap<>();
        /**
         * Filled in the order tasks end.
         */
        final Map<String, Long> record = new LinkedHashMap<>();
        int unfinished;
        long startTime;

        Project(ITaskCreator creator, OnProjectExecuteListener listener, OnGetMonitorRecordCallback monitor) {
            this.creator = creator;
            this.listener = listener;
            this.monitor = monitor;
        }

        /**
         * The task is created at parse time. A later task with the same name replaces the earlier
         * one.
         */
        void addTask(String name, String depends) {
            Task task = creator.createTask(name);
            task.name = name;
            Node node = new Node(task);
            if (!TextUtils.isEmpty(depends)) {
                // E.g. "A, B" gives A and B; a null or empty attribute gives no dependencies.
                for (String depend : depends.split(",")) {
                    node.depends.add(depend.trim());
                }
            }
            nodes.put(name, node);
        }

        /**
         * Dependencies are resolved here, so a task may name one declared later in the file.
         */
        void start() {
            List<Node> roots = new ArrayList<>();
            for (Node node : nodes.values()) {
                for (String depend : node.depends) {
                    Node before = nodes.get(depend);
                    if (before == null) {
                        // Thrown on the thread that calls start.
                        throw new IllegalStateException("Tasker: task " + node.task.name + " depends on unknown task " + depend);
                    }
                    // A name listed twice, e.g. depends="A,A", adds the node to A's next twice and
                    // sets waiting to 2, so both decrements still happen.
                    before.next.add(node);
                }
                node.waiting = node.depends.size();
                if (node.waiting == 0) {
                    roots.add(node);
                }
            }
            // Set before any dispatch, because inline tasks and worker threads decrement it at
            // once.
            unfinished = nodes.size();
            startTime = System.currentTimeMillis();
            listener.onProjectStart();
            // An empty project finishes at once; roots is then empty.
            if (unfinished == 0) {
                finish();
            }
            for (Node root : roots) {
                dispatch(root);
            }
        }

        /**
         * Runs on the releasing thread: the start caller for roots, otherwise the thread that
         * ended the last dependency.
         */
        void dispatch(final Node node) {
            Runnable runner = new Runnable() {
                @Override
                public void run() {
                    execute(node);
                }
            };
            if (node.task instanceof MainThreadTask) {
                if (node.task.runOnCurrentThread && Looper.myLooper() == Looper.getMainLooper()) {
                    runner.run();
                } else {
                    mainHandler.post(runner);
                }
            } else if (node.task.runOnCurrentThread) {
                // Inline on the releasing thread, which may be the main thread.
                runner.run();
            } else {
                executor.execute(runner);
            }
        }

        /**
         * If run throws, the exception propagates and this task is never counted as ended.
         */
        void execute(Node node) {
            long begin = System.currentTimeMillis();
            node.task.run();
            // Wall-clock ms, e.g. begin 1000 and end 1250 gives 250.
            long cost = System.currentTimeMillis() - begin;
            log("task " + node.task.name + " finished on " + Thread.currentThread().getName() + " in " + cost + "ms");
            List<Node> ready = new ArrayList<>();
            boolean projectDone;
            // Under the lock exactly one finishing dependency sees a dependent reach 0, and only
            // the last task sees unfinished reach 0.
            synchronized (this) {
                record.put(node.task.name, cost);
                for (Node next : node.next) {
                    if (--next.waiting == 0) {
                        ready.add(next);
                    }
                }
                projectDone = --unfinished == 0;
            }
            // Callbacks and dispatch happen outside the lock, so inline tasks never run while it
            // is held.
            listener.onTaskFinish(node.task.name);
            if (projectDone) {
                // When projectDone is true, ready is empty, since every task has ended.
                finish();
            }
            for (Node next : ready) {
                dispatch(next);
            }
        }

        /**
         * Runs once, on the last task's thread, or on the start caller for an empty project;
         * onProjectFinish comes before the monitor callbacks.
         */
        void finish() {
            listener.onProjectFinish();
            Map<String, Long> result;
            synchronized (this) {
                // The monitor gets a copy.
                result = new LinkedHashMap<>(record);
            }
            monitor.onGetTaskExecuteRecord(result);
            // Total ms from start to this call.
            monitor.onGetProjectExecuteTime(System.currentTimeMillis() - startTime);
        }
    }
}
