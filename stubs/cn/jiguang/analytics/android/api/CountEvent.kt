// Stand-in for the analytics service (cn.jiguang.analytics), which no registry serves: events are
// logged under the tag JAnalytics with their extras; nothing is sent.
package cn.jiguang.analytics.android.api

class CountEvent(val eventId: String?) {
    val extra = HashMap<String, String>()

    fun addExtMap(map: Map<String, String>): CountEvent {
        extra.putAll(map)
        return this
    }
}
