// Working replacement for the banner library com.ms.banner, which no registry serves: one page shows
// at a time, the pages advance by themselves once started, and a tap reports the page's position.
package com.ms.banner.holder

import android.content.Context
import android.view.View

interface BannerViewHolder<T> {
    fun createView(context: Context, position: Int, data: T?): View
}
