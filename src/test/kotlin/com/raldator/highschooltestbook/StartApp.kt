package com.raldator.highschooltestbook

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

/**
 * The start command (README): Robolectric launches the manifest's launcher activity with App as
 * the application, and this prints the text the first screen shows. -Dbfy.server=FILE gives the
 * maker's server answer (remote params) for the run.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        val context = RuntimeEnvironment.getApplication()
        System.getProperty("bfy.server")?.let { File(it).copyTo(File(context.filesDir, "bfy_server.json"), true) }
        val intent = context.packageManager.getLaunchIntentForPackage(context.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val launcher = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(launcher, intent).setup().get()
        println("== ${activity.javaClass.simpleName} shows:")
        printTexts(activity.window.decorView)
    }

    private fun printTexts(view: View) {
        if (view.visibility != View.VISIBLE) return
        if (view is TextView && view.text.isNotEmpty()) println(view.text)
        if (view is ViewGroup) for (i in 0 until view.childCount) printTexts(view.getChildAt(i))
    }
}
