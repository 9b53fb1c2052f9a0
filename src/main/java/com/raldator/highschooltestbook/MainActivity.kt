/*
 * Hosts a four-tab main screen whose first three tabs are described by a JSON config and whose
 * fourth opens MyFragment. initView parses that config into App.instance.config, builds the
 * fragment list from it and labels the tab buttons, so these steps need the config before they
 * run. A button at index i switches the container to fragments[i]. Switching goes through
 * toggleFragment, which loads tab icons on a worker thread and then changes the buttons and
 * fragments on the UI thread. The screen also shows a no-network dialog, a red-dot indicator, an
 * update prompt, a popup ad and a double-press exit.
 */
package com.raldator.highschooltestbook

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.raldator.highschooltestbook.application.App
import com.raldator.highschooltestbook.application.DialogUtil
import com.raldator.highschooltestbook.base.BaseActivity
import com.raldator.highschooltestbook.bean.Config
import com.raldator.highschooltestbook.fragment.HomeFragment
import com.raldator.highschooltestbook.fragment.MyFragment
import com.raldator.highschooltestbook.fragment.WebFragment
import com.raldator.zh.bafenyilib.BFYMethod
import com.raldator.zh.bafenyilib.BFYMethodListener
import com.raldator.zh.bafenyilib.config.BFYConfig
import com.raldator.zh.bafenyilib.util.Enum.ShowUpdateType
import com.bfy.adlibrary.BFYAdMethod
import com.bfy.adlibrary.impl.HomePopAdCallback
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ToastUtils
import com.bumptech.glide.Glide
import com.google.gson.Gson
import kotlinx.android.synthetic.main.activity_main.*
import per.goweii.anylayer.AnyLayer

/**
 * The tab buttons and the fragments list share indexes 0 to 3, and lastSelectedPosition records
 * which of them is currently shown.
 */
class MainActivity : BaseActivity() {
    /**
     * Set while a tab switch is in progress, so toggleFragment ignores further calls until the
     * UI-thread part of the switch clears it.
     */
    var isToggle = false
    /**
     * Index into fragments of the visible tab; toggleFragment hides this fragment before showing
     * the new one.
     */
    private var lastSelectedPosition: Int = 0
    private var fragments: ArrayList<Fragment>? = null
    private var homeFragment: HomeFragment? = null
    private var firstFragment: WebFragment? = null
    private var secondFragment: WebFragment? = null
    private var myFragment: MyFragment? = null
    /**
     * Time in milliseconds of the last back press that did not exit, read by onBackPressed.
     */
    private var backPressedLastTime: Long = 0
    override fun initView(savedInstanceState: Bundle?) {
        swipeBackLayout.setEnableGesture(false)
        // Takes the remote "config" parameter and falls back to getLocalJson(). It must run before
        // getFragments() and initTab(), because both dereference App.instance.config.tabbar with
        // !! and need at least three entries.
        App.instance!!.config = Gson().fromJson(BFYConfig.getOtherParamsForKey("config", getLocalJson()),Config::class.java)
        // The order matters: the list must exist before initFragment() places
        // fragments[lastSelectedPosition] (index 0) and before initTab() calls toggleFragment(0).
        fragments = getFragments()
        initFragment()
        initTab()
        showLocalInsertAd()
        rbt_main_first.setOnClickListener {
            // Each tab click returns early when isFastClick(300) is true; otherwise it passes the
            // button's fixed index to toggleFragment.
            if (isFastClick(300)) return@setOnClickListener
            toggleFragment(0)
        }
        rbt_main_second.setOnClickListener {
            if (isFastClick(300)) return@setOnClickListener
            // Tabs 1 and 2 also call jgAnalyze with a fixed string before switching.
            App.get().jgAnalyze(this, "018-1.0.0-function3")
            toggleFragment(1)
        }
        rbt_main_third.setOnClickListener {
            if (isFastClick(300)) return@setOnClickListener
            App.get().jgAnalyze(this, "019-1.0.0-function4")
            toggleFragment(2)
        }
        rbt_main_four.setOnClickListener {
            if (isFastClick(300)) return@setOnClickListener
            toggleFragment(3)
        }
        // Checked once at start-up. The layer cannot be closed by touching outside or by the back
        // key, so the retry view is the only way out.
        if (!isInternetAvailable(this)) {
            AnyLayer.with(this).contentView(R.layout.view_network).cancelableOnTouchOutside(false)
                .cancelableOnClickKeyBack(false).onClick(R.id.tv_again, { layer, _ ->
                    if (isInternetAvailable(this)) {
                        layer.dismiss()
                    }
                })
                .show()
        }
        // The dot is hidden only when the locally stored "PrivacyPolicy" string equals the remote
        // parameter, and both default to the same value when absent.
        iv_red.setVisibility(if (SPUtils.getInstance().getString("PrivacyPolicy", "") == BFYConfig.getOtherParamsForKey("PrivacyPolicy", "")) View.INVISIBLE else View.VISIBLE)
    }

