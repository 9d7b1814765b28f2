/*
 * Shows the store's order report as a paged list whose rows are Model_ReportOrderHolder items
 * parsed from String replies. load prepares the views and client and requests page 1, which
 * ContentJsonParser.getReportOrderList parses. Later pages are fetched by the adapter's scroll
 * listener through the fragment's load-more callback and parsed by getReportOrderListPaging. Those
 * pages are appended to the same list the adapter holds. Each row's type decides whether it is
 * drawn as a totals row or an order row, and an empty list is drawn as a single empty message. The
 * shared fields page, url and total_count tie the first request to each load-more request.
 */
package ondemand.store.fragment.reports;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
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
import ondemand.store.common.instant_transfer.OnLoadMoreListener;
import ondemand.store.model.Model_ReportOrderHolder;
import ondemand.store.model.Model_ReportSingleOrder;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Order report screen. Page 1 starts with the totals row, then one row per order; further pages
 * are appended as the list is scrolled.
 */
public class Fragment_Report_Order extends Fragment {

    /**
     * Inflated root; load finds the list and loader in it.
     */
    private View v_OrderHolder;
    ProgressBar pb_LoaderOrder;
    RecyclerView rc_OrderList;
    /**
     * Order count from the first reply, compared with page * 10 to decide whether another page
     * exists.
     */
    int total_count = 1;
    /**
     * One-based page in the url, raised before each load-more request and lowered when it fails.
     */
    int page = 1;
    ApiInterface apiInterface;
    /**
     * Rebuilt from page by urlSetup before each request and read by all of them.
     */
    String url;
    Activity activity;

    public Fragment_Report_Order() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // The superclass gets the context returned by AppLanguageSupport.onAttach with "en";
        // activity keeps the host cast to Activity, so any other host throws ClassCastException.
        super.onAttach(AppLanguageSupport.onAttach(context, "en"));
        activity = (Activity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v_OrderHolder = inflater.inflate(R.layout.fragment_report_order_list, container, false);
        load();
        return v_OrderHolder;
    }

    /**
     * Sets the layout manager before an OrderAdapter exists, because the adapter's constructor
     * only adds its scroll listener for a LinearLayoutManager.
     */
    private void load() {
        rc_OrderList = v_OrderHolder.findViewById(R.id.rc_report_order_list);
        rc_OrderList.setLayoutManager(new LinearLayoutManager(activity));
        pb_LoaderOrder = v_OrderHolder.findViewById(R.id.pb_loader_order);
        apiInterface = ApiClient.getClient().create(ApiInterface.class);
        LoadOrderList();
    }

    /**
     * Page 4 gives ApiClient.base_url followed by Constant.REPORT_ORDER and "4".
     */
    private void urlSetup() {
        url = ApiClient.base_url + Constant.REPORT_ORDER + page;
    }

