// Stand-in for the analytics service (cn.jiguang.analytics), which no registry serves: events are
// logged under the tag JAnalytics with their extras; nothing is sent.
package cn.jiguang.analytics.android.api

import android.content.Context
import android.util.Log

object JAnalyticsInterface {
    private var channel: String? = null

    fun setChannel(context: Context, channel: String?) {
        this.channel = channel
    }

    fun init(context: Context) {
        Log.i("JAnalytics", "init channel=$channel")
    }

    fun onEvent(context: Context, event: CountEvent) {
        Log.i("JAnalytics", "${event.eventId} ${event.extra}")
    }
}
