/*
 * Forwards each message to the matching android.util.Log level, always using the app's tag from
 * MyApp.
 */
package unnamed

import android.util.Log
import com.melvarix.golosario.MyApp

object L {
    private val TAG = MyApp.TAG
    fun d(msg: String) {
        Log.d(TAG, msg)
    }
    fun e(msg: String) {
        Log.e(TAG, msg)
    }
    fun i(msg: String) {
        Log.i(TAG, msg)
    }
    fun v(msg: String) {
        Log.v(TAG, msg)
    }
    fun w(msg: String) {
        Log.w(TAG, msg)
    }
}
