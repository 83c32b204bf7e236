/*
 * Runs the asset install off the caller's thread in two steps: kind 0 only schedules a new task of
 * kind 1 on a one-thread executor. Any other kind calls AssetInstaller.install directly with a new
 * InstallListener and the default callback.
 */
package app.asset;

import android.content.Context;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public final class StartupTask implements Runnable {
    public final Context context;
    public final int kind;

    public StartupTask(Context context, int kind) {
        this.kind = kind;
        this.context = context;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                // Hand the work to a single background thread.
                new ThreadPoolExecutor(0, 1,
                    0L, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue())
                    .execute(new StartupTask(this.context, 1));
                return;
            default:
                InstallListener listener = new InstallListener();
                AssetInstaller.install(
                    this.context, listener,
                    AssetInstaller.DEFAULT_CALLBACK, false);
                return;
        }
    }
}
