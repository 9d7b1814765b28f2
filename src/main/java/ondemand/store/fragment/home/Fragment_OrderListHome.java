/*
 * Shows the store's orders in a paged RecyclerView with a status spinner. Unless the arguments
 * carry Constant.TYPE "OrderList", it also shows the dashboard figures above them. load finds the
 * views and then starts up to three separate requests: dashboard, status list and page 1 of
 * orders. Picking another status resets page to 1 and reloads through LoadOrderList, which builds
 * a new OrderListAdapter; scrolling near the end calls LoadMoreOrders, which appends to orderList.
 * urlSetup turns the shared page and orderStatus fields into the request path, so it runs after
 * either changes and before each order request.
 */
package ondemand.store.fragment.home;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ondemand.store.Api.ApiClient;
import ondemand.store.Api.ApiInterface;
import ondemand.store.R;
import ondemand.store.common.AppLanguageSupport;
import ondemand.store.common.Constant;
import ondemand.store.common.ContentJsonParser;
import ondemand.store.common.LanguageDetailsDB;
import ondemand.store.common.instant_transfer.OnLoadMoreListener;
import ondemand.store.model.Home_page;
import ondemand.store.model.Model_Status;
import ondemand.store.model.Order_List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The store's orders, paged and filtered by status. Without arguments it is the dashboard and also
 * shows the store's figures; with Constant.TYPE "OrderList" it shows the orders only.
 */
public class Fragment_OrderListHome extends Fragment {
    /**
     * Root view; every findViewById in load and LoadDashboard reads from it.
     */
    View v_OrderHolder;
    Activity activity;
    ApiInterface apiInterface;
    RecyclerView rc_OrderList;
    /**
     * One progress bar shared by the dashboard and order requests; each callback hides it when its
     * own request ends.
     */
    ProgressBar pb_LoaderOrder;
    private Spinner s_OrderStatus;
    /**
     * Relative order-list path that urlSetup rebuilds before every order request.
     */
    String url;
    /**
     * page is the last order page requested, from 1; totalCount is the order total from the latest
     * first-page response, 0 before any arrives.
     */
    int page = 1, totalCount = 0;
    // "-1" is the "All" entry: no status filter.
    private String orderStatus = "-1";
    /**
     * The adapter reads this on every bind; LoadOrderList replaces it and LoadMoreOrders appends
     * to it.
     */
    ArrayList<Order_List> orderList = new ArrayList<>();
    /**
     * Spinner entries in spinner order: index 0 is the added "All" entry, followed by the server's
     * statuses, so a spinner position is an index into this list.
     */
    private ArrayList<Model_Status> orderStatusList = new ArrayList<>();

