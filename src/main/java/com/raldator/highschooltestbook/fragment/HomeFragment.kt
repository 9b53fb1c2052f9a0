/*
 * Builds a home screen with a four-column grid, a banner carousel, one promo image and a countdown
 * text that is redrawn every second. initView sets up the grid and the promo click, and starts a
 * CountDownTimer whose ticks call loadTime; onDestroyView cancels it. onStart copies the banner
 * image URLs from App.instance.config on a background thread, then has Glide fetch the first
 * banner image and the promo image. Their ready callbacks post to the UI thread, give each view
 * the bitmap's aspect ratio and fill it. Banner and promo clicks both open GKWebActivity with a
 * title and url from the same config entries.
 */
package com.raldator.highschooltestbook.fragment

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.os.CountDownTimer
import android.text.Spannable
import android.text.SpannableString
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.raldator.highschooltestbook.GKWebActivity
import com.raldator.highschooltestbook.R
import com.raldator.highschooltestbook.adapter.HomeAdapter
import com.raldator.highschooltestbook.application.App
import com.raldator.highschooltestbook.base.BaseFragment
import com.blankj.utilcode.util.ScreenUtils
import com.blankj.utilcode.util.SizeUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.ms.banner.Banner
import com.ms.banner.holder.BannerViewHolder

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.concurrent.thread

class HomeFragment : BaseFragment() {

    /**
     * Banner page URLs, rebuilt on each onStart in config.banner order, so a page position also
     * indexes config.banner in the click handler.
     */
    var bannerImgs: ArrayList<String>? = null
    /**
     * Kept so onDestroyView can cancel the ticks; without that, loadTime would keep firing after
     * the view is gone.
     */
    private var timer: CountDownTimer? = null

    /**
     * Every step looks views up through requireView, so this needs the fragment's view to exist
     * already.
     */
    override fun initView(savedInstanceState: Bundle?) {
        setStatusHeight(requireView().findViewById(R.id.iv_notch))
        countDownTime()
        requireView().findViewById<RecyclerView>(R.id.rv_list).layoutManager = GridLayoutManager(requireContext(), 4)
        requireView().findViewById<RecyclerView>(R.id.rv_list).adapter = HomeAdapter(requireContext())
        // The promo image opens config.itemSecond; its bitmap and height are set later, in
        // onStart.
        requireView().findViewById<ImageView>(R.id.iv_item).setOnClickListener {
            App.get().jgAnalyze(requireContext(), "017-1.0.0-function2")
            Intent(requireContext(), GKWebActivity::class.java).run {
                putExtra("title", App.instance!!.config!!.itemSecond!!.name)
                putExtra("url", App.instance!!.config!!.itemSecond!!.link)
                startActivity(this)
            }
        }
    }

