/*
 * An Executor with no queue or thread: execute returns only after the task has finished.
 */
package app.asset;

import java.util.concurrent.Executor;

/** Runs each task on the calling thread. */
public final class InstallListener implements Executor {
    @Override
    public void execute(Runnable task) {
        task.run();
    }
}
