/*
 * Runs the account's order list end to end against the stub server and unit-tests how
 * OrderListPresenter treats late answers. The first test seeds 100 orders for one account, saves a
 * token and walks from the drawer to the list. It then checks the next page, that a list set anew
 * asks for more, the search, the info screen, copying and the PDF. The second test builds the
 * presenter with an interactor that only stores completions, so the test can call them in any
 * order. Its view is a recording proxy. proxy, uids and textViews are the shared helpers.
 */
package com.zenvozo.kadastr.orderlist;

import static com.zenvozo.kadastr.login.LoginTest.idle;
import static com.zenvozo.kadastr.login.LoginTest.openMain;
import static com.zenvozo.kadastr.login.LoginTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import com.zenvozo.kadastr.R;
import com.zenvozo.kadastr.ServerRule;
import com.zenvozo.kadastr.account.entity.AccountEntity;
import com.zenvozo.kadastr.core.server.Utilities;
import com.zenvozo.kadastr.orderlist.entity.Order;
import com.zenvozo.kadastr.orderlist.entity.OrderInfo;
import com.zenvozo.kadastr.orderlist.entity.OrderListData;
import com.zenvozo.kadastr.orderlist.entity.OrderStatus;
import com.zenvozo.kadastr.orderlist.interactor.IOrderListInteractor;
import com.zenvozo.kadastr.orderlist.presenter.IOrderListViewHandler;
import com.zenvozo.kadastr.orderlist.presenter.OrderListPresenter;
import com.zenvozo.kadastr.orderlist.view.IOrderListItem;
import com.zenvozo.kadastr.orderlist.view.IOrderListView;
import com.zenvozo.kadastr.orderlist.view.OrderListFragment;
import com.zenvozo.kadastr.ui.screen.main.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import okhttp3.Request;
import stubserver.AccountService;

/** My orders from the account screen, paging, the search, and one order's info: cost, history, copying a number, its PDF. */
@RunWith(RobolectricTestRunner.class)
public class OrderListTest {

    @Rule
    public ServerRule stand = new ServerRule();

    @Test
    public void listPagesAndOpensAnOrder() throws Exception {
        AccountService accounts = stand.server.service(AccountService.class);
        // Minutes come from i / 60 and i % 60, so each order gets a distinct time: i = 75 gives
        // 01:15. That makes n-99 the newest. Each item costs 250 RUB on parcel 77:01:0009009:i.
        for (int i = 0; i < 100; i++) {
            String date = String.format("2022-01-01T%02d:%02d:00Z", i / 60, i % 60);
            accounts.addOrder("ivan@example.com", "{\"uid\":\"n-" + i + "\",\"creationDate\":\"" + date + "\",\"states\":[{\"state\":\"Paid\",\"date\":\"" + date
                    + "\"}],\"items\":[{\"amount\":250.0,\"currency\":\"RUB\",\"cadNum\":\"77:01:0009009:" + i + "\",\"excerptType\":\"info\",\"address\":\"Москва\",\"objectType\":\"002001001000\"}]}");
        }
        // Saved before openMain, so the screen starts with this token already stored.
        new AccountEntity("t-ivan", null).save();
        MainActivity main = openMain(new Intent(Intent.ACTION_MAIN));
        main.findViewById(R.id.frg_map_menu_hamburger).performClick();
        main.findViewById(R.id.frg_legend_account).performClick();
        idle();
        // The footer button only appears once the account screen has loaded, hence the poll rather
        // than a single idle.
        waitFor(() -> main.findViewById(R.id.frg_account_list_footer_excerpts_button) != null);
        main.findViewById(R.id.frg_account_list_footer_excerpts_button).performClick();
        idle();
        ListView list = main.findViewById(R.id.frg_order_list_view);
        // uids counts only OrderInfo rows, so any other adapter rows do not affect the 100.
        waitFor(() -> uids(list.getAdapter()).size() == 100);
        assertEquals("n-99", uids(list.getAdapter()).get(0));

        // scrolled to the end, the next page comes after the last order shown
        list.setSelection(list.getAdapter().getCount() - 1);
        // The page brings three more orders, o-3 to o-1, appended after the seeded ones in that
        // order.
        waitFor(() -> uids(list.getAdapter()).size() == 103);
        assertEquals(Arrays.asList("o-3", "o-2", "o-1"), uids(list.getAdapter()).subList(100, 103));
        // from=n-0 may be followed by another parameter or end the URL, so both forms are
        // accepted. On failure the message lists every request made.
        assertTrue(stand.server.requests().toString(), stand.server.requests().stream().anyMatch(r -> r.contains("from=n-0&") || r.endsWith("from=n-0")));

        // a list set anew (a reload, another filter) asks for more again at its end
        OrderListFragment<?> fragment = (OrderListFragment<?>) main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof OrderListFragment).findFirst().get();
        // The live handler is kept and put back after the check, so the search and info steps
        // below still reach the real presenter.
        IOrderListViewHandler handler = fragment.getHandler();
        List<String> asked = new ArrayList<>();
        fragment.setHandler(proxy(IOrderListViewHandler.class, asked));
        List<IOrderListItem> shown = new ArrayList<>();
        // Positions 1 to 4 are fed back as two sets of two, and each set must trigger exactly one
        // orderListViewNeedMore, two in all.
        for (int i = 1; i <= 4; i++) shown.add((IOrderListItem) list.getAdapter().getItem(i));
        fragment.orderListViewSet(shown.subList(0, 2), "");
        idle();
        fragment.orderListViewSet(shown.subList(2, 4), "");
        idle();
        assertEquals(2, asked.stream().filter("orderListViewNeedMore"::equals).count());
        fragment.setHandler(handler);

