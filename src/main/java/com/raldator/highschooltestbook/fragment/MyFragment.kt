/*
 * Builds the "my" screen: it shows the app name and version, and wires five rows to an update
 * check, the contact page, the user agreement, the privacy page and the attention page. A red
 * marker stays visible until the "PrivacyPolicy" value saved in SPUtils equals the value from
 * BFYConfig. Tapping the privacy row saves that value, and onResume checks the two again, so the
 * marker disappears once the user comes back.
 */
package com.raldator.highschooltestbook.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.raldator.highschooltestbook.AttentionActivity
import com.raldator.highschooltestbook.BuildConfig
import com.raldator.highschooltestbook.ContactUsActivity
import com.raldator.highschooltestbook.R
import com.raldator.highschooltestbook.application.DialogUtil
import com.raldator.highschooltestbook.base.BaseActivity
import com.raldator.highschooltestbook.base.BaseFragment
import com.raldator.zh.bafenyilib.BFYMethod
import com.raldator.zh.bafenyilib.config.BFYConfig
import com.raldator.zh.bafenyilib.util.Enum.ShowUpdateType
import com.raldator.zh.bafenyilib.util.Enum.UrlType
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.SPUtils
import com.blankj.utilcode.util.ToastUtils

class MyFragment : BaseFragment() {
    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<TextView>(R.id.text_view_app_name).setText(
            AppUtils.getAppName()
        )
        // The format "%s %s/%s" joins the label, the version name and the rely version; for
        // example, label "Version", name "1.2.0" and rely "5" give "Version 1.2.0/5".
        requireView().findViewById<TextView>(R.id.tvVersionCode).setText(
            String.format(
                "%s %s/%s",
                getString(R.string.version),
                AppUtils.getAppVersionName(),
                BFYMethod.getRelyVersion(BuildConfig.relyVersion)
            )
        )
        requireView().findViewById<ImageView>(R.id.iv_fragment_red).visibility =
            if (SPUtils.getInstance().getString("PrivacyPolicy", "") == BFYConfig.getOtherParamsForKey(
                    "PrivacyPolicy", ""
                )
            ) View.INVISIBLE else View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.push_update).setOnClickListener {
            // When the callback reports ShowUpdateTypeNone, the user only gets a toast; any other
            // type opens the update dialog from DialogUtil.
            BFYMethod.getUpdateType(false, true) { type ->
                if (type == ShowUpdateType.ShowUpdateTypeNone) {
                    ToastUtils.showShort(resources.getString(R.string.latest_version))
                } else {
                    // This cast needs the host activity to be a BaseActivity; any other host
                    // throws ClassCastException, as do the cast in the two openUrl calls.
                    DialogUtil.set_update(requireActivity() as BaseActivity, false)
                }
            }
        }
        requireView().findViewById<ConstraintLayout>(R.id.push_contact).setOnClickListener {
            startActivity(
                Intent(
                    requireActivity(), ContactUsActivity::class.java
                )
            )
        }
        requireView().findViewById<ConstraintLayout>(R.id.push_termsofuse).setOnClickListener {
            BFYMethod.openUrl(
                requireActivity() as BaseActivity, UrlType.UrlTypeUserAgreement
            )
        }
        requireView().findViewById<ConstraintLayout>(R.id.push_privacy).setOnClickListener {
            // The value is saved before the page opens, so when the user returns, onResume finds
            // the two values equal and hides the marker.
            SPUtils.getInstance().put(
                "PrivacyPolicy", BFYConfig.getOtherParamsForKey(
                    "PrivacyPolicy", ""
                )
            )
            BFYMethod.openUrl(
                requireActivity() as BaseActivity, UrlType.UrlTypePrivacy
            )
        }
        requireView().findViewById<ConstraintLayout>(R.id.push_attention).setOnClickListener {
            startActivity(
                Intent(
                    requireContext(), AttentionActivity::class.java
                )
            )
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_my
    }

    override fun onResume() {
        super.onResume()
        // This repeats the check from initView, because the saved value may have changed while the
        // fragment was in the background, most often through the privacy row.
        requireView().findViewById<ImageView>(R.id.iv_fragment_red).visibility =
            if (SPUtils.getInstance().getString("PrivacyPolicy", "") == BFYConfig.getOtherParamsForKey(
                    "PrivacyPolicy", ""
                )
            ) View.INVISIBLE else View.VISIBLE
    }
}
