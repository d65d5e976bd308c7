/*
 * Fills each coupon row of a list and opens a detail screen when the row's tvCheck view is
 * clicked. convert hands every row to bindCoupon. bindCoupon writes the amount and rule texts,
 * then snapshots or restores four views through restoreLayoutState, and then lets the reachStatus
 * and reachType pair choose the icon, whether tvCheck is enabled and which amounts show. Last, it
 * attaches a new OnClickListener holding the row's coupon. That listener launches
 * DeductionDetailActivity with no intent extras, so the coupon id reaches that screen only through
 * the shared GlobalStore singleton.
 */
package com.talnevel.dzgplus.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talnevel.dzgplus.data.response.RedPacketListResponse;
import com.talnevel.dzgplus.global.GlobalStore;
import com.talnevel.dzgplus.ui.redpacket.DeductionDetailActivity;
import com.talnevel.klehb.R;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Pair;

import java.util.ArrayList;

import org.jetbrains.anko.internals.AnkoInternals;

/**
 * Binds each ShopCouponInfo to an item_red_packet row. The fixed fields are set first, then the
 * couponType, reachStatus and reachType branches override some of them. imgUnFinish, tvRemaining,
 * tvFu and tvFuShuoming are first put back to their layout state. Any other view a branch doesn't
 * touch keeps whatever the layout or an earlier bind of the same recycled holder left in it.
 */
public final class RedPacketAdapter extends BaseQuickAdapter<RedPacketListResponse.ShopCouponInfo, BaseViewHolder> {
    /**
     * Holds the same list reference that the constructor passes to the base adapter as its row
     * data.
     */
    private final ArrayList<RedPacketListResponse.ShopCouponInfo> shopCoupons;

    /* Opens the deduction detail screen for the clicked coupon. */
    final class OnClickListener implements View.OnClickListener {
        /**
         * The coupon of the row this listener was created for in bindCoupon. It may be null,
         * because bindCoupon passes whatever coupon it was given.
         */
        final RedPacketListResponse.ShopCouponInfo coupon;

        OnClickListener(RedPacketListResponse.ShopCouponInfo shopCouponInfo) {
            this.coupon = shopCouponInfo;
        }

        @Override
        public final void onClick(View view) {
            // mContext is protected in the base adapter, so this inner class reads it through the
            // static contextOf accessor. The Kotlin check throws an IllegalStateException if that
            // context is null, so nothing is launched or stored in that case.
            Context context = RedPacketAdapter.contextOf(RedPacketAdapter.this);
            Intrinsics.checkExpressionValueIsNotNull(context, "mContext");
            // The empty Pair array means the launch intent carries no extras; the coupon is
            // identified only by the GlobalStore write on the next line.
            AnkoInternals.internalStartActivity(context, DeductionDetailActivity.class, new Pair[0]);
            GlobalStore globalStore = GlobalStore.INSTANCE;
            RedPacketListResponse.ShopCouponInfo shopCouponInfo = this.coupon;
            // This runs in the same click callback, right after the launch request, so the store
            // already holds this coupon's id before the main thread can create the new screen.
            // String.valueOf on a null coupon or null id stores the four-letter text null, not a
            // Java null. Each click overwrites the id stored by the previous one.
            globalStore.setShopcoupId(String.valueOf(shopCouponInfo != null ? shopCouponInfo.getShopcoupId() : null));
        }
    }

    /**
     * The Kotlin null check can only run after the super call, because Java requires super to come
     * first, so the base constructor receives the list before it is checked.
     */
    public RedPacketAdapter(ArrayList<RedPacketListResponse.ShopCouponInfo> arrayList) {
        super(R.layout.item_red_packet, arrayList);
        Intrinsics.checkParameterIsNotNull(arrayList, "data");
        this.shopCoupons = arrayList;
    }

