// Stand-in for the maker's SDK (com.raldator.zh.bafenyilib), which no registry serves. Its server
// can't be had: what it would answer is read from files/bfy_server.json in the app's files folder,
// which a run fills (README.md says how).
package com.raldator.zh.bafenyilib.util

class Enum {
    enum class ShowUpdateType { ShowUpdateTypeNone, ShowUpdateTypeUpdate, ShowUpdateTypeForceUpdate }

    enum class UrlType { UrlTypeUserAgreement, UrlTypePrivacy }
}
