// Stand-in for the maker's SDK (com.raldator.zh.bafenyilib), which no registry serves. Its server
// can't be had: what it would answer is read from files/bfy_server.json in the app's files folder,
// which a run fills (README.md says how).
package com.raldator.zh.bafenyilib.base

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

abstract class BFYBaseFragment : Fragment() {
    protected abstract fun getBaseLayoutId(): Int
    protected abstract fun initBaseView(savedInstanceState: Bundle?)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(getBaseLayoutId(), container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initBaseView(savedInstanceState)
    }
}
