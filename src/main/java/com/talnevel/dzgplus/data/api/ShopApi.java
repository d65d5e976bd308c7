package com.talnevel.dzgplus.data.api;

import com.talnevel.dzgplus.data.callback.ResponseCallback;
import com.talnevel.dzgplus.data.response.ShopRateResponse;

import java.util.Map;

/**
 * Callback contract for shop settings, a rate per trade type and info updates, plus submitRequest,
 * which takes a PosTradeType and a String map of fields.
 */
public interface ShopApi {
  /**
   * Every method here except getShopRate reports a plain String result.
   */
  void submitRequest(com.talnevel.dzgplus.data.pos.PosTradeType type, Map<String, String> params, ResponseCallback<String> response);

  void getShopSettings(String shopId, ResponseCallback<String> response);

  void getShopRate(String shopId, String tradeType, ResponseCallback<ShopRateResponse> response);

  void updateShopInfo(String shopId, String name, String address, String contact, String phone, ResponseCallback<String> response);
}
