package com.raldator.highschooltestbook.bean

/**
 * The tab config: the remote "config" param, or MainActivity.getLocalJson(), parsed by Gson.
 */
class Config {
    var tabbar: List<Tab?>? = null
    var banner: List<Item?>? = null
    var itemFirst: List<Item?>? = null
    var itemSecond: Item? = null

    /** type "home" marks the home tab; the others open link. */
    class Tab {
        var type: String? = null
        var name: String? = null
        var normalImg: String? = null
        var selectImg: String? = null
        var link: String? = null
    }

    class Item {
        var name: String? = null
        var img: String? = null
        var link: String? = null
    }
}