    /**
     * Every write is guarded by a holder null check, so a null holder writes nothing. A null
     * coupon leaves couponType and reachStatus null, so only the fixed fields are written, with 0
     * amounts and the text null where a field is concatenated. Order matters: the fixed fields
     * come first, then the restore of four views, then the branches, so a branch's write replaces
     * the fixed value for the same view.
     */
    protected void bindCoupon(BaseViewHolder baseViewHolder, RedPacketListResponse.ShopCouponInfo shopCouponInfo) {
        // Missing amounts are shown as 0
        Object amount;
        TextView textView;
        String reachType;
        if (baseViewHolder != null) {
            // For a totalAmount of 1500 the text is 1500 followed by the single char whose code is
            // 20803. A null coupon or a null amount gives 0 followed by the same char.
            if (shopCouponInfo == null || (amount = shopCouponInfo.getTotalAmount()) == null) {
                amount = 0;
            }
            baseViewHolder.setText(R.id.tvActivityAmount, new StringBuilder().append(amount).append((char) 20803).toString());
        }
        if (baseViewHolder != null) {
            if (shopCouponInfo == null || (amount = shopCouponInfo.getCouponAmt()) == null) {
                amount = 0;
            }
            // For a couponAmt of 50, tvRedDi shows 50 followed by the fixed suffix, and
            // tvRedAmount below shows just 50. The status 2 branches later replace tvRedAmount
            // with restAmt.
            baseViewHolder.setText(R.id.tvRedDi, new StringBuilder().append(amount).append("元红包").toString());
        }
        if (baseViewHolder != null) {
            if (shopCouponInfo == null || (amount = shopCouponInfo.getCouponAmt()) == null) {
                amount = 0;
            }
            baseViewHolder.setText(R.id.tvRedAmount, String.valueOf(amount));
        }
        if (baseViewHolder != null) {
            // String concatenation inserts checkAmt between the two fixed parts; a checkAmt of 10
            // puts 10 there, and a null coupon or null checkAmt puts the text null there. The same
            // holds for endTime on the next write.
            baseViewHolder.setText(R.id.tvInstructionsOne, "达标情况：1.活动期间交易额满" + (shopCouponInfo != null ? shopCouponInfo.getCheckAmt() : null) + "万元");
        }
        if (baseViewHolder != null) {
            baseViewHolder.setText(R.id.tvInstructions, "2.达标截止时间：" + (shopCouponInfo != null ? shopCouponInfo.getEndTime() : null));
        }
        // Only types 1, 2 and 3 write tvRebateName. A null or any other type writes nothing, so a
        // recycled holder keeps the label of the coupon it showed before.
        String couponType = shopCouponInfo != null ? shopCouponInfo.getCouponType() : null;
        if (couponType != null) {
            switch (couponType) {
                case "1":
                    if (baseViewHolder != null) {
                        baseViewHolder.setText(R.id.tvRebateName, "(交易手续费抵扣)");
                        break;
                    }
                    break;
                case "2":
                    if (baseViewHolder != null) {
                        baseViewHolder.setText(R.id.tvRebateName, "(单笔手续费抵扣)");
                        break;
                    }
                    break;
                case "3":
                    if (baseViewHolder != null) {
                        baseViewHolder.setText(R.id.tvRebateName, "(交易+单笔手续费抵扣)");
                        break;
                    }
                    break;
            }
        }
        // imgUnFinish, tvRemaining, tvFu and tvFuShuoming are the views the status branches
        // change, and none of them is written above. On a holder's first bind this step records
        // their layout state; on later binds it resets them before the branches run. Moving it
        // after the switch would record or restore a branch's output instead.
        if (baseViewHolder != null) {
            restoreLayoutState(baseViewHolder.getView(R.id.imgUnFinish));
            restoreLayoutState(baseViewHolder.getView(R.id.tvRemaining));
            restoreLayoutState(baseViewHolder.getView(R.id.tvFu));
            restoreLayoutState(baseViewHolder.getView(R.id.tvFuShuoming));
        }
        // reachStatus 0 leaves imgUnFinish at its restored layout image, 1 and 3 each draw their
        // own icon, and 2 draws the finish icon. Status 2 is the only status that enables tvCheck.
        // A null or unmatched status, or a null or unmatched reachType, runs no branch, so
        // tvCheck, linjiaoyi, tvInstructions and tvActivityName keep whatever state the holder had
        // from its previous row.
        String reachStatus = shopCouponInfo != null ? shopCouponInfo.getReachStatus() : null;
        if (reachStatus != null) {
            switch (reachStatus) {
                case "0":
                    reachType = shopCouponInfo != null ? shopCouponInfo.getReachType() : null;
                    if (reachType == null) {
                        break;
                    }
                    switch (reachType) {
                        case "1":
                            // restoreLayoutState does not cover tvCheck, so this disabled state
                            // stays on the recycled holder until a status 2 branch of a later bind
                            // enables it again.
                            if (baseViewHolder != null && (textView = (TextView) baseViewHolder.getView(R.id.tvCheck)) != null) {
                                textView.setEnabled(false);
                            }
                            if (baseViewHolder != null) {
                                // These views are shown explicitly because a holder reused from a
                                // reachType 2 row may arrive with linjiaoyi and tvInstructions
                                // hidden.
                                baseViewHolder.setVisible(R.id.linjiaoyi, true);
                            }
                            if (baseViewHolder != null) {
                                baseViewHolder.setVisible(R.id.tvInstructions, true);
                            }
                            if (baseViewHolder != null) {
                                // tvActivityName has no fixed write. Only the reachType 1 branches
                                // and the status 2 branches set it, so a reachType 2 row under
                                // status 0, 1 or 3 keeps whatever label the holder showed before.
                                baseViewHolder.setText(R.id.tvActivityName, "活动期间交易额：");
                            }
                            if (baseViewHolder != null) {
                                if (shopCouponInfo == null || (amount = shopCouponInfo.getCouponAmt()) == null) {
                                    amount = 0;
                                }
                                baseViewHolder.setText(R.id.tvRedAmount, String.valueOf(amount));
                            }
                            if (baseViewHolder != null) {
                                if (shopCouponInfo == null || (amount = shopCouponInfo.getTotalAmount()) == null) {
                                    amount = 0;
                                }
                                baseViewHolder.setText(R.id.tvActivityAmount, new StringBuilder().append(amount).append((char) 20803).toString());
                            }
                            if (baseViewHolder != null) {
                                baseViewHolder.setText(R.id.tvInstructionsOne, "达标情况：1.活动期间交易额满" + (shopCouponInfo != null ? shopCouponInfo.getCheckAmt() : null) + "万元");
                            }
                            if (baseViewHolder != null) {
                                baseViewHolder.setText(R.id.tvInstructions, "2.达标截止时间：" + (shopCouponInfo != null ? shopCouponInfo.getEndTime() : null));
                                break;
                            }
                            break;
                        case "2":
                            if (baseViewHolder != null && (textView = (TextView) baseViewHolder.getView(R.id.tvCheck)) != null) {
                                textView.setEnabled(false);
                            }
                            if (baseViewHolder != null) {
                                if (shopCouponInfo == null || (amount = shopCouponInfo.getCouponAmt()) == null) {
                                    amount = 0;
                                }
                                baseViewHolder.setText(R.id.tvRedAmount, String.valueOf(amount));
                            }
                            if (baseViewHolder != null) {
                                // This replaces the checkAmt sentence written among the fixed
                                // fields, so a reachType 2 row never shows that sentence.
                                baseViewHolder.setText(R.id.tvInstructionsOne, "达标情况：已交服务费");
                            }
                            if (baseViewHolder != null) {
                                // setVisible with false makes linjiaoyi and tvInstructions
                                // invisible while they keep their space. tvInstructions still
                                // holds the deadline text written above.
                                baseViewHolder.setVisible(R.id.linjiaoyi, false);
                            }
                            if (baseViewHolder != null) {
                                baseViewHolder.setVisible(R.id.tvInstructions, false);
                                break;
                            }
                            break;
                    }
                    break;
                case "1":
                    reachType = shopCouponInfo != null ? shopCouponInfo.getReachType() : null;
                    if (reachType == null) {
                        break;
                    }
                    switch (reachType) {
                        case "1":
                            if (baseViewHolder != null) {
                                // imgUnFinish was reset to its layout image just above, and this
                                // then overwrites it with the status 1 icon.
                                baseViewHolder.setImageResource(R.id.imgUnFinish, R.drawable.icon_red_unfinished);
                            }
                            if (baseViewHolder != null && (textView = (TextView) baseViewHolder.getView(R.id.tvCheck)) != null) {
                                textView.setEnabled(false);
                            }
                            if (baseViewHolder != null) {
                                baseViewHolder.setVisible(R.id.linjiaoyi, true);
                            }
                            if (baseViewHolder != null) {
                                baseViewHolder.setVisible(R.id.tvInstructions, true);
                            }
                            if (baseViewHolder != null) {
                                baseViewHolder.setText(R.id.tvActivityName, "活动期间交易额：");
                            }
                            if (baseViewHolder != null) {
                                if (shopCouponInfo == null || (amount = shopCouponInfo.getCouponAmt()) == null) {
                                    amount = 0;
                                }
                                baseViewHolder.setText(R.id.tvRedAmount, String.valueOf(amount));
                            }
                            if (baseViewHolder != null) {
                                if (shopCouponInfo == null || (amount = shopCouponInfo.getTotalAmount()) == null) {
                                    amount = 0;
                                }
                                baseViewHolder.setText(R.id.tvActivityAmount, new StringBuilder().append(amount).append((char) 20803).toString());
                            }
                            if (baseViewHolder != null) {
                                baseViewHolder.setText(R.id.tvInstructionsOne, "达标情况：1.活动期间交易额满" + (shopCouponInfo != null ? shopCouponInfo.getCheckAmt() : null) + "万元");
                            }
                            if (baseViewHolder != null) {
                                baseViewHolder.setText(R.id.tvInstructions, "2.达标截止时间：" + (shopCouponInfo != null ? shopCouponInfo.getEndTime() : null));
                                break;
                            }
                            break;
                        case "2":
                            if (baseViewHolder != null) {
                                baseViewHolder.setImageResource(R.id.imgUnFinish, R.drawable.icon_red_unfinished);
                            }
                            if (baseViewHolder != null && (textView = (TextView) baseViewHolder.getView(R.id.tvCheck)) != null) {
                                textView.setEnabled(false);
                            }
                            if (baseViewHolder != null) {
                                if (shopCouponInfo == null || (amount = shopCouponInfo.getCouponAmt()) == null) {
                                    amount = 0;
                                }
                                baseViewHolder.setText(R.id.tvRedAmount, String.valueOf(amount));
                            }
                            if (baseViewHolder != null) {
                                baseViewHolder.setText(R.id.tvInstructionsOne, "达标情况：已交服务费");
                            }
                            if (baseViewHolder != null) {
                                baseViewHolder.setVisible(R.id.linjiaoyi, false);
                            }
                            if (baseViewHolder != null) {
                                baseViewHolder.setVisible(R.id.tvInstructions, false);
                                break;
                            }
                            break;
                    }
                    break;
                case "2":
                    // Status 2 swaps the shown amounts: tvRedAmount gets restAmt and
                    // tvActivityAmount gets usedAmt, in place of couponAmt and totalAmount.
                    reachType = shopCouponInfo != null ? shopCouponInfo.getReachType() : null;
                    if (reachType == null) {
                        break;
                    }
                    switch (reachType) {
                        case "1":
                            if (baseViewHolder != null) {
                                // Status 2 is the only status that enables tvCheck. A disabled
                                // Android view does not deliver clicks, so only these rows can
                                // open the detail screen.
                                baseViewHolder.setImageResource(R.id.imgUnFinish, R.drawable.icon_red_finish);
                            }
                            if (baseViewHolder != null && (textView = (TextView) baseViewHolder.getView(R.id.tvCheck)) != null) {
                                textView.setEnabled(true);
                            }
                            if (baseViewHolder != null) {
                                baseViewHolder.setVisible(R.id.tvRemaining, true);
                            }
                            if (baseViewHolder != null) {
                                // For example, a coupon with couponAmt 50, usedAmt 20 and restAmt
                                // 30 shows 30 here and 20 in tvActivityAmount. A null restAmt
                                // shows 0.
                                if (shopCouponInfo == null || (amount = shopCouponInfo.getRestAmt()) == null) {
                                    amount = 0;
                                }
                                baseViewHolder.setText(R.id.tvRedAmount, String.valueOf(amount));
                            }
                            if (baseViewHolder != null) {
                                baseViewHolder.setText(R.id.tvActivityName, "已抵扣手续费：");
                            }
                            if (baseViewHolder != null) {
                                if (shopCouponInfo == null || (amount = shopCouponInfo.getUsedAmt()) == null) {
                                    amount = 0;
                                }
                                // Unlike totalAmount in the other branches, the used amount is
                                // shown without the appended char.
                                baseViewHolder.setText(R.id.tvActivityAmount, String.valueOf(amount));
                            }
                            if (baseViewHolder != null) {
                                // setGone with false hides tvFu with GONE. restoreLayoutState
                                // brings it back to its recorded visibility on the holder's next
                                // bind.
                                baseViewHolder.setGone(R.id.tvFu, false);
                            }
                            if (baseViewHolder != null) {
                                // shopCouponInfo is not null-checked here, but reachStatus was
                                // read from it, so it cannot be null on this path. A null
                                // expireTime is concatenated as the text null.
                                baseViewHolder.setText(R.id.tvFuShuoming, "有效期：" + shopCouponInfo.getExpireTime());
                            }
                            if (baseViewHolder != null) {
                                baseViewHolder.setText(R.id.tvInstructionsOne, "达标情况：1.活动期间交易额满" + (shopCouponInfo != null ? shopCouponInfo.getCheckAmt() : null) + "万元");
                            }
                            if (baseViewHolder != null) {
                                // This branch sets the deadline text but never sets
                                // tvInstructions' visibility, so a holder last used for a
                                // reachType 2 row keeps it hidden.
                                baseViewHolder.setText(R.id.tvInstructions, "2.达标截止时间：" + (shopCouponInfo != null ? shopCouponInfo.getEndTime() : null));
                                break;
                            }
                            break;
                        // Neither status 2 branch touches linjiaoyi, so its visibility carries
                        // over from the holder's previous row.
                        case "2":
                            if (baseViewHolder != null) {
                                baseViewHolder.setImageResource(R.id.imgUnFinish, R.drawable.icon_red_finish);
                            }
                            if (baseViewHolder != null && (textView = (TextView) baseViewHolder.getView(R.id.tvCheck)) != null) {
                                textView.setEnabled(true);
                            }
                            if (baseViewHolder != null) {
                                baseViewHolder.setVisible(R.id.tvRemaining, true);
                            }
                            if (baseViewHolder != null) {
                                baseViewHolder.setText(R.id.tvActivityName, "已抵扣手续费：");
                            }
                            if (baseViewHolder != null) {
                                if (shopCouponInfo == null || (amount = shopCouponInfo.getUsedAmt()) == null) {
                                    amount = 0;
                                }
                                baseViewHolder.setText(R.id.tvActivityAmount, String.valueOf(amount));
                            }
                            if (baseViewHolder != null) {
                                baseViewHolder.setGone(R.id.tvFu, false);
                            }
                            if (baseViewHolder != null) {
                                if (shopCouponInfo == null || (amount = shopCouponInfo.getRestAmt()) == null) {
                                    amount = 0;
                                }
                                baseViewHolder.setText(R.id.tvRedAmount, String.valueOf(amount));
                            }
                            if (baseViewHolder != null) {
                                baseViewHolder.setText(R.id.tvFuShuoming, "有效期：" + shopCouponInfo.getExpireTime());
                            }
                            if (baseViewHolder != null) {
                                // This hides tvInstructions with GONE, whereas the other reachType
                                // 2 branches make it invisible. In either case, a later reachType
                                // 1 bind under status 0, 1 or 3 calls setVisible with true, which
                                // shows it again.
                                baseViewHolder.setGone(R.id.tvInstructions, false);
                            }
                            if (baseViewHolder != null) {
                                baseViewHolder.setText(R.id.tvInstructionsOne, "达标情况：已交服务费");
                                break;
                            }
                            break;
                    }
                    break;
                case "3":
                    reachType = shopCouponInfo != null ? shopCouponInfo.getReachType() : null;
                    if (reachType == null) {
                        break;
                    }
                    switch (reachType) {
                        case "1":
                            if (baseViewHolder != null) {
                                // Apart from its own icon, status 3 matches status 1: tvCheck is
                                // disabled and the same amounts and texts are shown.
                                baseViewHolder.setImageResource(R.id.imgUnFinish, R.drawable.icon_di_wu);
                            }
                            if (baseViewHolder != null && (textView = (TextView) baseViewHolder.getView(R.id.tvCheck)) != null) {
                                textView.setEnabled(false);
                            }
                            if (baseViewHolder != null) {
                                baseViewHolder.setVisible(R.id.linjiaoyi, true);
                            }
                            if (baseViewHolder != null) {
                                baseViewHolder.setVisible(R.id.tvInstructions, true);
                            }
                            if (baseViewHolder != null) {
                                baseViewHolder.setText(R.id.tvActivityName, "活动期间交易额：");
                            }
                            if (baseViewHolder != null) {
                                if (shopCouponInfo == null || (amount = shopCouponInfo.getCouponAmt()) == null) {
                                    amount = 0;
                                }
                                baseViewHolder.setText(R.id.tvRedAmount, String.valueOf(amount));
                            }
                            if (baseViewHolder != null) {
                                if (shopCouponInfo == null || (amount = shopCouponInfo.getTotalAmount()) == null) {
                                    amount = 0;
                                }
                                baseViewHolder.setText(R.id.tvActivityAmount, new StringBuilder().append(amount).append((char) 20803).toString());
                            }
                            if (baseViewHolder != null) {
                                baseViewHolder.setText(R.id.tvInstructionsOne, "达标情况：1.活动期间交易额满" + (shopCouponInfo != null ? shopCouponInfo.getCheckAmt() : null) + "万元");
                            }
                            if (baseViewHolder != null) {
                                baseViewHolder.setText(R.id.tvInstructions, "2.达标截止时间：" + (shopCouponInfo != null ? shopCouponInfo.getEndTime() : null));
                                break;
                            }
                            break;
                        case "2":
                            if (baseViewHolder != null) {
                                baseViewHolder.setImageResource(R.id.imgUnFinish, R.drawable.icon_di_wu);
                            }
                            if (baseViewHolder != null && (textView = (TextView) baseViewHolder.getView(R.id.tvCheck)) != null) {
                                textView.setEnabled(false);
                            }
                            if (baseViewHolder != null) {
                                if (shopCouponInfo == null || (amount = shopCouponInfo.getCouponAmt()) == null) {
                                    amount = 0;
                                }
                                baseViewHolder.setText(R.id.tvRedAmount, String.valueOf(amount));
                            }
                            if (baseViewHolder != null) {
                                baseViewHolder.setText(R.id.tvInstructionsOne, "达标情况：已交服务费");
                            }
                            if (baseViewHolder != null) {
                                baseViewHolder.setVisible(R.id.linjiaoyi, false);
                            }
                            if (baseViewHolder != null) {
                                baseViewHolder.setVisible(R.id.tvInstructions, false);
                                break;
                            }
                            break;
                    }
                    break;
            }
        }
        if (baseViewHolder != null) {
            // A new listener is attached on every bind with this row's coupon, replacing the one
            // from the holder's previous row, so a click acts on the coupon now shown.
            baseViewHolder.setOnClickListener(R.id.tvCheck, new OnClickListener(shopCouponInfo));
        }
    }

