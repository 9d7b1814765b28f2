/*
 * Shows the store's commission report as a paged list, fetched as String replies through the
 * Retrofit ApiInterface and parsed by ContentJsonParser. onCreateView inflates the layout, and
 * load finds the views, builds the client and requests page 1. That reply sets total_count, fills
 * the header total and creates a CommissionAdapter over the parsed list. When total_count is above
 * 1, the adapter's scroll listener calls back into the fragment, which raises page, rebuilds url
 * and appends the next page's rows to that same list. Both the first request and every load-more
 * request read and write the shared fields page, url and total_count.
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
import ondemand.store.model.Model_ReportCommission;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Commission report screen. The commission total, which the reply copies into every row, is shown
 * once above the list; further pages are appended as the list is scrolled.
 */
public class Fragment_Report_Commission extends Fragment {

    /**
     * Root of the inflated layout; load looks up every child view in it, so it must be set before
     * load runs.
     */
    private View v_CommissionHolder;
    ProgressBar pb_LoaderCommission;
    RecyclerView rc_CommissionList;
    TextView tv_CommissionTotal;
    /**
     * Total from the first reply. The load-more check compares it with page * 10, and a value of 1
     * or less leaves paging off.
     */
    int total_count = 1;
    /**
     * One-based page number appended to the request url; it is raised before each load-more
     * request and lowered again when that request fails.
     */
    int page = 1;
    ApiInterface apiInterface;
    /**
     * Request url for the current page, rebuilt by urlSetup from page; every request reads it, so
     * page must be updated first.
     */
    String url;
    Activity activity;

    public Fragment_Report_Commission() {
    }

    /**
     * The superclass gets the context returned by AppLanguageSupport.onAttach with "en", while
     * activity keeps the host context itself; the cast means a host that is not an Activity throws
     * ClassCastException.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(AppLanguageSupport.onAttach(context, "en"));
        activity = (Activity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v_CommissionHolder = inflater.inflate(R.layout.fragment_report_commission_list, container, false);
        load();
        return v_CommissionHolder;
    }

    /**
     * The layout manager is set before any CommissionAdapter exists because the adapter's
     * constructor only adds its scroll listener when the list already has a LinearLayoutManager.
     */
    private void load() {
        rc_CommissionList = v_CommissionHolder.findViewById(R.id.rc_report_commission_list);
        rc_CommissionList.setLayoutManager(new LinearLayoutManager(activity));
        pb_LoaderCommission = v_CommissionHolder.findViewById(R.id.pb_loader_commission);
        tv_CommissionTotal = v_CommissionHolder.findViewById(R.id.tv_report_commission_total);
        apiInterface = ApiClient.getClient().create(ApiInterface.class);
        LoadCommissionList();
    }

    /**
     * For page 3 the url is ApiClient.base_url, then Constant.REPORT_COMMISSION, then "3".
     */
    private void urlSetup() {
        url = ApiClient.base_url + Constant.REPORT_COMMISSION + page;
    }