    override fun onResume() {
        super.onResume()
        // Repeats the check from initView, so a value stored while this activity was paused takes
        // effect when it returns.
        iv_red.setVisibility(if (SPUtils.getInstance().getString("PrivacyPolicy", "") == BFYConfig.getOtherParamsForKey("PrivacyPolicy", "")) View.INVISIBLE else View.VISIBLE)
    }

    /**
     * Asks for the update type and then, after 500 ms on the main looper, shows the update dialog
     * unless the result is ShowUpdateTypeNone. The second argument of set_update is true only for
     * ShowUpdateTypeForceUpdate.
     */
    override fun initAnylayerShow() {
        BFYMethod.getUpdateType(true,false,object : BFYMethodListener.GetUpdateResult {
            override fun onResult(showUpdateType: ShowUpdateType) {
                Handler(Looper.getMainLooper()).postDelayed({
                    if (showUpdateType != ShowUpdateType.ShowUpdateTypeNone) {
                        DialogUtil.set_update(this@MainActivity,
                            showUpdateType == ShowUpdateType.ShowUpdateTypeForceUpdate
                        )
                    }
                }, 500)
            }
        })
    }

    /**
     * Button i takes the name of tabbar[i], which matches getFragments() placing the fragment for
     * tabbar[i] at index i. The fourth label is fixed in code, and the method ends by selecting
     * tab 0.
     */
    private fun initTab() {
        rbt_main_first.text = App.instance!!.config!!.tabbar!![0]!!.name
        rbt_main_second.text = App.instance!!.config!!.tabbar!![1]!!.name
        rbt_main_third.text = App.instance!!.config!!.tabbar!![2]!!.name
        rbt_main_four.text = "我的"
        toggleFragment(0)
    }

    private fun initFragment() {
        val beginTransaction = supportFragmentManager.beginTransaction()
        // Shows the first fragment straight away with replace; later switches use hide/show/add
        // instead, so each fragment keeps its state.
        beginTransaction.replace(R.id.fl_main, fragments!![lastSelectedPosition])
        beginTransaction.commitAllowingStateLoss()
    }

    private fun toggleFragment(position: Int) {
        // The worker thread and the UI-thread runnable are asynchronous, so this flag stops two
        // switches from overlapping and leaving lastSelectedPosition out of step with what is
        // shown.
        if (isToggle) return
        isToggle = true
        // Tab icons are loaded synchronously, so do it off the main thread
        Thread {
            // Each icon is requested at 36 dp square. get() blocks until Glide has loaded the
            // image; an icon that fails to load is left out and the tab still switches.
            val firstDrawable = runCatching { Glide.with(this).load(if (position == 0) App.instance!!.config!!.tabbar!![0]!!.selectImg else App.instance!!.config!!.tabbar!![0]!!.normalImg).submit(SizeUtils.dp2px(36f), SizeUtils.dp2px(36f)).get() }.getOrNull()
            // Icons are chosen by position: the tab being selected gets selectImg and the others
            // get normalImg. For position 1, tab 1 loads tabbar[1].selectImg while tabs 0 and 2
            // load their normalImg.
            val secondDrawable = runCatching { Glide.with(this).load(if (position == 1) App.instance!!.config!!.tabbar!![1]!!.selectImg else App.instance!!.config!!.tabbar!![1]!!.normalImg).submit(SizeUtils.dp2px(36f), SizeUtils.dp2px(36f)).get() }.getOrNull()
            val thirdDrawable = runCatching { Glide.with(this).load(if (position == 2) App.instance!!.config!!.tabbar!![2]!!.selectImg else App.instance!!.config!!.tabbar!![2]!!.normalImg).submit(SizeUtils.dp2px(36f), SizeUtils.dp2px(36f)).get() }.getOrNull()
            runOnUiThread {
                rbt_main_first.isChecked = position == 0
                rbt_main_first.setCompoundDrawablesRelativeWithIntrinsicBounds(null, firstDrawable, null, null)
                rbt_main_second.isChecked = position == 1
                rbt_main_second.setCompoundDrawablesRelativeWithIntrinsicBounds(null, secondDrawable, null, null)
                rbt_main_third.isChecked = position == 2
                rbt_main_third.setCompoundDrawablesRelativeWithIntrinsicBounds(null, thirdDrawable, null, null)
                rbt_main_four.isChecked = position == 3
                // The fourth tab's icons come from local mipmap resources rather than from the
                // config.
                rbt_main_four.setCompoundDrawablesRelativeWithIntrinsicBounds(null, ContextCompat.getDrawable(this, if (position == 3) R.mipmap.ic_tab_four_select else R.mipmap.ic_tab_four_normal), null, null)
                val beginTransaction = supportFragmentManager.beginTransaction()
                val targetFragment = fragments!![position]
                // A fragment is added to fl_main the first time its tab is chosen, and after that
                // it is only shown and hidden.
                if (targetFragment.isAdded) {
                    beginTransaction.hide(fragments!![lastSelectedPosition]).show(targetFragment)
                } else {
                    beginTransaction.hide(fragments!![lastSelectedPosition]).add(R.id.fl_main, targetFragment)
                }
                // backToFirstPage() is called on the WebFragment being left, and only if it is added.
                if (fragments!![lastSelectedPosition].isAdded && fragments!![lastSelectedPosition] is WebFragment) {
                    (fragments!![lastSelectedPosition] as WebFragment).backToFirstPage()
                }
                beginTransaction.commitAllowingStateLoss()
                // Updated only after the commit, so the next switch hides the fragment shown here;
                // the flag is cleared last.
                lastSelectedPosition = position
                isToggle = false
            }
        }.start()
    }

