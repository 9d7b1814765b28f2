/*
 * Shows the store's coupon report as a paged list built from String replies that ContentJsonParser
 * turns into Model_ReportCoupon rows. load sets up the views and the ApiInterface client and
 * requests page 1. That reply sets total_count and creates a CouponAdapter over the parsed list.
 * When the total allows more pages, the adapter's scroll listener calls back into the fragment,
 * which raises page, rebuilds url and appends the next page's rows to the same list. The shared
 * fields page, url and total_count are read and changed by both the first request and each
 * load-more request.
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
import ondemand.store.model.Model_ReportCoupon;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Coupon report screen. It loads page 1 when the view is created and appends further pages as the
 * list is scrolled.
 */
public class Fragment_Report_Coupon extends Fragment {

    /**
     * Inflated root view; load finds the list and loader inside it.
     */
    private View v_CouponHolder;
    ProgressBar pb_LoaderCoupon;
    RecyclerView rc_CouponList;
    /**
     * Taken from the first reply and compared with page * 10 to decide whether another page
     * exists; 1 or less turns paging off.
     */
    int total_count = 1;
    /**
     * Current one-based page. It goes up before a load-more request and back down if that request
     * fails, so a retry asks for the same page.
     */
    int page = 1;
    ApiInterface apiInterface;
    /**
     * Built by urlSetup from page and read by every request.
     */
    String url;
    Activity activity;

    public Fragment_Report_Coupon() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // The context from AppLanguageSupport.onAttach with "en" goes to the superclass; activity
        // holds the host cast to Activity, which throws ClassCastException for any other host.
        super.onAttach(AppLanguageSupport.onAttach(context, "en"));
        activity = (Activity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v_CouponHolder = inflater.inflate(R.layout.fragment_report_coupon_list, container, false);
        load();
        return v_CouponHolder;
    }

    /**
     * The layout manager must be in place before a CouponAdapter is built, since its constructor
     * only adds the scroll listener for a LinearLayoutManager.
     */
    private void load() {
        rc_CouponList = v_CouponHolder.findViewById(R.id.rc_report_coupon_list);
        rc_CouponList.setLayoutManager(new LinearLayoutManager(activity));
        pb_LoaderCoupon = v_CouponHolder.findViewById(R.id.pb_loader_coupon);
        apiInterface = ApiClient.getClient().create(ApiInterface.class);
        LoadCouponList();
    }

    /**
     * Page 2 gives ApiClient.base_url followed by Constant.REPORT_COUPON and "2".
     */
    private void urlSetup() {
        url = ApiClient.base_url + Constant.REPORT_COUPON + page;
    }

