/*
 * Holds the state for loading one asset file: the constructor picks a format byte array by the
 * running SDK level, openAssetStream opens an asset from the AssetManager, and dispatch posts work
 * to the shared executor. Failures while opening go to the callback, and chunks, header and ready
 * are public and mutable, so other code fills and reads them.
 */
package app.asset;

import android.content.res.AssetManager;
import android.os.Build;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.Executor;

import tasks.IndexedRunnable;

public final class AssetLoader {
    public final File file;
    public final String fileName;
    public final EventCallback callback;
    public final Executor executor;
    public final byte[] format;
    public Chunk[] chunks;
    public byte[] header;
    /**
     * Set to false by the constructor; nothing here sets it to true.
     */
    public boolean ready;

    public AssetLoader(AssetManager assetManager, Executor executor, EventCallback eventCallback, String fileName, File file) {
        this.ready = false;
        this.executor = executor;
        this.callback = eventCallback;
        this.fileName = fileName;
        this.file = file;
        // Pick the format matching the running platform version; older versions get none.
        int sdk = Build.VERSION.SDK_INT;
        byte[] format;
        // Every level from S upward shares FORMAT_31; for example SDK 33 takes this branch, while
        // SDK 29 (Q) falls to the switch and gets FORMAT_28.
        if (sdk >= Build.VERSION_CODES.S) {
            format = AssetInstaller.FORMAT_31;
        } else {
            switch (sdk) {
                case Build.VERSION_CODES.N:
                case Build.VERSION_CODES.N_MR1:
                    format = AssetInstaller.FORMAT_24;
                    break;
                case Build.VERSION_CODES.O:
                    format = AssetInstaller.FORMAT_26;
                    break;
                case Build.VERSION_CODES.O_MR1:
                    format = AssetInstaller.FORMAT_27;
                    break;
                case Build.VERSION_CODES.P:
                case Build.VERSION_CODES.Q:
                case Build.VERSION_CODES.R:
                    format = AssetInstaller.FORMAT_28;
                    break;
                default:
                    // Below 24 format stays null, so code reading format has to handle null.
                    format = null;
                    break;
            }
        }
        this.format = format;
    }

    /**
     * Returns null on any FileNotFoundException, so callers must check for null; the callback's
     * onFailure fires only when the exception message mentions compressed, which is how openFd
     * reports an asset stored compressed in the package.
     */
    public final FileInputStream openAssetStream(AssetManager assetManager, String fileName) throws IOException {
        try {
            return assetManager.openFd(fileName).createInputStream();
        } catch (FileNotFoundException e) {
            String message = e.getMessage();
            if (message != null && message.contains("compressed")) {
                this.callback.onFailure();
            }
            return null;
        }
    }

    /**
     * Wraps the kind, this loader and the payload in an IndexedRunnable with the fixed value 2,
     * and runs it on the executor rather than on the caller's thread.
     */
    public final void dispatch(int kind, Serializable payload) {
        this.executor.execute(new IndexedRunnable(
            kind,
            2,
            this,
            payload
        ));
    }
}
