/*
 * Declares the contract for an order screen as two nested interfaces: OrderPresenter takes
 * requests for industry lists, order status, security purchases, shop rates and orders, and
 * OrderView, extending BaseView, receives the matching lists, results, responses, errors and state
 * changes. No behaviour lives here; call order and threading are set by the implementing classes.
 */
package com.talnevel.dzgplus.ui.collection;

import com.talnevel.baselib.base.BaseView;
import com.talnevel.baselib.net.exception.ApiException;
import com.talnevel.dzgplus.data.response.BuySecurityResponse;
import com.talnevel.dzgplus.data.response.IndustryListResponse;
import com.talnevel.dzgplus.data.response.ShopRateResponse;

import java.util.List;

public interface OrderContract {

   public static interface OrderPresenter {
      public abstract void requestIndustryList(String parentId);

      /**
       * The showLoading flag lets the caller choose, per call, whether a loading indicator
       * accompanies this request.
       */
      public abstract void requestOrderStatus(boolean showLoading, String orderId);

      public abstract void requestBuySecurity(String shopId, String amount, String type);

      public abstract void requestShopRate(String shopId);

      public abstract void requestOrder(String shopId, String amount, String industryId, String type);
   }

   public static interface OrderView extends BaseView {
      public abstract void refreshState();

      public abstract void clearState();

      /**
       * The bounded wildcard accepts a List of any IndustryBean subtype; through it the view can
       * read items but add nothing except null.
       */
      public abstract void showIndustryList(List<? extends IndustryListResponse.IndustryBean> industries, boolean hasMore);

      public abstract void showOrderResult(boolean success, String code, String message);

      public abstract void showBuySecurity(BuySecurityResponse response);

      /**
       * The view gets the ApiException itself rather than its text, so it chooses how to present
       * the failure.
       */
      public abstract void showError(ApiException error);

      public abstract void showShopRate(ShopRateResponse response);
   }
}