    /**
     * Requests page 1 with the value stored under Constant.Token and shows the loader until the
     * call ends.
     */
    private void LoadCouponList() {
        urlSetup();
        pb_LoaderCoupon.setVisibility(View.VISIBLE);
        apiInterface.getCouponListReport(Constant.DataGetValue(activity, Constant.Token), url).enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                pb_LoaderCoupon.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    total_count = ContentJsonParser.getTotalCount(response.body());
                    final ArrayList<Model_ReportCoupon> couponList = ContentJsonParser.getReportCouponList(response.body());
                    // The adapter holds this very list, so rows appended to couponList later show
                    // after notifyDataSetChanged.
                    final CouponAdapter adapter = new CouponAdapter(couponList);
                    rc_CouponList.setAdapter(adapter);
                    // A total of 0 or 1 sets no listener, so the scroll listener never requests
                    // anything.
                    if (total_count > 1) {
                        adapter.setOnLoadMoreListener(() -> {
                            // With total_count 15, page 1 gives 10 < 15 and fetches page 2; page 2
                            // gives 20 < 15, false, so nothing is fetched, and since setLoaded is
                            // not called loading stays true and no further callbacks come.
                            if (page * 10 < total_count) {
                                page = page + 1;
                                urlSetup();
                                apiInterface.getCouponListReport(Constant.DataGetValue(activity, Constant.Token), url).enqueue(new Callback<String>() {
                                    @Override
                                    public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                                        pb_LoaderCoupon.setVisibility(View.GONE);
                                        if (response.isSuccessful()) {
                                            ArrayList<Model_ReportCoupon> moreList = ContentJsonParser.getReportCouponList(response.body());
                                            // A null first list gets nothing appended, and an
                                            // empty or null extra page adds nothing; the adapter
                                            // is refreshed and released either way.
                                            if (couponList != null && moreList != null && moreList.size() > 0) {
                                                couponList.addAll(moreList);
                                            }
                                            adapter.notifyDataSetChanged();
                                            adapter.setLoaded();
                                        } else {
                                            // Restores the page number so the next scroll retries
                                            // this page.
                                            page = page - 1;
                                            adapter.setLoaded();
                                        }
                                    }

                                    @Override
                                    public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                                        pb_LoaderCoupon.setVisibility(View.GONE);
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
                // A failed first request shows a toast and sets no adapter, so no paging follows.
                pb_LoaderCoupon.setVisibility(View.GONE);
                Constant.loadToastMessage(activity, activity.getString(R.string.txt_process_failed_please_try_again));
            }
        });
    }

    /**
     * View type 1 is a coupon row, 2 the empty row.
     */
    class CouponAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private int lastVisibleItem, totalItemCount;
        private ArrayList<Model_ReportCoupon> couponList;
        OnLoadMoreListener onLoadMoreListener;
        /**
         * Blocks repeat load-more calls from later scroll events until setLoaded runs after the
         * reply.
         */
        boolean loading;
        /**
         * Rows from the end at which more rows are asked for.
         */
        private int visibleThreshold = 10;

        CouponAdapter(ArrayList<Model_ReportCoupon> couponList) {
            this.couponList = couponList;
            if (rc_CouponList.getLayoutManager() instanceof LinearLayoutManager) {
                final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rc_CouponList.getLayoutManager();
                rc_CouponList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        totalItemCount = linearLayoutManager.getItemCount();
                        lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                        // With 10 rows loaded and row 0 the last one visible, 10 <= 0 + 10 holds,
                        // so the first scroll after page 1 already asks for page 2.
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
            // Type 1 means the list has rows; any other value gets the empty row layout.
            if (i == 1) {
                return new CouponViewHolder(LayoutInflater.from(activity).inflate(R.layout.rc_row_report_coupon, viewGroup, false));
            } else {
                return new CouponEmptyViewHolder(LayoutInflater.from(activity).inflate(R.layout.rc_empty_row, viewGroup, false));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            // The holder's view type decides the branch, so couponList.get only runs when rows
            // exist.
            if (viewHolder.getItemViewType() == 1) {
                CouponViewHolder holder = (CouponViewHolder) viewHolder;
                Model_ReportCoupon coupon = couponList.get(i);
                holder.tv_Name.setText(": " + coupon.getCoupon_name());
                holder.tv_Code.setText(": " + coupon.getCode());
                holder.tv_Orders.setText(": " + coupon.getOrders());
                holder.tv_Total.setText(": " + coupon.getTotal());
            } else {
                ((CouponEmptyViewHolder) viewHolder).tv_CouponEmpty.setText(getString(R.string.txt_coupon_report_empty));
            }
        }

        @Override
        public int getItemCount() {
            // A null or empty list reports one row, the empty message, rather than zero.
            if (couponList != null && couponList.size() > 0) {
                return couponList.size();
            } else {
                return 1;
            }
        }

        @Override
        public int getItemViewType(int position) {
            if (couponList != null && couponList.size() > 0) {
                return 1;
            } else {
                return 2;
            }
        }

        class CouponViewHolder extends RecyclerView.ViewHolder {
            TextView tv_Name, tv_Code, tv_Orders, tv_Total;

            CouponViewHolder(View view) {
                super(view);
                tv_Name = view.findViewById(R.id.tv_report_coupon_name_value);
                tv_Code = view.findViewById(R.id.tv_report_coupon_code_value);
                tv_Orders = view.findViewById(R.id.tv_report_coupon_orders_value);
                tv_Total = view.findViewById(R.id.tv_report_coupon_total_value);
            }
        }

        class CouponEmptyViewHolder extends RecyclerView.ViewHolder {
            TextView tv_CouponEmpty;

            CouponEmptyViewHolder(View view) {
                super(view);
                tv_CouponEmpty = view.findViewById(R.id.tv_empty);
            }
        }
    }
}
