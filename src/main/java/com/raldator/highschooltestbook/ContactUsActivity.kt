/*
 * Shows a static screen from the activity_contact_us layout and closes it when the pop_icon image
 * is tapped.
 */
package com.raldator.highschooltestbook

import android.os.Bundle
import android.widget.ImageView

import com.raldator.highschooltestbook.base.BaseActivity

class ContactUsActivity : BaseActivity() {
    override val layout: Int
        get() = R.layout.activity_contact_us

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<ImageView>(R.id.pop_icon).setOnClickListener() {
            finish()
        }
    }
}