    /**
     * Static accessor for the base adapter's protected mContext, so that the inner OnClickListener
     * can reach it.
     */
    public static final Context contextOf(RedPacketAdapter redPacketAdapter) {
        return redPacketAdapter.mContext;
    }

    /* Records a view's layout state on the holder's first bind and puts it back on later binds. */
    private static void restoreLayoutState(View view) {
        // A null view is ignored, so none of the four views has to exist.
        if (view == null) {
            return;
        }
        // The snapshot is stored as a tag keyed by the view's own id, which is a resource id and
        // so is valid as a tag key. Each view keeps its own snapshot, and because the holder
        // reuses the same views across binds, the snapshot survives recycling.
        Object[] saved = (Object[]) view.getTag(view.getId());
        if (saved == null) {
            // Only the first call for each view records. It must see the untouched layout state,
            // which is why bindCoupon calls it before any branch writes these views. A view that
            // is neither an ImageView nor a TextView records null content.
            Object content = view instanceof ImageView ? ((ImageView) view).getDrawable() : view instanceof TextView ? ((TextView) view).getText() : null;
            view.setTag(view.getId(), new Object[]{view.getVisibility(), content});
            return;
        }
        // Visibility is restored first, then the exact Drawable or text object recorded at the
        // first bind. For example, a tvFu hidden with GONE by a status 2 row returns to its
        // recorded visibility for the next row.
        view.setVisibility((Integer) saved[0]);
        if (view instanceof ImageView) {
            ((ImageView) view).setImageDrawable((Drawable) saved[1]);
        } else if (view instanceof TextView) {
            ((TextView) view).setText((CharSequence) saved[1]);
        }
    }

    /**
     * The base adapter calls convert for each row it binds, and all of the work is done in
     * bindCoupon.
     */
    @Override // com.chad.library.adapter.base.BaseQuickAdapter
    public void convert(BaseViewHolder baseViewHolder, RedPacketListResponse.ShopCouponInfo shopCouponInfo) {
        bindCoupon(baseViewHolder, shopCouponInfo);
    }
}