    /**
     * Instances are created only if the fields are null, so another call reuses the same
     * fragments. Only the two WebFragments receive a URL and title, taken from the non-home tabbar
     * entries in order.
     */
    private fun getFragments(): ArrayList<Fragment> {
        val fragments = ArrayList<Fragment>()
        if (homeFragment == null) {
            homeFragment = HomeFragment()
        }
        if (firstFragment == null) {
            firstFragment = WebFragment()
        }
        if (secondFragment == null) {
            secondFragment = WebFragment()
        }
        if (myFragment == null) {
            myFragment = MyFragment()
        }
        // If no entry has type "home", homeIndex stays 0 and tab 0 is treated as home.
        var homeIndex = 0
        for (i in 0 until App.instance!!.config!!.tabbar!!.size) {
            if (App.instance!!.config!!.tabbar!![i]!!.type == "home") {
                homeIndex = i
                break
            }
        }
        // Three branches cover home at index 0, 1 or 2, and the WebFragments fill the other two
        // slots in tabbar order. With home at index 1, for example, the list is [web(tabbar[0]),
        // home, web(tabbar[2]), my].
        if (homeIndex == 0) {
            fragments.add(homeFragment!!)
            fragments.add(firstFragment!!)
            fragments.add(secondFragment!!)
            firstFragment!!.setUrl(App.instance!!.config!!.tabbar!![1]!!.link!!)
            firstFragment!!.setTitle(App.instance!!.config!!.tabbar!![1]!!.name!!)
            secondFragment!!.setUrl(App.instance!!.config!!.tabbar!![2]!!.link!!)
            secondFragment!!.setTitle(App.instance!!.config!!.tabbar!![2]!!.name!!)
        } else if (homeIndex == 1) {
            fragments.add(firstFragment!!)
            fragments.add(homeFragment!!)
            fragments.add(secondFragment!!)
            firstFragment!!.setUrl(App.instance!!.config!!.tabbar!![0]!!.link!!)
            firstFragment!!.setTitle(App.instance!!.config!!.tabbar!![0]!!.name!!)
            secondFragment!!.setUrl(App.instance!!.config!!.tabbar!![2]!!.link!!)
            secondFragment!!.setTitle(App.instance!!.config!!.tabbar!![2]!!.name!!)
        } else if (homeIndex == 2) {
            fragments.add(firstFragment!!)
            fragments.add(secondFragment!!)
            fragments.add(homeFragment!!)
            firstFragment!!.setUrl(App.instance!!.config!!.tabbar!![0]!!.link!!)
            firstFragment!!.setTitle(App.instance!!.config!!.tabbar!![0]!!.name!!)
            secondFragment!!.setUrl(App.instance!!.config!!.tabbar!![1]!!.link!!)
            secondFragment!!.setTitle(App.instance!!.config!!.tabbar!![1]!!.name!!)
        }
        fragments.add(myFragment!!)
        return fragments
    }

    fun showLocalInsertAd() {
        // Nothing is shown in review state or when ad display is off. Otherwise the popup ad uses
        // the remote "adJson" and "isShowPopAd" values, the latter defaulting to "off".
        if (BFYMethod.isReviewState() || !BFYMethod.isShowAdState()) return
        BFYAdMethod.showHomePopAd(this, BFYConfig.getAdServer(), BFYConfig.getOtherParamsForKey("adJson", ""), false, BFYConfig.getOtherParamsForKey("isShowPopAd", "off"),
            object : HomePopAdCallback {
                override fun getPopAdSuccess() {
                }

                override fun onShowHomePopAd() {
                }

                override fun onCompleteHomePopAd() {
                }
            })
    }

