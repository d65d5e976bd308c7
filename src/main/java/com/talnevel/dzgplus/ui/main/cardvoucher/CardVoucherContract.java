package com.talnevel.dzgplus.ui.main.cardvoucher;

/**
 * What CardVoucherPresenter asks of a voucher tab.
 */
public interface CardVoucherContract {

    interface View2 {

        void showData(CardVoucherResponse data);

        void showLoading();

        void closeLoading();

        void showToast(String msg);
    }
}