        // the search filters on the addresses too
        ((SearchView) main.findViewById(R.id.frg_order_list_search_bar)).setQuery("тверская", false);
        idle();
        // Only o-1 is left after the query, which no seeded order matches, since their addresses
        // are all Москва.
        assertEquals(Arrays.asList("o-1"), uids(list.getAdapter()));
        list.performItemClick(null, 1, 0);
        idle();
        // The title shows the caption of Ready, the status of o-1.
        assertEquals(OrderStatus.Ready.getCaption(), ((TextView) main.findViewById(R.id.frg_order_info_title)).getText().toString());
        View details = main.findViewById(R.id.frg_order_info_detail_bottom_frame);
        // The details stay collapsed until the top frame is clicked. That click toggles them
        // synchronously, so no idle is needed before the check.
        assertEquals(View.GONE, details.getVisibility());
        main.findViewById(R.id.frg_order_info_detail_top_frame).performClick();
        assertEquals(View.VISIBLE, details.getVisibility());
        // textViews gathers every TextView under the details depth-first, and their texts are
        // compared as plain strings.
        List<String> texts = textViews(details, new ArrayList<>()).stream().map(view -> view.getText().toString()).collect(Collectors.toList());
        // On failure the message prints all collected texts, to show what the cost and status rows
        // held.
        assertTrue(texts.toString(), texts.contains("600 RUB"));
        assertTrue(texts.toString(), texts.contains(main.getString(R.string.order_info_completed)));

