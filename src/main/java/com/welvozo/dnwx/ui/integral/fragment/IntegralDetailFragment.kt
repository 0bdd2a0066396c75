/*
 * Shows a vertical list in rl_content, backed by one IntegralDetailAdapter made on first use; the
 * event and load hooks are empty, so the list shows whatever that adapter supplies by itself.
 */
package com.welvozo.dnwx.ui.integral.fragment

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.welletec.baselibs.base.BaseFragment2
import com.welvozo.dnwx.R
import com.welvozo.dnwx.ui.integral.adapter.IntegralDetailAdapter
import kotlinx.android.synthetic.main.fragment_integral_detail.*

class IntegralDetailFragment : BaseFragment2() {

    // Built on first access with the fragment's context, which is nullable and passed on as it is.
    private val mAdapter: IntegralDetailAdapter by lazy { IntegralDetailAdapter(context) }

    companion object {
        /**
         * 伴生对象，用来生成Fragment对象，类比Java的静态方法
         * 也可以把newInstance写到Fragment的外面
         */
        fun newInstance(): IntegralDetailFragment {
            val fragment = IntegralDetailFragment()
            val args = Bundle()
            // An empty bundle is attached, so arguments is non-null on a fragment made here.
            fragment.arguments = args
            return fragment
        }
    }

    override fun initEvent() {
    }

    override fun initView() {
        rl_content.layoutManager = LinearLayoutManager(context)
        rl_content.adapter = mAdapter
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_integral_detail
    }

    override fun lazyLoad() {
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
