/*
 * Declares the callbacks a wallet view implements so that a presenter can hand back the withdrawal
 * history, the withdrawable amount, the bank card list and the result of a withdrawal.
 */
package com.talnevel.dzgplus.ui.account.wallet;

import com.talnevel.baselib.base.BaseView;
import com.talnevel.dzgplus.data.response.BankCardListResponse;
import com.talnevel.dzgplus.data.response.CombineHistoryResponse;
import com.talnevel.dzgplus.data.response.WithdrawAmountResponse;

public interface CombineContract {
   public interface CombineContractView extends BaseView {
      void showHistory(CombineHistoryResponse response);

      void showWithdrawAmount(WithdrawAmountResponse response);

      void showBankCard(BankCardListResponse response);

      void onWithdrawSuccess(String status);
   }
}