        // a long press on an object copies its number; an excerpt's PDF button opens its file
        TextView object = textViews(main.findViewById(R.id.frg_order_info_list), new ArrayList<>()).stream()
                .filter(view -> view.getId() == R.id.frg_order_info_group_title).findFirst().get();
        // The long click is done on the first group title found in the info list.
        object.performLongClick();
        assertEquals(main.getString(R.string.value_copied), ShadowToast.getTextOfLatestToast());
        // The clipboard must hold the number of the object in o-1, not that of any seeded order.
        assertEquals("77:01:0001001:1", main.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0).getText().toString());
        main.findViewById(R.id.frg_order_info_excerpt_button_pdf).performClick();
        Intent file = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, file.getAction());
        // The started intent's URL is fetched through the proxy client. The body must start with
        // the PDF signature and mention the order uid.
        String pdf = Utilities.createProxyClient().newCall(new Request.Builder().url(file.getDataString()).build()).execute().body().string();
        assertTrue(pdf, pdf.startsWith("%PDF") && pdf.contains("o-1"));
    }

    @Test
    public void answersForAnotherFilterStayOutOfTheList() {
        // Both lists keep completions in call order, so index 0 is the first load asked for.
        List<Function1<? super OrderListData, Unit>> loads = new ArrayList<>();
        List<Function2<? super ArrayList<OrderInfo>, ? super String, Unit>> pages = new ArrayList<>();
        OrderListPresenter<MainActivity> presenter = new OrderListPresenter<>();
        presenter.setInteractor(new IOrderListInteractor() {
            @Override public void orderListInteractorLoadMore(int limit, OrderListData data, Function2<? super ArrayList<OrderInfo>, ? super String, Unit> completion) { pages.add(completion); }
            @Override public void orderListInteractorLoadData(int limit, OrderStatus status, Function1<? super OrderListData, Unit> completion) { loads.add(completion); }
        });
        List<Object> shown = new ArrayList<>();
        presenter.setView(new WeakReference<>(proxy(IOrderListView.class, shown)));
        // Each data holds one empty order, and the three are distinct instances, so the recorded
        // list arguments show which answer was shown.
        OrderListData paid = data(OrderStatus.Paid), ready = data(OrderStatus.Ready), paidAgain = data(OrderStatus.Paid);
        // Paid is asked for, then Ready. Ready's answer comes first, and Paid's late answer after
        // it must be ignored.
        presenter.orderListViewDidLoad(OrderStatus.Paid);
        presenter.orderListViewDidLoad(OrderStatus.Ready);
        loads.get(1).invoke(ready);
        loads.get(0).invoke(paid);
        // a page of Ready's, asked for before Paid is chosen again, comes after Paid's list
        presenter.orderListViewNeedMore();
        // Choosing Paid again makes a third load. A Ready page that answers after that must not be
        // added.
        presenter.orderListViewDidLoad(OrderStatus.Paid);
        loads.get(2).invoke(paidAgain);
        pages.get(0).invoke(data(OrderStatus.Ready).getItems(), null);
        // Only the two Set calls and their lists may appear, Ready's and then paidAgain's, with no
        // Add. The filter keeps list arguments and names matching Set or Add.
        assertEquals(Arrays.asList("orderListViewSet", ready.getItems(""), "orderListViewSet", paidAgain.getItems("")),
                shown.stream().filter(c -> !(c instanceof String) || ((String) c).matches("orderListView(Set|Add)")).collect(Collectors.toList()));
    }

    private static OrderListData data(OrderStatus status) {
        OrderListData data = new OrderListData();
        data.setStatus(status);
        data.getItems().add(new OrderInfo(new Order()));
        return data;
    }

    /** A stand-in for an interface that records the names of the calls and their list arguments. */
    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, List<? super String> calls) {
        // The handler records the method name, then the first argument when it is a List, and
        // returns null. A method with a primitive return type would therefore throw when called
        // through it.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, method, args) -> {
            calls.add(method.getName());
            if (args != null && args[0] instanceof List) ((List<Object>) calls).add(args[0]);
            return null;
        });
    }

    private static List<String> uids(ListAdapter adapter) {
        List<String> uids = new ArrayList<>();
        // A null adapter yields an empty list instead of failing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof OrderInfo) {
                uids.add(((OrderInfo) adapter.getItem(i)).getOrder().getUid());
            }
        }
        return uids;
    }

    private static List<TextView> textViews(View view, List<TextView> views) {
        if (view instanceof TextView) {
            views.add((TextView) view);
        }
        // The recursion is pre-order: a view comes before its children, so results follow layout
        // order.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            textViews(((ViewGroup) view).getChildAt(i), views);
        }
        return views;
    }
}
