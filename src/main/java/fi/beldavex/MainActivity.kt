/*
 * Hosts the BeldavexApp Compose UI, and the reminder notification's tap intent opens it.
 */
package fi.beldavex

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            BeldavexApp()
        }
    }
}