    /**
     * Sends the page 1 request with the value stored under Constant.Token; the loader stays
     * visible until a reply or a failure arrives.
     */
    private void LoadCommissionList() {
        urlSetup();
        pb_LoaderCommission.setVisibility(View.VISIBLE);
        apiInterface.getCommissionListReport(Constant.DataGetValue(activity, Constant.Token), url).enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                pb_LoaderCommission.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    // Set only from the page 1 reply; later pages never change it.
                    total_count = ContentJsonParser.getTotalCount(response.body());
                    final ArrayList<Model_ReportCommission> commissionList = ContentJsonParser.getReportCommissionList(response.body());
                    // Every row carries the same total, so the first row's copy is shown.
                    if (commissionList != null && commissionList.size() > 0) {
                        tv_CommissionTotal.setText(activity.getString(R.string.txt_commission_report_total) + ": " + commissionList.get(0).getTotalCommission());
                        tv_CommissionTotal.setVisibility(View.VISIBLE);
                    }
                    // The adapter keeps this same list object, so rows that the load-more callback
                    // adds to commissionList appear after notifyDataSetChanged without a new
                    // adapter.
                    final CommissionAdapter adapter = new CommissionAdapter(commissionList);
                    rc_CommissionList.setAdapter(adapter);
                    // With a total of 0 or 1 no listener is set, so scrolling only flips the
                    // adapter's loading flag and requests nothing.
                    if (total_count > 1) {
                        adapter.setOnLoadMoreListener(() -> {
                            // Each page is counted as 10 rows: with total_count 25, page 1 gives
                            // 10 < 25 and loads page 2, page 2 gives 20 < 25 and loads page 3, and
                            // page 3 gives 30 < 25, false, so it stops. From then on setLoaded is
                            // not called, so loading stays true and the scroll listener does not
                            // call back again.
                            if (page * 10 < total_count) {
                                page = page + 1;
                                urlSetup();
                                apiInterface.getCommissionListReport(Constant.DataGetValue(activity, Constant.Token), url).enqueue(new Callback<String>() {
                                    @Override
                                    public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                                        pb_LoaderCommission.setVisibility(View.GONE);
                                        if (response.isSuccessful()) {
                                            ArrayList<Model_ReportCommission> moreList = ContentJsonParser.getReportCommissionList(response.body());
                                            // If the first page parsed to null, nothing is
                                            // appended, and an empty or null extra page adds
                                            // nothing; the adapter is still refreshed and
                                            // released.
                                            if (commissionList != null && moreList != null && moreList.size() > 0) {
                                                commissionList.addAll(moreList);
                                            }
                                            adapter.notifyDataSetChanged();
                                            adapter.setLoaded();
                                        } else {
                                            // The page number is rolled back so the next scroll
                                            // near the end asks for the same page again.
                                            page = page - 1;
                                            adapter.setLoaded();
                                        }
                                    }

                                    @Override
                                    public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                                        pb_LoaderCommission.setVisibility(View.GONE);
                                        page = page - 1;
                                        adapter.setLoaded();
                                    }
                                });
                            }
                        });
                    }
                } else {
                    // A page 1 reply that is not successful leaves the list without an adapter;
                    // Constant.loadErrorMessage handles the reply.
                    Constant.loadErrorMessage(activity, response);
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                // On a failed first request only a toast is shown and no adapter is set, so paging
                // never starts.
                pb_LoaderCommission.setVisibility(View.GONE);
                Constant.loadToastMessage(activity, activity.getString(R.string.txt_process_failed_please_try_again));
            }
        });
    }

    /**
     * View type 1 is a commission row, 2 the empty row.
     */
    class CommissionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Refreshed on each scroll event to compare the list's length with the last row on screen.
         */
        private int lastVisibleItem, totalItemCount;
        private ArrayList<Model_ReportCommission> commissionList;
        OnLoadMoreListener onLoadMoreListener;
        /**
         * True from the moment more rows are asked for until setLoaded runs; it keeps further
         * scroll events from starting a second request for the same page.
         */
        boolean loading;
        /**
         * How many rows short of the end the last visible row may be before more rows are asked
         * for.
         */
        private int visibleThreshold = 10;

        CommissionAdapter(ArrayList<Model_ReportCommission> commissionList) {
            this.commissionList = commissionList;
            if (rc_CommissionList.getLayoutManager() instanceof LinearLayoutManager) {
                final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rc_CommissionList.getLayoutManager();
                rc_CommissionList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        totalItemCount = linearLayoutManager.getItemCount();
                        lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                        // With 10 rows loaded and row 3 the last one visible, 10 <= 3 + 10 holds
                        // and more rows are asked for; with 40 rows it waits until row 30 is
                        // visible.
                        if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                            if (onLoadMoreListener != null) {
                                onLoadMoreListener.onLoadMore();
                            }
                            // Set even when no listener is present, so without paging the flag
                            // simply stays true after the first qualifying scroll.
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
            // Type 1 comes from getItemViewType when the list has rows; any other value gets the
            // empty row layout.
            if (i == 1) {
                return new CommissionViewHolder(LayoutInflater.from(activity).inflate(R.layout.rc_row_report_commission, viewGroup, false));
            } else {
                return new CommissionEmptyViewHolder(LayoutInflater.from(activity).inflate(R.layout.rc_empty_row, viewGroup, false));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            // Branches on the holder's own view type, so commissionList.get is only reached when
            // the list has rows.
            if (viewHolder.getItemViewType() == 1) {
                CommissionViewHolder holder = (CommissionViewHolder) viewHolder;
                Model_ReportCommission commission = commissionList.get(i);
                holder.tv_OrderId.setText(": " + commission.getOrder_id());
                holder.tv_Restaurant.setText(": " + commission.getRestaurant());
                holder.tv_Commission.setText(": " + commission.getCommission());
                holder.tv_Balance.setText(": " + commission.getBalance());
                holder.tv_Total.setText(": " + commission.getTotal());
            } else {
                ((CommissionEmptyViewHolder) viewHolder).tv_CommissionEmpty.setText(getString(R.string.txt_commission_report_empty));
            }
        }

        @Override
        public int getItemCount() {
            // A null or empty list still reports one item, so the screen shows the empty message
            // row instead of a blank list.
            if (commissionList != null && commissionList.size() > 0) {
                return commissionList.size();
            } else {
                return 1;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Every position gets the same type, chosen only by whether the list has rows.
            if (commissionList != null && commissionList.size() > 0) {
                return 1;
            } else {
                return 2;
            }
        }

        class CommissionViewHolder extends RecyclerView.ViewHolder {
            TextView tv_OrderId, tv_Restaurant, tv_Commission, tv_Balance, tv_Total;

            CommissionViewHolder(View view) {
                super(view);
                tv_OrderId = view.findViewById(R.id.tv_report_commission_order_id_value);
                tv_Restaurant = view.findViewById(R.id.tv_report_commission_restaurant_value);
                tv_Commission = view.findViewById(R.id.tv_report_commission_value);
                tv_Balance = view.findViewById(R.id.tv_report_commission_balance_value);
                tv_Total = view.findViewById(R.id.tv_report_commission_total_value);
            }
        }

        class CommissionEmptyViewHolder extends RecyclerView.ViewHolder {
            TextView tv_CommissionEmpty;

            CommissionEmptyViewHolder(View view) {
                super(view);
                tv_CommissionEmpty = view.findViewById(R.id.tv_empty);
            }
        }
    }
}