    override fun onStart() {
        super.onStart()
        // A fresh list each time, so coming back to the fragment does not append the URLs a second
        // time.
        bannerImgs = ArrayList()
        // Config reads and Glide submissions run off the main thread, and the fragment can detach
        // meanwhile, hence the repeated isAdded checks.
        thread {
            App.instance!!.config!!.banner!!.forEach { bannerImgs!!.add(it!!.img.toString()) }
            if (!isAdded) return@thread
            // Only the first banner image is fetched as a bitmap, to learn its size; loadBanner
            // sizes the carousel from it and each page then loads its own URL. submit() has no
            // view target, so the bitmap reaches the code only through onResourceReady.
            Glide.with(this).asBitmap()
                .load(App.instance!!.config!!.banner!![0]!!.img)
                .listener(object : RequestListener<Bitmap> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Bitmap>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        // Returning false keeps Glide's default failure handling; the banner is
                        // then not set up in this pass.
                        return false
                    }

                    override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        if (!isAdded) return false
                        // The callback may run off the UI thread, so view work is posted there and
                        // isAdded is checked again because the fragment may detach before the post
                        // runs.
                        requireActivity().runOnUiThread {
                            if (!isAdded) return@runOnUiThread
                            loadBanner(resource!!)
                        }
                        return false
                    }
                }).submit()

            Glide.with(this).asBitmap()
                .load(App.instance!!.config!!.itemSecond!!.img)
                .listener(object : RequestListener<Bitmap> {
                    override fun onLoadFailed(
                        e: GlideException?,
                        model: Any?,
                        target: Target<Bitmap>?,
                        isFirstResource: Boolean
                    ): Boolean {
                        return false
                    }

                    override fun onResourceReady(resource: Bitmap?, model: Any?, target: Target<Bitmap>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                        if (!isAdded) return false
                        requireActivity().runOnUiThread {
                            if (!isAdded) return@runOnUiThread
                            requireView().findViewById<ImageView>(R.id.iv_item).apply {
                                layoutParams = layoutParams.apply {
                                    // Example: a 1080 px wide screen with 32dp as 96 px gives 984;
                                    // a 750x300 bitmap then yields 984 / 750 * 300 = 393.6,
                                    // truncated to 393 px.
                                    val scaleWidth = (ScreenUtils.getAppScreenWidth() - SizeUtils.dp2px(32f)).toDouble()
                                    height = (scaleWidth / resource!!.width * resource.height).toInt()
                                }
                            }
                            requireView().findViewById<ImageView>(R.id.iv_item).setImageBitmap(resource)
                        }
                        return false
                    }
                }).submit()
        }
    }

    /**
     * Gives the carousel the first image's aspect ratio at full width minus 32dp, then pages
     * through bannerImgs with HomeBannerHolder building each page.
     */
    fun loadBanner(img: Bitmap) {
        requireView().findViewById<Banner>(R.id.banneView).apply {
            layoutParams = layoutParams.apply {
                val scaleWidth = (ScreenUtils.getAppScreenWidth() - SizeUtils.dp2px(32f)).toDouble()
                height = (scaleWidth / img.width * img.height).toInt()
            }
        }
        // The offscreen limit equals the page count, so every page stays built at once.
        requireView().findViewById<Banner>(R.id.banneView).setPages(bannerImgs, HomeBannerHolder())
            .setOffscreenPageLimit(bannerImgs!!.size).setBannerStyle(0)
            .start()
        // i is the page position, used for name and link at the same index its URL has in
        // bannerImgs.
        requireView().findViewById<Banner>(R.id.banneView).setOnBannerClickListener { _, i ->
            Intent(requireContext(), GKWebActivity::class.java).run {
                putExtra("title", App.instance!!.config!!.banner!![i]!!.name)
                putExtra("url", App.instance!!.config!!.banner!![i]!!.link)
                startActivity(this)
            }
        }
    }

    class HomeBannerHolder : BannerViewHolder<String> {
        /**
         * Inflates one page with no parent and lets Glide load that page's URL string into it.
         */
        override fun createView(context: Context, position: Int, data: String?): View {
            val view = LayoutInflater.from(context).inflate(R.layout.item_home_banner, null)
            val ivImg = view.findViewById<ImageView>(R.id.iv_img)
            Glide.with(context).load(data).into(ivImg)
            return view
        }
    }

    private fun countDownTime() {
        // 432000000 ms is five days. The timer ticks once a second and redraws the countdown on
        // each tick until the view is destroyed. Nothing happens when it finishes.
        timer = object : CountDownTimer(432000000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                loadTime()
            }

            override fun onFinish() {
            }
        }
        timer?.start()
    }

    override fun onDestroyView() {
        timer?.cancel()
        super.onDestroyView()
    }

    /**
     * The time left is computed from the wall clock on each tick, not from millisUntilFinished, so
     * the text follows the fixed target time parsed below.
     */
    private fun loadTime() {
        if (!isAdded) return
        val examTime = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse("2021-06-07 09:00:00")
        val now = Date()
        // Once the target time has passed, diff is zero or negative and the text stays as last
        // drawn.
        val diff: Long = examTime!!.time - now.time
        if (diff > 0) {
            // Example: diff 90061000 ms is 90061 s, giving 1 second, 1 minute, 1 hour and 1 day.
            val second = (diff / 1000 % 60).toInt()
            val minute = (diff / 1000 / 60 % 60).toInt()
            val hour = (diff / 1000 / 60 / 60 % 24).toInt()
            val day = (diff / 1000 / 60 / 60 / 24).toInt()
            // Four padded numbers, each followed by a one-character unit, so the example above
            // gives 12 characters.
            val sb = SpannableString("${timeConvert(day)}\u5929${timeConvert(hour)}\u65f6${timeConvert(minute)}\u5206${timeConvert(second)}\u79d2")
            // Numbers at 0-2, 3-5, 6-8 and 9-11 get 28sp and the unit characters at 2, 5, 8 and 11
            // get 14sp; these offsets line up only while every number renders as two digits.
            sb.setSpan(AbsoluteSizeSpan(28, true), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) // 字体大小设置
            sb.setSpan(AbsoluteSizeSpan(14, true), 2, 3, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) // 字体大小设置

            sb.setSpan(AbsoluteSizeSpan(28, true), 3, 5, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) // 字体大小设置
            sb.setSpan(AbsoluteSizeSpan(14, true), 5, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) // 字体大小设置

            sb.setSpan(AbsoluteSizeSpan(28, true), 6, 8, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) // 字体大小设置
            sb.setSpan(AbsoluteSizeSpan(14, true), 8, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) // 字体大小设置

            sb.setSpan(AbsoluteSizeSpan(28, true), 9, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) // 字体大小设置
            sb.setSpan(AbsoluteSizeSpan(14, true), 11, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE) // 字体大小设置
            if (requireView().findViewById<TextView>(R.id.tv_countdown) != null) requireView().findViewById<TextView>(R.id.tv_countdown).text = sb
        }
    }

    /**
     * Pads to two digits: 7 gives "07", while 12 stays "12", and larger values keep all their
     * digits.
     */
    private fun timeConvert(i: Int): String {
        return if (i >= 10) i.toString() else "0$i"
    }

    /**
     * Every view id looked up above belongs to this layout.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_home
    }

}
