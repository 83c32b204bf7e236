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

/**
 * Loads an asset for the running platform version, reporting through the callback and posting work
 * to the executor.
 */
public final class AssetLoader {
    public final File file;
    public final String fileName;
    public final EventCallback callback;
    public final Executor executor;
    public final byte[] key;
    public Chunk[] chunks;
    public byte[] header;
    public boolean ready;

    public AssetLoader(AssetManager assetManager, Executor executor, EventCallback eventCallback, String str, File file) {
        this.ready = false;
        this.executor = executor;
        this.callback = eventCallback;
        this.fileName = str;
        this.file = file;
        // Pick the format matching the running platform version; older versions get none.
        int sdk = Build.VERSION.SDK_INT;
        byte[] key;
        // Versions 31 and above share one format; 25 shares 24's, and 29 and 30 share 28's.
        if (sdk >= 31) {
            key = AssetInstaller.FORMAT_31;
        } else {
            switch (sdk) {
                case 24:
                case 25:
                    key = AssetInstaller.FORMAT_24;
                    break;
                case 26:
                    key = AssetInstaller.FORMAT_26;
                    break;
                case 27:
                    key = AssetInstaller.FORMAT_27;
                    break;
                case 28:
                case 29:
                case 30:
                    key = AssetInstaller.FORMAT_28;
                    break;
                default:
                    // Below 24 key stays null, so code reading key has to handle null.
                    key = null;
                    break;
            }
        }
        this.key = key;
    }

    /**
     * Returns null when the asset cannot be opened; if the message mentions compression, onFailure
     * is signalled first.
     */
    public final FileInputStream openAssetStream(AssetManager assetManager, String str) throws IOException {
        try {
            return assetManager.openFd(str).createInputStream();
        } catch (FileNotFoundException e) {
            String message = e.getMessage();
            if (message != null && message.contains("compressed")) {
                this.callback.onFailure();
            }
            return null;
        }
    }

    public final void dispatch(int kind, Serializable payload) {
        this.executor.execute(new IndexedRunnable(
            kind,
            2,
            this,
            payload
        ));
    }
}
