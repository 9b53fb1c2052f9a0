// Working replacement for the banner library com.ms.banner, which no registry serves: one page shows
// at a time, the pages advance by themselves once started, and a tap reports the page's position.
package com.ms.banner

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.ms.banner.holder.BannerViewHolder

class Banner(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {
    private var pages: List<*> = emptyList<Any>()
    private var current = 0
    private var onBannerClickListener: OnBannerClickListener? = null
    private val advance = object : Runnable {
        override fun run() {
            showPage(current + 1)
            postDelayed(this, DELAY)
        }
    }

    fun interface OnBannerClickListener {
        fun onBannerClick(pages: List<*>, position: Int)
    }

    fun <T> setPages(pages: List<T>?, holder: BannerViewHolder<T>): Banner {
        removeAllViews()
        this.pages = pages.orEmpty()
        pages.orEmpty().forEachIndexed { position, data ->
            val page = holder.createView(context, position, data)
            page.setOnClickListener { onBannerClickListener?.onBannerClick(this.pages, position) }
            addView(page, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
        showPage(0)
        return this
    }

    /** Every page is kept alive here, whatever the limit. */
    fun setOffscreenPageLimit(limit: Int): Banner = this

    /** Style 0 draws no indicator, and this banner draws none. */
    fun setBannerStyle(style: Int): Banner = this

    fun start(): Banner {
        removeCallbacks(advance)
        if (childCount > 1) postDelayed(advance, DELAY)
        return this
    }

    fun setOnBannerClickListener(listener: OnBannerClickListener): Banner {
        onBannerClickListener = listener
        return this
    }

    private fun showPage(position: Int) {
        current = if (childCount == 0) 0 else position % childCount
        for (i in 0 until childCount) getChildAt(i).visibility = if (i == current) VISIBLE else GONE
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(advance)
        super.onDetachedFromWindow()
    }

    private companion object {
        const val DELAY = 3000L
    }
}
