/*
 * Shows a merchant's event reward progress: a list of awards, the deposit amount, a month counter
 * with a progress bar, a status badge, and a link to the rules page. init starts one request
 * through a lazily created RewardRepository and builds the list. The success callback appends
 * awards to the list shared with the adapter and keeps totalMonth and tradeAmountTotal for the
 * rules link. It then sets the badge, progress and prompt text from the status and month strings.
 * A failure hides the loading indicator and shows the exception text in a toast.
 */
package com.talnevel.dzgplus.ui.main;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import io.reactivex.disposables.Disposable;

import com.talnevel.baselib.net.exception.ApiException;
import com.talnevel.dzgplus.adapter.EventRewardAdapter;
import com.talnevel.dzgplus.api.merchant.ParamServiceProvider;
import com.talnevel.dzgplus.data.api.ActivityApi;
import com.talnevel.dzgplus.data.api.RewardRepository;
import com.talnevel.dzgplus.data.cache.ShopInfoStore;
import com.talnevel.dzgplus.data.callback.ResponseCallback;
import com.talnevel.dzgplus.data.response.AwardListResponse;
import com.talnevel.dzgplus.data.response.EventRewardResponse;
import com.talnevel.dzgplus.ui.base.UenBaseActivity;
import com.talnevel.dzgplus.ui.webview.AppUrls;
import com.talnevel.dzgplus.ui.webview.CommonH5Activity;
import com.talnevel.dzgplus.utils.view.ViewUtils;
import com.talnevel.klehb.R;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.jetbrains.anko.internals.AnkoInternals;

/**
 * 活动奖励
 */
public final class EventRewardActivity extends UenBaseActivity {

