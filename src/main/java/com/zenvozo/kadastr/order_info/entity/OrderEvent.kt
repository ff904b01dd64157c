/*
 * Turns an order's states into timeline events for display and gives the order's total cost.
 * getEvents sorts the states by status priority and skips any whose status or date cannot be
 * resolved. It builds each event through OrderState.getEvent, which maps the status to a text and
 * a drawable chosen by whether the state is active.
 */
package com.zenvozo.kadastr.order_info.entity

import com.zenvozo.kadastr.R
import com.zenvozo.kadastr.orderlist.OrderListUtils
import com.zenvozo.kadastr.orderlist.entity.OrderInfo
import com.zenvozo.kadastr.orderlist.entity.OrderItem
import com.zenvozo.kadastr.orderlist.entity.OrderState
import com.zenvozo.kadastr.orderlist.entity.OrderStatus
import com.zenvozo.kadastr.orderlist.entity.getStatus

fun OrderInfo.getCost(): String
{
    val excerpts : ArrayList<OrderItem> = arrayListOf()

    objects.forEach {
        excerpts.addAll(it.excerpts)
    }

    // Missing amounts count as 0 and the sum is truncated, so amounts 120.5 and 80.7 give 201; the
    // currency comes only from the first excerpt, and with no excerpts the result is "0 " with a
    // trailing space.
    val cost      = excerpts.sumOf { it.amount ?:0.0}.toInt()
    val currency  = "${excerpts.firstOrNull()?.currency ?: ""}"

    return "$cost $currency"
}

private fun OrderStatus.getEvent(enabled: Boolean): OrderEvent?
{
    var drawableRID  : Int? = null
    var textRID : Int? = null

    when(this)
    {
        OrderStatus.New ->
        {
            textRID = R.string.order_info_created
            drawableRID = if(enabled) R.drawable.img_order_event_new else R.drawable.img_order_event_new_off
        }
        OrderStatus.Paid ->
        {
            textRID = R.string.order_info_paid
            drawableRID = if(enabled) R.drawable.img_order_event_payed else R.drawable.img_order_event_payed_off
        }
        OrderStatus.InProgress ->
        {
            textRID = R.string.order_info_process
            drawableRID = if(enabled) R.drawable.img_order_event_progress else R.drawable.img_order_event_progress_off
        }
        OrderStatus.Ready ->
        {
            textRID = R.string.order_info_completed
            drawableRID = if(enabled) R.drawable.img_order_event_ready else R.drawable.img_order_event_ready_off
        }
        OrderStatus.Error ->
        {
            textRID = R.string.order_info_error
            drawableRID = if(enabled) R.drawable.img_order_event_problem else R.drawable.img_order_event_problem_off
        }
        // Leaves both ids null, so an Unknown status produces no event.
        OrderStatus.Unknown -> {}
    }

    if(drawableRID == null || textRID == null)
    {
        return null
    }

    return OrderEvent(drawableRID, textRID)
}

fun OrderState.getEvent(enabled: Boolean): OrderEvent?
{
    val fullDate    = date ?: ""
    // An unparseable date or an unresolved status ends here with null, so no event is made.
    val parsedDate  = OrderListUtils.getDate(fullDate) ?: return null
    val status      = arrayListOf(this).getStatus() ?: return null

    val event = status.getEvent(enabled)

    event?.date = parsedDate

    return event
}

fun OrderInfo.getEvents(): ArrayList<OrderEvent>
{
    // A null states list gives an empty result; states whose priority is null sort first and are
    // then skipped below.
    val sorted  = order.states?.sortedBy {      arrayListOf(it).getStatus()?.priority     } ?: ArrayList()
    val last    = sorted.lastOrNull()
    val result  = arrayListOf<OrderEvent>()

    //Активным отображается только последнее состояние
    sorted.forEach {
        if(arrayListOf(it).getStatus() == null) return@forEach
        val date = it.date ?: ""
        if(OrderListUtils.getDate(date) == null) return@forEach
        // A state is enabled when its state value equals that of the last sorted state, the
        // highest priority one; a null from getEvent is skipped.
        result.add(it.getEvent((it.state == last?.state)) ?: return@forEach)
    }

    return result
}