    override fun onBackPressed() {
        // Exits only if two presses come less than 1000 ms apart. For example, a press at 5000
        // stores the time and shows a toast; a press at 5600 (600 ms later) exits; a press at 6200
        // instead (1200 ms later) shows the toast again and stores 6200.
        if (System.currentTimeMillis() - backPressedLastTime < 1000) {
            super.onBackPressed()
        } else {
            backPressedLastTime = System.currentTimeMillis()
            ToastUtils.showLong("再按一次退出")
        }
    }

    override val layout: Int get() = R.layout.activity_main

    /**
     * Built-in fallback for the "config" parameter, holding tabbar, banner, itemFirst and
     * itemSecond sections. Its first tabbar entry has type "home", so getFragments() takes the
     * homeIndex 0 branch, and that entry's empty link is never read.
     */
    fun getLocalJson(): String {
        return "{\n" +
                "  \"tabbar\":[\n" +
                "    {\n" +
                "      \"type\":\"home\",\n" +
                "      \"name\":\"首页\",\n" +
                "      \"normalImg\":\"http://assets.example/高考志愿指南/ic_tab_first_normal.png\",\n" +
                "      \"selectImg\":\"http://assets.example/高考志愿指南/ic_tab_first_select.png\",\n" +
                "      \"link\":\"\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"type\":\"link\",\n" +
                "      \"name\":\"选院校\",\n" +
                "      \"normalImg\":\"http://assets.example/高考志愿指南/ic_tab_second_normal.png\",\n" +
                "      \"selectImg\":\"http://assets.example/高考志愿指南/ic_tab_second_select.png\",\n" +
                "      \"link\":\"https://gkcx.eol.cn/school/search\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"type\":\"link\",\n" +
                "      \"name\":\"毕业薪酬\",\n" +
                "      \"normalImg\":\"http://assets.example/高考志愿指南/ic_tab_third_normal.png\",\n" +
                "      \"selectImg\":\"http://assets.example/高考志愿指南/ic_tab_third_select.png\",\n" +
                "      \"link\":\"https://gkcx.eol.cn/special?sortIndex=2\"\n" +
                "    }\n" +
                "  ],\n" +
                "  \"banner\":[\n" +
                "    {\n" +
                "      \"name\":\"热门专业\",\n" +
                "      \"img\":\"http://assets.example/高考志愿指南/remenzhuanye.png\",\n" +
                "      \"link\":\"https://gkcx.eol.cn/special\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"name\":\"高考估分\",\n" +
                "      \"img\":\"http://assets.example/高考志愿指南/gaokaogufen.png\",\n" +
                "      \"link\":\"https://tiku.baidu.com/gaokaogufen\"\n" +
                "    }\n" +
                "  ],\n" +
                "  \"itemFirst\":[\n" +
                "    {\n" +
                "      \"name\":\"高考真题\",\n" +
                "      \"img\":\"http://assets.example/高考志愿指南/gaokaozhenti.png\",\n" +
                "      \"link\":\"https://g.eol.cn/question?localProvince=35\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"name\":\"高考时间\",\n" +
                "      \"img\":\"http://assets.example/高考志愿指南/gaokaoshijian.png\",\n" +
                "      \"link\":\"https://gkcx.eol.cn/quanzhidao\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"name\":\"高考估分\",\n" +
                "      \"img\":\"http://assets.example/高考志愿指南/gaokaofufen.png\",\n" +
                "      \"link\":\"https://tiku.baidu.com/gaokaogufen\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"name\":\"院校排名\",\n" +
                "      \"img\":\"http://assets.example/高考志愿指南/yuanxiaopaiming.png\",\n" +
                "      \"link\":\"https://gkcx.eol.cn/school/search\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"name\":\"一分一段\",\n" +
                "      \"img\":\"http://assets.example/高考志愿指南/yifenyiduan.png\",\n" +
                "      \"link\":\"https://gkcx.eol.cn/colleges/bypart\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"name\":\"特殊招生\",\n" +
                "      \"img\":\"http://assets.example/高考志愿指南/tesuzhaosheng.png\",\n" +
                "      \"link\":\"https://g.eol.cn/specialtype?localProvince=35\"\n" +
                "    },\n" +
                "    {\n" +
                "      \"name\":\"心理调节\",\n" +
                "      \"img\":\"http://assets.example/高考志愿指南/xinlitiaojie.png\",\n" +
                "      \"link\":\"https://g.eol.cn/information\"\n" +
                "    }\n" +
                "  ],\n" +
                "  \"itemSecond\": {\n" +
                "    \"name\":\"野鸡大学名单\",\n" +
                "    \"img\":\"http://assets.example/高考志愿指南/yejidaxue.png\",\n" +
                "    \"link\":\"https://gkcx.eol.cn/colleges/bogus\"\n" +
                "  }\n" +
                "}"
    }

}
