/*
 * Exercises AssetInstaller and AssetLoader against the real packaged asset, recording every
 * callback event and counting failures.
 */
package app.asset

import android.os.Build
import java.io.File
import java.io.Serializable
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class AssetInstallTest {
  private val context = RuntimeEnvironment.getApplication()
  private val file = File(context.filesDir, AssetInstaller.ASSET_NAME)
  /**
   * The installed file should be the FORMAT_31 marker followed by the asset's bytes; FORMAT_31 is
   * the marker the test platform's version selects.
   */
  private val expected = AssetInstaller.FORMAT_31 + context.assets.open(AssetInstaller.ASSET_NAME).readBytes()
  private val events = ArrayList<Pair<Int, Serializable?>>()
  private var failures = 0
  private val callback = object : EventCallback {
    override fun onEvent(kind: Int, payload: Serializable?) {
      events.add(kind to payload)
    }

    override fun onFailure() {
      failures++
    }
  }

  @Test
  fun startupTaskCopiesTheAssetBehindItsFormatInTheBackground() {
    // StartupTask works in the background, so the test polls for up to five seconds until the file
    // reaches the expected length.
    StartupTask(context, 0).run()
    val end = System.currentTimeMillis() + 5000
    while (file.length() < expected.size && System.currentTimeMillis() < end) Thread.sleep(10)
    assertArrayEquals(expected, file.readBytes())
  }

  @Test
  fun aSecondInstallFindsTheFileUnlessForced() {
    AssetInstaller.install(context, InstallListener(), callback, false)
    AssetInstaller.install(context, InstallListener(), callback, false)
    // Overwriting the file does not make it missing; only force reinstalls, and the stale text is
    // then replaced.
    file.writeText("stale")
    AssetInstaller.install(context, InstallListener(), callback, true)
    assertEquals(listOf(AssetInstaller.RESULT_INSTALLED, AssetInstaller.RESULT_ALREADY_INSTALLED, AssetInstaller.RESULT_INSTALLED),
      events.map { it.first })
    assertArrayEquals(expected, file.readBytes())
  }

  @Test
  fun formatFollowsThePlatformVersionAndNoneExistsBelow24() {
    // Level 25 shares the marker of 24, level 30 uses that of 28, and level 23 has none.
    val formats = mapOf(24 to AssetInstaller.FORMAT_24, 25 to AssetInstaller.FORMAT_24, 26 to AssetInstaller.FORMAT_26,
      27 to AssetInstaller.FORMAT_27, 30 to AssetInstaller.FORMAT_28, 31 to AssetInstaller.FORMAT_31, 23 to null)
    try {
      for ((sdk, format) in formats) {
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", sdk)
        assertArrayEquals(format, AssetLoader(context.assets, InstallListener(), callback, "x", file).format)
      }
      // mapOf keeps insertion order, so the SDK is still 23 here, and install reports
      // RESULT_NO_FORMAT with 23 without creating the file.
      AssetInstaller.install(context, InstallListener(), callback, false)
    } finally {
      // The SDK level is restored in finally so that later tests see a supported version.
      ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
    }
    // Constructing the loaders reported nothing; the single event comes from install.
    assertEquals(listOf(AssetInstaller.RESULT_NO_FORMAT to 23), events)
    assertFalse(file.exists())
  }

  @Test
  fun aCompressedAssetSignalsFailureAndAMissingOneOpensNothing() {
    val loader = AssetLoader(context.assets, InstallListener(), callback, "compressed.txt", file)
    // A compressed asset opens as null and fires onFailure once; a missing asset opens as null
    // without a failure.
    assertNull(loader.openAssetStream(context.assets, "compressed.txt"))
    assertEquals(1, failures)
    assertNull(loader.openAssetStream(context.assets, "missing.bin"))
    assertEquals(1, failures)
  }
}
