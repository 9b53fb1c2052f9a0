/*
 * Shows a static screen from the activity_attention layout and closes it when the pop_icon image
 * is tapped.
 */
package com.raldator.highschooltestbook

import android.os.Bundle
import android.widget.ImageView

import com.raldator.highschooltestbook.base.BaseActivity

class AttentionActivity : BaseActivity() {
    override val layout: Int
        get() = R.layout.activity_attention

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.pop_icon).setOnClickListener() {
            finish()
        }
    }
}
