package com.zenvozo.kadastr.order_info.view;

import com.zenvozo.kadastr.account.decommon.DEFragment;
import com.zenvozo.kadastr.orderlist.entity.OrderInfo;
import com.zenvozo.kadastr.ui.Activity;

/**
 * The order-info screen as its presenter sees it.
 */
public interface IOrderInfoView<DEActivity extends Activity> {
    DEFragment<DEActivity> getOrderInfoViewFragment();

    void orderInfoViewApply(OrderInfo orderInfo);
}