    static final /* synthetic */ KProperty[] propertyDelegates = {
            (KProperty) Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(EventRewardActivity.class), "iAliYunOssModel", "getIAliYunOssModel()Lcom/talnevel/dzgplus/data/model/IAliYunOssModel;"))};
    /**
     * Set in initRecyclerView; the callbacks null-check it before notifying.
     */
    private EventRewardAdapter adapter;
    private HashMap viewIdCache;
    private final Lazy iAliYunOssModelDelegate;
    /**
     * Backing list handed to the adapter; onSuccess appends to it and then notifies the adapter.
     */
    private ArrayList<AwardListResponse> awardList = new ArrayList<>();
    /**
     * Filled from the response together with tradeAmountTotal; until then both are null and go
     * into the rules URL as the text "null".
     */
    private String totalMonth;
    private String tradeAmountTotal;


    @Override
    protected int getLayoutId() {
        return R.layout.activity_event_reward;
    }

    @Override
    protected void readIntentExtras() {
    }

    @Override
    protected void init() {
        // The request starts before the list is built; onSuccess checks for a missing adapter and
        // writes to awardList either way.
        loadData();
        initRecyclerView();
        ((ImageButton) getCachedView(R.id.ivTitleBarLeft)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                EventRewardActivity.this.finish();
            }
        });
        ((TextView) getCachedView(R.id.tvRules)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The month count, shop number and trade total are appended as query values
                // exactly as they are, e.g. base?totalMonth=6&shopNo=123&tradeAmountTotal=5000.
                String rulesUrl = AppUrls.INSTANCE.getKlsjRulesUrl() + "?totalMonth=" + totalMonth + "&shopNo=" +
                        ShopInfoStore.INSTANCE.getShopNo() + "&tradeAmountTotal=" + tradeAmountTotal;
                AnkoInternals.internalStartActivity(EventRewardActivity.this, CommonH5Activity.class, new Pair[]{TuplesKt.to("url", rulesUrl), TuplesKt.to("title", "规则说明")});
            }
        });
    }

    /**
     * Sets up a vertical list over awardList and puts the empty view in the RecyclerView's parent,
     * or passes null if the RecyclerView is missing.
     */
    private final void initRecyclerView() {
        RecyclerView recyclerView = (RecyclerView) getCachedView(R.id.rvCardAuthRecord);
        if (recyclerView != null) {
            recyclerView.setLayoutManager(new LinearLayoutManager((Context) this));
        }
        adapter = new EventRewardAdapter(awardList);
        recyclerView = (RecyclerView) getCachedView(R.id.rvCardAuthRecord);
        if (recyclerView != null) {
            recyclerView.setAdapter(adapter);
        }
        EventRewardAdapter eventRewardAdapter = adapter;
        if (eventRewardAdapter != null) {
            recyclerView = (RecyclerView) getCachedView(R.id.rvCardAuthRecord);
            eventRewardAdapter.setEmptyView(R.layout.common_empty_view, (ViewGroup) (recyclerView != null ? recyclerView.getParent() : null));
        }
    }


    /**
     * ParamServiceProvider turns the shop number into the request string; the callback then drives
     * the loading indicator and every screen update.
     */
    private void loadData() {
        String params = ParamServiceProvider.INSTANCE.getParamService().queryShopByNo(String.valueOf(ShopInfoStore.INSTANCE.getShopNo()));

        getIAliYunOssModel().getEventReward(params, new ResponseCallback<EventRewardResponse>() {

            @Override
            public void onSubscribe(Disposable d) {
                Intrinsics.checkParameterIsNotNull(d, "d");
                // Loading appears when the request subscribes and is hidden in both onSuccess and
                // onError.
                EventRewardActivity.this.showLoading(null, false);
            }

            @Override
            public void onSuccess(EventRewardResponse t) {
                Intrinsics.checkParameterIsNotNull(t, "t");
                EventRewardActivity.this.hideLoading();
                List<AwardListResponse> innerMessageList = t.getAwardList();
                // A null award list leaves the list untouched; a non-null one is appended without
                // clearing, so each call adds to what is already there.
                if (innerMessageList != null) {
                    ArrayList list = EventRewardActivity.this.awardList;
                    if (list != null) {
                        list.addAll((Collection) innerMessageList);
                    }
                    EventRewardAdapter adapter = EventRewardActivity.this.adapter;
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                }
                // Kept for the rules link, which is built only when the link is tapped.
                totalMonth = t.getTotalMonth();
                tradeAmountTotal = t.getTradeAmountTotal();
                TextView textView = (TextView) EventRewardActivity.this.getCachedView(R.id.tvAmountSum);
                Intrinsics.checkExpressionValueIsNotNull(textView, "tvAmountSum");
                String depositAmount = t.getDepositAmount();
                // A null deposit amount shows as 0.
                if (depositAmount == null) {
                    depositAmount = "0";
                }
                textView.setText(depositAmount);

                textView = (TextView) EventRewardActivity.this.getCachedView(R.id.tvMonth);
                Intrinsics.checkExpressionValueIsNotNull(textView, "tvMonth");
                // A null month count shows as "null月".
                textView.setText(t.getTotalMonth() + "月");

                ProgressBar proBar = (ProgressBar) EventRewardActivity.this.getCachedView(R.id.prograssbar);
                Intrinsics.checkExpressionValueIsNotNull(proBar, "prograssbar");
                String totalMonth = t.getTotalMonth();
                // Max and progress are month strings parsed as int, with null becoming 0 and a
                // non-numeric string making parseInt throw NumberFormatException; e.g. totalMonth
                // "12" and currentMonth "5" give 5 of 12.
                proBar.setMax(totalMonth != null ? Integer.parseInt(totalMonth) : 0);

                ProgressBar progressBar = (ProgressBar) EventRewardActivity.this.getCachedView(R.id.prograssbar);
                Intrinsics.checkExpressionValueIsNotNull(progressBar, "prograssbar");
                String currentMonth = t.getCurrentMonth();
                progressBar.setProgress(currentMonth != null ? Integer.parseInt(currentMonth) : 0);

                // a missing status falls through to the default branch
                String status = t.getStatus();
                // Switching on a null String would throw NullPointerException, hence the
                // empty-string substitute.
                switch (status != null ? status : "") {
                    // Status 1 hides the badge here, but the check after the switch may show it
                    // again.
                    case "1":

                        ImageView imageView = (ImageView) EventRewardActivity.this.getCachedView(R.id.imgDa);
                        Intrinsics.checkExpressionValueIsNotNull(imageView, "imgDa");
                        ViewUtils.hide(imageView);
                        break;
                    // Status 0 shows the badge with the ended icon.
                    case "0":

                        ImageView imageView2 = (ImageView) EventRewardActivity.this.getCachedView(R.id.imgDa);
                        Intrinsics.checkExpressionValueIsNotNull(imageView2, "imgDa");
                        ViewUtils.show(imageView2);
                        ((ImageView) EventRewardActivity.this.getCachedView(R.id.imgDa)).setImageDrawable(EventRewardActivity.this.getResources().getDrawable(R.drawable.icon_reward_end));

                        break;
                    default:
                        ImageView imageView3 = (ImageView) EventRewardActivity.this.getCachedView(R.id.imgDa);
                        Intrinsics.checkExpressionValueIsNotNull(imageView3, "imgDa");
                        ViewUtils.hide(imageView3);
                        break;
                }
                // Runs after the switch and overrides it: status 1 with equal month strings shows
                // the finish badge and fills the bar to its max. "6" and "6" give 6 of 6, while
                // "6" and "06" do not match because strings are compared, and two nulls count as
                // equal with progress 0.
                if (Intrinsics.areEqual(t.getStatus(), "1") && Intrinsics.areEqual(t.getTotalMonth(), t.getCurrentMonth())) {

                    ImageView imageView = (ImageView) EventRewardActivity.this.getCachedView(R.id.imgDa);
                    Intrinsics.checkExpressionValueIsNotNull(imageView, "imgDa");
                    ViewUtils.show(imageView);

                    ProgressBar progressBar2 = (ProgressBar) EventRewardActivity.this.getCachedView(R.id.prograssbar);
                    Intrinsics.checkExpressionValueIsNotNull(progressBar2, "prograssbar");
                    String totalMonth2 = t.getTotalMonth();
                    progressBar2.setProgress(totalMonth2 != null ? Integer.parseInt(totalMonth2) : 0);

                    ((ImageView) EventRewardActivity.this.getCachedView(R.id.imgDa)).setImageDrawable(EventRewardActivity.this.getResources().getDrawable(R.drawable.icon_da_finish));
                }

                // Any status other than 1 or 0, including null, hides the count label and the
                // award list, zeroes the bar and changes the top text to a prompt to pay the VIP
                // service fee to start the event.
                if (!Intrinsics.areEqual(t.getStatus(), "1") && !Intrinsics.areEqual(t.getStatus(), "0")) {
                    TextView tv_da = (TextView) EventRewardActivity.this.getCachedView(R.id.tvda);
                    Intrinsics.checkExpressionValueIsNotNull(tv_da, "tvda");
                    ViewUtils.hide(tv_da);

                    RecyclerView recycler = (RecyclerView) EventRewardActivity.this.getCachedView(R.id.rvCardAuthRecord);
                    Intrinsics.checkExpressionValueIsNotNull(recycler, "rvCardAuthRecord");
                    ViewUtils.hide(recycler);

                    ProgressBar progressBar3 = (ProgressBar) EventRewardActivity.this.getCachedView(R.id.prograssbar);
                    Intrinsics.checkExpressionValueIsNotNull(progressBar3, "prograssbar");
                    progressBar3.setProgress(0);

                    TextView tv_top = (TextView) EventRewardActivity.this.getCachedView(R.id.tvTop);
                    Intrinsics.checkExpressionValueIsNotNull(tv_top, "tvTop");
                    tv_top.setText("缴纳VIP服务费后开启活动");
                }
            }

            @Override
            public void onError(ApiException throwable) {
                Intrinsics.checkParameterIsNotNull(throwable, "throwable");
                EventRewardActivity.this.hideLoading();
                // The toast shows the exception's toString output.
                Toast toast = Toast.makeText(EventRewardActivity.this, throwable.toString(), Toast.LENGTH_SHORT);
                toast.show();
                Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(\u2026         show()\n        }");

            }
        });


    }

    /**
     * Returns the lazily created repository typed as ActivityApi; the first call builds it.
     */
    private final ActivityApi getIAliYunOssModel() {
        Lazy delegate = this.iAliYunOssModelDelegate;
        KProperty property = propertyDelegates[0];
        return (ActivityApi) delegate.getValue();
    }

    /**
     * Same per-id view cache: a found view is reused, and a missing id is looked up again on every
     * call.
     */
    @Override
    public View getCachedView(int resId) {
        if (this.viewIdCache == null) {
            this.viewIdCache = new HashMap();
        }

        View cachedView = (View) this.viewIdCache.get(resId);
        if (cachedView != null) {
            return cachedView;
        } else {
            cachedView = findViewById(resId);
            this.viewIdCache.put(resId, cachedView);
            return cachedView;
        }
    }


    /**
     * Defers creating the repository until the first request; the activity is passed to it cast as
     * a LifecycleProvider.
     */
    public EventRewardActivity() {
        final class ModelInitializer extends Lambda implements kotlin.jvm.functions.Function0 {
            @Override
            public Object invoke() {
                return createRepository();
            }

            public final RewardRepository createRepository() {
                return new RewardRepository((com.trello.rxlifecycle2.LifecycleProvider) EventRewardActivity.this);
            }

            ModelInitializer() {
                super(0);
            }
        }

        this.iAliYunOssModelDelegate = LazyKt.lazy((kotlin.jvm.functions.Function0) new ModelInitializer());
    }

}