    /**
     * Requests page 1 with the value stored under Constant.Token; the loader stays visible until
     * the call ends.
     */
    private void LoadOrderList() {
        urlSetup();
        pb_LoaderOrder.setVisibility(View.VISIBLE);
        apiInterface.getOrderListReport(Constant.DataGetValue(activity, Constant.Token), url).enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                pb_LoaderOrder.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    // "total" is the number of orders; the list holds the totals row first.
                    total_count = ContentJsonParser.getTotalCount(response.body());
                    // Page 1 is parsed by getReportOrderList; later pages go through
                    // getReportOrderListPaging.
                    final ArrayList<Model_ReportOrderHolder> orderList = ContentJsonParser.getReportOrderList(response.body());
                    // The adapter holds this same list object, so pages appended below show after
                    // notifyDataSetChanged.
                    final OrderAdapter adapter = new OrderAdapter(orderList);
                    rc_OrderList.setAdapter(adapter);
                    // A total of 0 or 1 sets no listener, so scrolling fetches nothing more.
                    if (total_count > 1) {
                        adapter.setOnLoadMoreListener(() -> {
                            // With total_count 32, page 1 gives 10 < 32 and fetches page 2, page 2
                            // gives 20 < 32 and page 3 gives 30 < 32, and page 4 gives 40 < 32,
                            // false, so it stops. After that setLoaded is not called, so loading
                            // stays true and no further callbacks come.
                            if (page * 10 < total_count) {
                                page = page + 1;
                                urlSetup();
                                apiInterface.getOrderListReport(Constant.DataGetValue(activity, Constant.Token), url).enqueue(new Callback<String>() {
                                    @Override
                                    public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                                        pb_LoaderOrder.setVisibility(View.GONE);
                                        if (response.isSuccessful()) {
                                            ArrayList<Model_ReportOrderHolder> moreList = ContentJsonParser.getReportOrderListPaging(response.body());
                                            // A null first list gets nothing appended, and a null
                                            // or empty extra page adds nothing; the adapter is
                                            // refreshed and released either way.
                                            if (orderList != null && moreList != null && moreList.size() > 0) {
                                                orderList.addAll(moreList);
                                            }
                                            adapter.notifyDataSetChanged();
                                            adapter.setLoaded();
                                        } else {
                                            // Rolls the page back so the next scroll asks for the
                                            // same page.
                                            page = page - 1;
                                            adapter.setLoaded();
                                        }
                                    }

                                    @Override
                                    public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                                        pb_LoaderOrder.setVisibility(View.GONE);
                                        page = page - 1;
                                        adapter.setLoaded();
                                    }
                                });
                            }
                        });
                    }
                } else {
                    // A first reply that is not successful sets no adapter;
                    // Constant.loadErrorMessage handles the reply.
                    Constant.loadErrorMessage(activity, response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                // A failed first request only shows a toast; with no adapter set, paging never
                // starts.
                pb_LoaderOrder.setVisibility(View.GONE);
                Constant.loadToastMessage(activity, activity.getString(R.string.txt_process_failed_please_try_again));
            }
        });
    }

    /**
     * View type 1 is the totals row, 2 an order row, 3 the empty row.
     */
    class OrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private int lastVisibleItem, totalItemCount;
        private ArrayList<Model_ReportOrderHolder> orderList;
        OnLoadMoreListener onLoadMoreListener;
        /**
         * True from a load-more request until setLoaded runs; it stops repeated scroll events from
         * starting overlapping requests.
         */
        boolean loading;
        /**
         * Rows from the end at which more rows are asked for.
         */
        private int visibleThreshold = 10;

        OrderAdapter(ArrayList<Model_ReportOrderHolder> orderList) {
            this.orderList = orderList;
            if (rc_OrderList.getLayoutManager() instanceof LinearLayoutManager) {
                final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rc_OrderList.getLayoutManager();
                rc_OrderList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        totalItemCount = linearLayoutManager.getItemCount();
                        lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                        // With 11 rows loaded (totals plus 10 orders) and row 2 the last one
                        // visible, 11 <= 2 + 10 holds and the next page is asked for.
                        if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                            if (onLoadMoreListener != null) {
                                onLoadMoreListener.onLoadMore();
                            }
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
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
            // 1 inflates the totals layout, 2 an order row, and any other value the empty row.
            if (i == 1) {
                return new TotalViewHolder(LayoutInflater.from(activity).inflate(R.layout.rc_row_report_order_total, viewGroup, false));
            } else if (i == 2) {
                return new OrderViewHolder(LayoutInflater.from(activity).inflate(R.layout.rc_row_report_order, viewGroup, false));
            } else {
                return new OrderEmptyViewHolder(LayoutInflater.from(activity).inflate(R.layout.rc_empty_row, viewGroup, false));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            // Type 1 reads the totals fields straight from the holder item, while type 2 reads the
            // nested order from getOrderDetail; the empty branch never touches orderList.
            if (viewHolder.getItemViewType() == 1) {
                TotalViewHolder holder = (TotalViewHolder) viewHolder;
                Model_ReportOrderHolder total = orderList.get(i);
                holder.tv_TotalOrders.setText(": " + total.getTotal_order());
                holder.tv_TotalAmount.setText(": " + total.getTotal_price());
                holder.tv_TotalProducts.setText(": " + total.getTotal_products());
                holder.tv_TodayOrders.setText(": " + total.getTodayOrders());
                holder.tv_TodayTotal.setText(": " + total.getTodayTotal());
                holder.tv_WeekOrders.setText(": " + total.getWeekOrders());
                holder.tv_WeekTotal.setText(": " + total.getWeekTotal());
                holder.tv_MonthOrders.setText(": " + total.getMonthOrders());
                holder.tv_MonthTotal.setText(": " + total.getMonthTotal());
            } else if (viewHolder.getItemViewType() == 2) {
                OrderViewHolder holder = (OrderViewHolder) viewHolder;
                Model_ReportSingleOrder order = orderList.get(i).getOrderDetail();
                holder.tv_OrderId.setText(": " + order.getOrder_id());
                holder.tv_Customer.setText(": " + order.getCustomerName());
                holder.tv_Date.setText(": " + order.getDate_added());
                holder.tv_Status.setText(": " + order.getStatus());
                holder.tv_Products.setText(": " + order.getProducts());
                holder.tv_Total.setText(": " + order.getTotal());
            } else {
                ((OrderEmptyViewHolder) viewHolder).tv_OrderEmpty.setText(getString(R.string.txt_order_report_empty));
            }
        }

        @Override
        public int getItemCount() {
            // A null or empty list still reports one row so the empty message is shown.
            if (orderList != null && orderList.size() > 0) {
                return orderList.size();
            } else {
                return 1;
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (orderList != null && orderList.size() > 0) {
                // A row is an order row only when its type equals Constant.REPORT_TYPE_ORDER; any
                // other type, null included, is drawn with the totals layout.
                return Constant.REPORT_TYPE_ORDER.equals(orderList.get(position).getType()) ? 2 : 1;
            } else {
                return 3;
            }
        }

        class TotalViewHolder extends RecyclerView.ViewHolder {
            TextView tv_TotalOrders, tv_TotalAmount, tv_TotalProducts, tv_TodayOrders, tv_TodayTotal,
                    tv_WeekOrders, tv_WeekTotal, tv_MonthOrders, tv_MonthTotal;

            TotalViewHolder(View view) {
                super(view);
                tv_TotalOrders = view.findViewById(R.id.tv_report_order_total_orders_value);
                tv_TotalAmount = view.findViewById(R.id.tv_report_order_total_amount_value);
                tv_TotalProducts = view.findViewById(R.id.tv_report_order_total_products_value);
                tv_TodayOrders = view.findViewById(R.id.tv_report_order_today_orders_value);
                tv_TodayTotal = view.findViewById(R.id.tv_report_order_today_total_value);
                tv_WeekOrders = view.findViewById(R.id.tv_report_order_week_orders_value);
                tv_WeekTotal = view.findViewById(R.id.tv_report_order_week_total_value);
                tv_MonthOrders = view.findViewById(R.id.tv_report_order_month_orders_value);
                tv_MonthTotal = view.findViewById(R.id.tv_report_order_month_total_value);
            }
        }

        class OrderViewHolder extends RecyclerView.ViewHolder {
            TextView tv_OrderId, tv_Customer, tv_Date, tv_Status, tv_Products, tv_Total;

            OrderViewHolder(View view) {
                super(view);
                tv_OrderId = view.findViewById(R.id.tv_report_order_id_value);
                tv_Customer = view.findViewById(R.id.tv_report_order_customer_value);
                tv_Date = view.findViewById(R.id.tv_report_order_date_value);
                tv_Status = view.findViewById(R.id.tv_report_order_status_value);
                tv_Products = view.findViewById(R.id.tv_report_order_products_value);
                tv_Total = view.findViewById(R.id.tv_report_order_amount_value);
            }
        }

        class OrderEmptyViewHolder extends RecyclerView.ViewHolder {
            TextView tv_OrderEmpty;

            OrderEmptyViewHolder(View view) {
                super(view);
                tv_OrderEmpty = view.findViewById(R.id.tv_empty);
            }
        }
    }
}
