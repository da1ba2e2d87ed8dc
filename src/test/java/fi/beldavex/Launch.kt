/*
 * Captures the launch screen for inspection: it dumps the whole semantics tree to stdout and
 * writes a PNG of the root node.
 */
package fi.beldavex

import android.graphics.Bitmap
import androidx.compose.ui.graphics.asAndroidBitmap
import androidx.compose.ui.test.*
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import java.io.File
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** Starts the app (not a test): prints the screen, writes target/launch.png. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launch {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun launch() {
        // Int.MAX_VALUE as the depth prints every nested node.
        println(rule.onRoot().printToString(Int.MAX_VALUE))
        // captureToImage needs the native graphics mode set on the class, and the target directory
        // must already exist or opening the stream throws.
        File("target/launch.png").outputStream().use {
            rule.onRoot().captureToImage().asAndroidBitmap().compress(Bitmap.CompressFormat.PNG, 100, it)
        }
    }
}
