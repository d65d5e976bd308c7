/*
 * Shows the logged-in shop's points total, the rule text for earning them and a list of points
 * lines, each filled by its own ScoreApi call from initData. The three calls don't depend on each
 * other, so their replies can arrive in any order, and each success writes only its own view. Any
 * failure becomes a toast with the server's message through the shared Callback base.
 */
package com.talnevel.dzgplus.ui.integral

import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.widget.TextView
import com.talnevel.baselib.net.exception.ApiException
import com.talnevel.dzgplus.adapter.IntegralAdapter
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider
import com.talnevel.dzgplus.data.api.PointsRequestImpl
import com.talnevel.dzgplus.data.api.ScoreApi
import com.talnevel.dzgplus.data.cache.ShopInfoStore
import com.talnevel.dzgplus.data.callback.ResponseCallback
import com.talnevel.dzgplus.data.response.IntegralResponse
import com.talnevel.dzgplus.data.response.RulesResponse
import com.talnevel.dzgplus.data.response.SelectMerScoreDetailListResponse
import com.talnevel.dzgplus.net.retrofit.ParamManager
import com.talnevel.dzgplus.ui.base.UenBaseActivity
import com.talnevel.klehb.R
import io.reactivex.disposables.Disposable

/**
 * 我的积分: opened from the user tab. The shop's points, the rule they are earned by, and their
 * lines (IntegralAdapter), through ScoreApi (PointsRequestImpl).
 */
class IntegralActivity : UenBaseActivity() {

    /**
     * Built on first use in initData, with this activity handed to PointsRequestImpl.
     */
    private val scoreApi: ScoreApi by lazy { PointsRequestImpl(this) }

    /**
     * Set in init. The list reply writes into it, so init must have run before that reply arrives
     * or the lateinit read throws.
     */
    private lateinit var adapter: IntegralAdapter

    override fun getLayoutId(): Int = R.layout.activity_integral

    override fun init() {
        val list = findViewById<RecyclerView>(R.id.rvIntegral)
        list.layoutManager = LinearLayoutManager(this)
        adapter = IntegralAdapter(arrayListOf())
        // Inflated against the list but not attached (false), so it takes the list's layout
        // params, and the adapter shows it while the data is empty.
        adapter.setEmptyView(LayoutInflater.from(this).inflate(R.layout.common_empty_view, list, false))
        list.adapter = adapter
    }

    override fun initData() {
        // Without a stored shop id no request is sent, and the screen keeps its empty list and
        // layout texts.
        val shopId = ShopInfoStore.shopId ?: return
        val paramService = ParamServiceProvider.instance.getParamService()
        scoreApi.getIntegral(paramService.queryShopById(shopId), object : Callback<IntegralResponse>() {
            override fun onSuccess(t: IntegralResponse) {
                findViewById<TextView>(R.id.tvIntegralScore).text = t.score
            }
        })
        scoreApi.getRules(paramService.queryShopById(shopId), object : Callback<RulesResponse>() {
            override fun onSuccess(t: RulesResponse) {
                findViewById<TextView>(R.id.tvIntegralRules).text = t.content
            }
        })
        scoreApi.getSelectMerScoreDetailList(ParamManager.INSTANCE.integral(shopId, "1", "20"),
                object : Callback<SelectMerScoreDetailListResponse>() {
                    override fun onSuccess(t: SelectMerScoreDetailListResponse) {
                        adapter.setNewData(t.list)
                    }
                })
    }

    /**
     * Inner so that onError can reach the activity's showToast. The subscription handle is
     * dropped, and subclasses only supply onSuccess.
     */
    private abstract inner class Callback<T> : ResponseCallback<T> {
        override fun onSubscribe(d: Disposable) {
        }

        override fun onError(throwable: ApiException) {
            showToast(throwable.msg)
        }
    }
}