    public Fragment_OrderListHome() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v_OrderHolder = inflater.inflate(R.layout.fragment_order_list_home, container, false);
        load();
        return v_OrderHolder;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(AppLanguageSupport.onAttach(context, "en"));
        // The cast needs an Activity host; any other context throws ClassCastException.
        activity = (Activity) context;
    }

    private void load() {
        LinearLayout ll_Dashboard = v_OrderHolder.findViewById(R.id.ll_dashboard);
        s_OrderStatus = v_OrderHolder.findViewById(R.id.s_order_status);
        rc_OrderList = v_OrderHolder.findViewById(R.id.rc_order_list);
        pb_LoaderOrder = v_OrderHolder.findViewById(R.id.pb_loader_order);
        // This is set before any adapter exists, because OrderListAdapter wires its paging
        // listener only when the layout manager is a LinearLayoutManager.
        rc_OrderList.setLayoutManager(new LinearLayoutManager(activity));
        apiInterface = ApiClient.getClient().create(ApiInterface.class);

        // getArguments is null when no bundle was given, and that counts as the dashboard case.
        // Putting the literal first keeps a missing TYPE key from throwing.
        if (getArguments() != null && "OrderList".equals(getArguments().getString(Constant.TYPE)))
            ll_Dashboard.setVisibility(View.GONE);
        else
            LoadDashboard();
        // The three requests run at once and their callbacks can arrive in any order. The spinner
        // listener exists only after the status list loads, so the first order request uses the
        // current orderStatus, which is "-1" on a new fragment.
        LoadOrderStatus();
        LoadOrderList();
    }

    /**
     * The views are looked up here and captured by the callback, which fills them only when the
     * response parses to a Home_page.
     */
    private void LoadDashboard() {
        ImageView iv_StoreImage = v_OrderHolder.findViewById(R.id.iv_store_image);
        TextView tv_HostName = v_OrderHolder.findViewById(R.id.tv_host_name);
        TextView tv_TotalSales = v_OrderHolder.findViewById(R.id.tv_total_sales);
        TextView tv_CompletedSales = v_OrderHolder.findViewById(R.id.tv_completed_sales);
        TextView tv_TotalOrders = v_OrderHolder.findViewById(R.id.tv_total_orders);
        TextView tv_TotalProducts = v_OrderHolder.findViewById(R.id.tv_total_products);
        pb_LoaderOrder.setVisibility(View.VISIBLE);
        apiInterface.getDashboard(Constant.DataGetValue(activity, Constant.Token)).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pb_LoaderOrder.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    Home_page home = ContentJsonParser.getHomePage(response.body());
                    if (home != null) {
                        tv_HostName.setText(home.getHost_name());
                        // Image loading is handed to Constant.glide_image_loader with the image
                        // value from the response.
                        Constant.glide_image_loader(home.getImage(), iv_StoreImage);
                        tv_TotalSales.setText(activity.getString(R.string.dashboard_total_sales) + " : " + home.getTotal_sales());
                        tv_CompletedSales.setText(activity.getString(R.string.dashboard_completed_sales) + " : " + home.getTotal_complete_sales());
                        tv_TotalOrders.setText(activity.getString(R.string.dashboard_total_orders) + " : " + home.getTotal_orders());
                        tv_TotalProducts.setText(activity.getString(R.string.dashboard_total_products) + " : " + home.getTotal_products());
                    }
                } else
                    Constant.loadErrorMessage(activity, response);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                pb_LoaderOrder.setVisibility(View.GONE);
                Constant.loadToastMessage(activity, activity.getString(R.string.txt_process_failed_please_try_again));
            }
        });
    }

    private void LoadOrderStatus() {
        // The language id from LanguageDetailsDB is sent with the token in the status-list
        // request.
        String lang = LanguageDetailsDB.getInstance(activity).get_language_id();
        apiInterface.getOrderStatusListReport(Constant.DataGetValue(activity, Constant.Token), lang).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    // A fresh list is built on each success, so orderStatusList and the spinner
                    // adapter stay aligned position by position.
                    orderStatusList = new ArrayList<>();
                    Model_Status all = new Model_Status();
                    all.setName(activity.getString(R.string.order_list_all));
                    all.setValue("-1");
                    orderStatusList.add(all);
                    ArrayList<Model_Status> statuses = ContentJsonParser.getOrderStatusListHome(response.body());
                    if (statuses != null)
                        orderStatusList.addAll(statuses);
                    // names matches orderStatusList one to one; the spinner shows these strings,
                    // while the listener looks up values by the same position.
                    ArrayList<String> names = new ArrayList<>();
                    for (Model_Status status : orderStatusList)
                        names.add(status.getName());
                    ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, android.R.layout.simple_spinner_item, names);
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    s_OrderStatus.setAdapter(adapter);
                    s_OrderStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // The first call comes with "All", the status already in use, so it
                            // does not reload.
                            String value = orderStatusList.get(position).getValue();
                            // A null value, or the status already in use, is ignored. A new value
                            // resets to page 1 and reloads, which replaces both the list and the
                            // adapter.
                            if (value != null && !value.equals(orderStatus)) {
                                orderStatus = value;
                                page = 1;
                                LoadOrderList();
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                        }
                    });
                } else
                    Constant.loadErrorMessage(activity, response);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                Constant.loadToastMessage(activity, activity.getString(R.string.txt_process_failed_please_try_again));
            }
        });
    }

    /**
     * Example: page 2 with orderStatus "5" gives Constant.MY_ORDER + "2" +
     * Constant.ORDER_STATUS_ID + "5"; with "-1" the status part is left off.
     */
    void urlSetup() {
        url = Constant.MY_ORDER + page;
        if (!orderStatus.equals("-1"))
            url += Constant.ORDER_STATUS_ID + orderStatus;
    }

    private void LoadOrderList() {
        pb_LoaderOrder.setVisibility(View.VISIBLE);
        // Built here from the current page and orderStatus; the spinner path sets page to 1 before
        // calling.
        urlSetup();
        apiInterface.getOrderList(Constant.DataGetValue(activity, Constant.Token), url).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pb_LoaderOrder.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    // A null parse result becomes an empty list, so the adapter shows one empty
                    // row.
                    orderList = ContentJsonParser.getOrderLIst(response.body());
                    if (orderList == null)
                        orderList = new ArrayList<>();
                    // totalCount is refreshed on each first page, so it follows the selected
                    // status filter.
                    totalCount = ContentJsonParser.getOrderTotalCount(response.body());
                    // Each successful first page makes a new adapter, whose constructor removes
                    // the earlier adapter's scroll listener.
                    OrderListAdapter adapter = new OrderListAdapter();
                    rc_OrderList.setAdapter(adapter);
                    adapter.setOnLoadMoreListener(() -> LoadMoreOrders(adapter));
                } else
                    Constant.loadErrorMessage(activity, response);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                pb_LoaderOrder.setVisibility(View.GONE);
                Constant.loadToastMessage(activity, activity.getString(R.string.txt_process_failed_please_try_again));
            }
        });
    }

    /**
     * Example with totalCount 12: after page 1, 10 < 12, so page 2 is fetched; after that, 20 >=
     * 12, so it returns. The early return leaves this adapter's loading flag set, so no further
     * load-more calls follow.
     */
    private void LoadMoreOrders(OrderListAdapter adapter) {
        // 10 orders a page: another page exists while fewer than totalCount are loaded.
        if (page * 10 >= totalCount)
            return;
        // Advanced before urlSetup so that the path names the next page; both failure paths step
        // it back.
        page++;
        urlSetup();
        pb_LoaderOrder.setVisibility(View.VISIBLE);
        apiInterface.getOrderList(Constant.DataGetValue(activity, Constant.Token), url).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pb_LoaderOrder.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    ArrayList<Order_List> orders = ContentJsonParser.getOrderLIst(response.body());
                    // An empty or unparsable page is not appended, but setLoaded still runs.
                    if (orders != null && orders.size() > 0) {
                        orderList.addAll(orders);
                        adapter.notifyDataSetChanged();
                    }
                    adapter.setLoaded();
                } else {
                    // The page is asked again on the next scroll.
                    page--;
                    adapter.setLoaded();
                    Constant.loadErrorMessage(activity, response);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                pb_LoaderOrder.setVisibility(View.GONE);
                // url is not rebuilt here; the next LoadMoreOrders call runs urlSetup after
                // advancing page again.
                page--;
                adapter.setLoaded();
                Constant.loadToastMessage(activity, activity.getString(R.string.txt_process_failed_please_try_again));
            }
        });
    }

    /**
     * Draws the fragment's orderList and starts paging on scroll; one instance is made per
     * successful first-page load.
     */
    class OrderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private OnLoadMoreListener onLoadMoreListener;
        private boolean loading;
        /**
         * How many rows from the end the next page is requested.
         */
        private int visibleThreshold = 10;
        private int lastVisibleItem, totalItemCount;

        OrderListAdapter() {
            if (rc_OrderList.getLayoutManager() instanceof LinearLayoutManager) {
                final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rc_OrderList.getLayoutManager();
                // A reload makes a new adapter; the previous adapter's listener must not page on.
                rc_OrderList.clearOnScrollListeners();
                rc_OrderList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        totalItemCount = linearLayoutManager.getItemCount();
                        lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                        // Example: with 20 items and row 11 last visible, 20 <= 21, so a load
                        // starts. loading is set whether or not a listener exists, and only
                        // setLoaded clears it.
                        if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                            if (onLoadMoreListener != null)
                                onLoadMoreListener.onLoadMore();
                            loading = true;
                        }
                    }
                });
            }
        }

        void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
            this.onLoadMoreListener = onLoadMoreListener;
        }

        void setLoaded() {
            loading = false;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Type 1 is an order row; the other type, 2 from getItemViewType, is the empty-list
            // row.
            if (viewType == 1)
                return new OrderViewHolder(LayoutInflater.from(activity).inflate(R.layout.rc_row_order, parent, false));
            else
                return new OrderEmptyViewHolder(LayoutInflater.from(activity).inflate(R.layout.rc_empty_row, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder.getItemViewType() == 1) {
                OrderViewHolder orderViewHolder = (OrderViewHolder) holder;
                // position stays within orderList because type 1 is reported only while the list
                // is non-empty.
                Order_List order = orderList.get(position);
                orderViewHolder.tv_OrderId.setText(activity.getString(R.string.order_list_order_id) + " : " + order.getOrder_id());
                orderViewHolder.tv_Customer.setText(activity.getString(R.string.order_list_customer) + " : " + order.getName());
                orderViewHolder.tv_Telephone.setText(activity.getString(R.string.order_list_telephone) + " : " + order.getTelephone());
                orderViewHolder.tv_Status.setText(activity.getString(R.string.order_list_status) + " : " + order.getStatus());
                orderViewHolder.tv_Date.setText(activity.getString(R.string.order_list_date_delivery) + " : " + order.getDate());
                orderViewHolder.tv_Total.setText(activity.getString(R.string.order_list_total) + " : " + order.getTotal());
                orderViewHolder.tv_DeliveryType.setText(activity.getString(R.string.order_list_delivery_type) + " : " + order.getDelivery_type());
            } else {
                ((OrderEmptyViewHolder) holder).tv_Empty.setText(activity.getString(R.string.order_list_empty));
            }
        }

        @Override
        public int getItemCount() {
            // A null or empty list reports one item, so the empty message is shown.
            if (orderList != null && orderList.size() > 0)
                return orderList.size();
            else
                return 1;
        }

        @Override
        public int getItemViewType(int position) {
            // One type for the whole list, chosen by whether any orders exist.
            if (orderList != null && orderList.size() > 0)
                return 1;
            else
                return 2;
        }

        /**
         * Holds the seven text views of rc_row_order, looked up once for each inflated row.
         */
        class OrderViewHolder extends RecyclerView.ViewHolder {
            TextView tv_OrderId, tv_Customer, tv_Telephone, tv_Status, tv_Date, tv_Total, tv_DeliveryType;

            OrderViewHolder(@NonNull View itemView) {
                super(itemView);
                tv_OrderId = itemView.findViewById(R.id.tv_order_id);
                tv_Customer = itemView.findViewById(R.id.tv_order_customer);
                tv_Telephone = itemView.findViewById(R.id.tv_order_telephone);
                tv_Status = itemView.findViewById(R.id.tv_order_status);
                tv_Date = itemView.findViewById(R.id.tv_order_date);
                tv_Total = itemView.findViewById(R.id.tv_order_total);
                tv_DeliveryType = itemView.findViewById(R.id.tv_order_delivery_type);
            }
        }

        class OrderEmptyViewHolder extends RecyclerView.ViewHolder {
            TextView tv_Empty;

            OrderEmptyViewHolder(@NonNull View itemView) {
                super(itemView);
                tv_Empty = itemView.findViewById(R.id.tv_empty);
            }
        }
    }
}
