// Stand-in for the maker's SDK (com.raldator.zh.bafenyilib), which no registry serves. Its server
// can't be had: what it would answer is read from files/bfy_server.json in the app's files folder,
// which a run fills (README.md says how).
package com.raldator.zh.bafenyilib

import com.raldator.zh.bafenyilib.util.Enum

interface BFYMethodListener {
    fun interface GetUpdateResult {
        fun onResult(showUpdateType: Enum.ShowUpdateType)
    }

    interface AdCallBackForInit {
        fun onSuccess(adId: String?)
    }

    interface AdCallBackForSplash {
        fun onSuccess(isSkip: Boolean, adId: String?, extra: String?)
    }
}
