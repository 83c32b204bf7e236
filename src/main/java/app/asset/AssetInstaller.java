/*
 * Builds an AssetLoader for one fixed destination file, then runs the checks in order: a format
 * must exist for the running SDK, an existing file is kept unless force is set, and the asset must
 * open. Only then is the file rewritten as the marker followed by the asset's bytes. Each path
 * that returns normally reports exactly one result code through the loader's dispatch.
 */
package app.asset;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.concurrent.Executor;

/**
 * Copies the start-up asset, behind the running version's format marker, into a file under the
 * app's files folder, and reports the outcome through AssetLoader.dispatch.
 */
public final class AssetInstaller {
    /**
     * Each marker is four ASCII bytes ending in a newline; the loader picks one by platform
     * version, and it becomes the first bytes of the installed file.
     */
    public static final byte[] FORMAT_24 = {'F', '2', '4', '\n'};
    public static final byte[] FORMAT_26 = {'F', '2', '6', '\n'};
    public static final byte[] FORMAT_27 = {'F', '2', '7', '\n'};
    public static final byte[] FORMAT_28 = {'F', '2', '8', '\n'};
    public static final byte[] FORMAT_31 = {'F', '3', '1', '\n'};

    public static final String ASSET_NAME = "startup.bin";

    /**
     * The payload sent with each code is the File for INSTALLED and ALREADY_INSTALLED, the SDK
     * level for NO_FORMAT, the asset name for ASSET_UNREADABLE and the IOException for
     * WRITE_FAILED.
     */
    public static final int RESULT_INSTALLED = 0;
    public static final int RESULT_ALREADY_INSTALLED = 1;
    public static final int RESULT_NO_FORMAT = 2;
    public static final int RESULT_ASSET_UNREADABLE = 3;
    public static final int RESULT_WRITE_FAILED = 4;

    public static final EventCallback DEFAULT_CALLBACK = new EventCallback() {
        @Override
        public void onEvent(int kind, Serializable payload) {
            Log.i("AssetInstaller", "Install result " + kind + ": " + payload);
        }

        @Override
        public void onFailure() {
            Log.w("AssetInstaller", "The asset is compressed and cannot be opened");
        }
    };

    private AssetInstaller() {
    }

    public static void install(Context context, Executor executor, EventCallback callback, boolean force) {
        AssetManager assets = context.getAssets();
        File file = new File(context.getFilesDir(), ASSET_NAME);
        AssetLoader loader = new AssetLoader(assets, executor, callback, ASSET_NAME, file);
        // This is checked before the file is looked at, so nothing is created on an unsupported
        // platform; on SDK 23 the result is RESULT_NO_FORMAT with 23 and no file.
        if (loader.format == null) {
            loader.dispatch(RESULT_NO_FORMAT, Build.VERSION.SDK_INT);
            return;
        }
        // Only existence counts: a file holding anything, even unrelated text, is reported as
        // installed until force is passed.
        if (file.exists() && !force) {
            loader.dispatch(RESULT_ALREADY_INSTALLED, file);
            return;
        }
        // Try-with-resources accepts a null resource and simply does not close it, which is why
        // the null check can sit inside the block.
        try (FileInputStream in = loader.openAssetStream(assets, ASSET_NAME)) {
            if (in == null) {
                loader.dispatch(RESULT_ASSET_UNREADABLE, ASSET_NAME);
                return;
            }
            // Opening the stream truncates any earlier file, so a forced install replaces the file
            // rather than appending to it.
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(loader.format);
                byte[] buffer = new byte[8192];
                // read returns -1 at the end, which ends the loop, and each chunk is written at
                // the length actually read.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            }
        } catch (IOException e) {
            loader.dispatch(RESULT_WRITE_FAILED, e);
            return;
        }
        // This line is reached only after both streams are closed, so the file is complete when
        // RESULT_INSTALLED arrives.
        loader.dispatch(RESULT_INSTALLED, file);
    }
}
