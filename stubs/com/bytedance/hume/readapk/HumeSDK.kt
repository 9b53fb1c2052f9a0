// Stand-in for the channel reader HumeSDK, which no registry serves: the build writes the channel
// as the manifest's meta-data HUME_CHANNEL.
package com.bytedance.hume.readapk

import android.content.Context
import android.content.pm.PackageManager

object HumeSDK {
    fun getChannel(context: Context): String? = context.packageManager
        .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData?.getString("HUME_CHANNEL")
}
