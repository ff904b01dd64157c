/*
 * Checks the order helpers directly, without screens. OrderStatusKt.getStatus works over lists of
 * named states, OrderListUtils parses dates, and OrderEventKt computes the cost and the event
 * list. Those last two work on an OrderInfo that Gson parses from inline JSON. The splash launch
 * must run before the JSON-built order is used.
 */
package com.zenvozo.kadastr.order_info;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.google.gson.Gson;
import com.zenvozo.kadastr.R;
import com.zenvozo.kadastr.ServerRule;
import com.zenvozo.kadastr.order_info.entity.OrderEvent;
import com.zenvozo.kadastr.order_info.entity.OrderEventKt;
import com.zenvozo.kadastr.orderlist.OrderListUtils;
import com.zenvozo.kadastr.orderlist.entity.Order;
import com.zenvozo.kadastr.orderlist.entity.OrderInfo;
import com.zenvozo.kadastr.orderlist.entity.OrderState;
import com.zenvozo.kadastr.orderlist.entity.OrderStatus;
import com.zenvozo.kadastr.orderlist.entity.OrderStatusKt;
import com.zenvozo.kadastr.ui.screen.splash.SplashActivityTest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

/** An order's status from its states, its cost, the server's dates and the history timeline. */
@RunWith(RobolectricTestRunner.class)
public class OrderInfoTest {

    @Rule
    public ServerRule stand = new ServerRule();

    @Test
    public void statusCostDatesAndTimeline() throws Exception {
        SplashActivityTest.launch(new Intent(Intent.ACTION_MAIN)); // the settings that the objects' kinds come from
        // Worked cases: with New, Error, Ready and Paid the status is Ready, even though Error
        // comes earlier. With Error last it is Error. A lone Cancelled yields null.
        assertEquals(OrderStatus.Ready, OrderStatusKt.getStatus(states("New", "Error", "Ready", "Paid")));
        assertEquals(OrderStatus.Error, OrderStatusKt.getStatus(states("New", "Paid", "InProgress", "Error")));
        assertNull(OrderStatusKt.getStatus(states("Cancelled")));

        // 2021-03-01T10:05:00Z parses to hour 10 in a UTC calendar, so no local-zone shift is
        // applied. A string without the T and Z gives null rather than throwing.
        Calendar date = OrderListUtils.Companion.getDate("2021-03-01T10:05:00Z");
        assertEquals(10, date.get(Calendar.HOUR_OF_DAY));
        assertEquals(TimeZone.getTimeZone("UTC"), date.getTimeZone());
        assertNull(OrderListUtils.Companion.getDate("2021-03-01 10:05"));

        // The states are out of date order and Paid has the date "bad". The items cost 250.0 and
        // 350.7 RUB.
        OrderInfo info = new OrderInfo(new Gson().fromJson("{\"uid\":\"o\",\"states\":[{\"state\":\"Ready\",\"date\":\"2021-03-02T09:00:00Z\"},"
                + "{\"state\":\"New\",\"date\":\"2021-03-01T10:00:00Z\"},{\"state\":\"Paid\",\"date\":\"bad\"}],\"items\":["
                + "{\"amount\":250.0,\"currency\":\"RUB\",\"cadNum\":\"1\"},{\"amount\":350.7,\"currency\":\"RUB\",\"cadNum\":\"2\"}]}", Order.class));
        // 250.0 + 350.7 = 600.7 shows as "600 RUB", so the fraction is dropped, not rounded up to
        // 601.
        assertEquals("600 RUB", OrderEventKt.getCost(info));
        ArrayList<OrderEvent> events = OrderEventKt.getEvents(info);
        // Only two events remain, so the Paid state with the unparsable date is left out. New
        // comes first even though the JSON lists Ready first.
        assertEquals(2, events.size());
        // The earlier New event takes the "off" image, and Ready takes its own.
        assertEquals(R.drawable.img_order_event_new_off, events.get(0).getImageRID());
        assertEquals(R.drawable.img_order_event_ready, events.get(1).getImageRID());
    }

    /**
     * Only the state names are set; dates stay unset, which getStatus is expected to tolerate.
     */
    private static ArrayList<OrderState> states(String... names) {
        ArrayList<OrderState> states = new ArrayList<>();
        for (String name : names) {
            OrderState state = new OrderState();
            state.setState(name);
            states.add(state);
        }
        return states;
    }
}
