/*
 * Dumps the app's first screen. start() brings up MainActivity as TestSupport.launch() does, but
 * without setting the Firestore data folder or the sort order. print then walks the decor view
 * depth first, two spaces deeper per level.
 */
package com.melvarix.golosario

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.squareup.picasso.PicassoProvider
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * The start example (README): does the host's part, launches the launcher AdvActivity, runs the
 * looper past the 2 s splash into MainActivity and prints what is on the screen.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {

    @Test
    fun start() {
        Robolectric.setupContentProvider(PicassoProvider::class.java)
        val adv = Robolectric.buildActivity(AdvActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(adv).nextStartedActivity).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        println("${main.javaClass.simpleName}: ${main.supportActionBar?.title}")
        print(main.window.decorView, "")
    }

    private fun print(view: View, indent: String) {
        // A view that is not VISIBLE is skipped together with its whole subtree.
        if (view.visibility != View.VISIBLE) return
        // An id of 0 or below means no id. An id without a resource entry throws and is printed
        // without a name.
        val id = if (view.id <= 0) "" else runCatching { view.resources.getResourceEntryName(view.id) }.getOrDefault("")
        val text = (view as? TextView)?.text?.let { " \"$it\"" } ?: ""
        // Only views with a name or text get a line, but the children of silent groups are still
        // walked.
        if (id.isNotEmpty() || text.isNotEmpty()) println("$indent${view.javaClass.simpleName} $id$text")
        if (view is ViewGroup) (0 until view.childCount).forEach { print(view.getChildAt(it), "$indent  ") }
    }
}
