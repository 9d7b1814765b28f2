/*
 * Fetches the signed-in store's coupons from the API ten at a time and shows them in a
 * RecyclerView, adding further pages as the user scrolls near the end. onCreateView inflates the
 * layout and calls load, which finds the views, sets up the Retrofit interface and requests page
 * 1. The first page's callback builds a CouponListAdapter and gives it a load-more listener that
 * calls LoadMoreCoupons. The fields page, totalCount and couponList are shared by both request
 * methods and the adapter. The adapter's loading flag allows only one extra-page request at a
 * time, until setLoaded clears it.
 */
package ondemand.store.fragment.coupon;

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
import ondemand.store.model.Coupon;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The store's coupons, 10 a page.
 */
public class Fragment_CouponList extends Fragment {
    /**
     * Root view from onCreateView; load reads every child view from it, so it must be set before
     * load runs.
     */
    View v_CouponHolder;
    Activity activity;
    ApiInterface apiInterface;
    RecyclerView rc_CouponList;
    ProgressBar pb_LoaderCoupon;
    /**
     * page is the last page requested, counted from 1; totalCount is the server's coupon total and
     * stays 0 until the first page arrives.
     */
    int page = 1, totalCount = 0;
    /**
     * The adapter reads this outer field on every bind, so the first load replaces the list and
     * later pages append to that same list.
     */
    ArrayList<Coupon> couponList = new ArrayList<>();

    public Fragment_CouponList() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v_CouponHolder = inflater.inflate(R.layout.fragment_coupon_list, container, false);
        load();
        return v_CouponHolder;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // The superclass gets the context that AppLanguageSupport.onAttach returns for "en". The
        // original context is kept as activity for strings, layouts and the token lookup.
        super.onAttach(AppLanguageSupport.onAttach(context, "en"));
        // The cast needs the host to be an Activity; any other context throws ClassCastException
        // here.
        activity = (Activity) context;
    }

    private void load() {
        rc_CouponList = v_CouponHolder.findViewById(R.id.rc_coupon_list);
        pb_LoaderCoupon = v_CouponHolder.findViewById(R.id.pb_loader_coupon);
        // This must be set before any adapter is made, because CouponListAdapter adds its scroll
        // listener only when it finds a LinearLayoutManager.
        rc_CouponList.setLayoutManager(new LinearLayoutManager(activity));
        apiInterface = ApiClient.getClient().create(ApiInterface.class);
        LoadCouponList();
    }

    private void LoadCouponList() {
        pb_LoaderCoupon.setVisibility(View.VISIBLE);
        // Asks for the current page with a page size of 10; the first argument is the value
        // Constant.DataGetValue returns for Constant.Token.
        apiInterface.getCouponList(Constant.DataGetValue(activity, Constant.Token), page, 10).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pb_LoaderCoupon.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    // A null parse result becomes an empty list, so the adapter shows its single
                    // empty row instead of failing on size().
                    couponList = ContentJsonParser.getCouponList(response.body());
                    if (couponList == null)
                        couponList = new ArrayList<>();
                    totalCount = ContentJsonParser.getCouponTotalCount(response.body());
                    // The adapter is made only after a successful first page; an error response or
                    // failure leaves the list with no adapter and no paging.
                    CouponListAdapter adapter = new CouponListAdapter();
                    rc_CouponList.setAdapter(adapter);
                    // Each load-more call passes this same adapter to LoadMoreCoupons, so that
                    // response can refresh and unlock it.
                    adapter.setOnLoadMoreListener(() -> LoadMoreCoupons(adapter));
                } else
                    Constant.loadErrorMessage(activity, response);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                pb_LoaderCoupon.setVisibility(View.GONE);
                Constant.loadToastMessage(activity, activity.getString(R.string.txt_process_failed_please_try_again));
            }
        });
    }

    /**
     * Example with totalCount 25: after page 1, 10 < 25, so page 2 is fetched; after page 2, 20 <
     * 25, so page 3 is fetched; after page 3, 30 >= 25, so it returns. On that early return
     * setLoaded is not called, so the loading flag stays true and no more load-more calls follow.
     */
    private void LoadMoreCoupons(CouponListAdapter adapter) {
        // 10 coupons a page: another page exists while fewer than totalCount are loaded.
        if (page * 10 >= totalCount)
            return;
        // page is advanced before the request so that the call asks for the next page; both
        // failure paths step it back.
        page++;
        pb_LoaderCoupon.setVisibility(View.VISIBLE);
        apiInterface.getCouponList(Constant.DataGetValue(activity, Constant.Token), page, 10).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pb_LoaderCoupon.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    ArrayList<Coupon> coupons = ContentJsonParser.getCouponList(response.body());
                    // An empty or unparsable page adds nothing and skips the redraw, but setLoaded
                    // still runs below.
                    if (coupons != null && coupons.size() > 0) {
                        couponList.addAll(coupons);
                        adapter.notifyDataSetChanged();
                    }
                    // Clears the loading flag so that the next scroll near the end can ask for the
                    // page after this one.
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
                pb_LoaderCoupon.setVisibility(View.GONE);
                // Steps back the page advanced before the call, so the same page is asked for
                // again.
                page--;
                adapter.setLoaded();
                Constant.loadToastMessage(activity, activity.getString(R.string.txt_process_failed_please_try_again));
            }
        });
    }

    /**
     * Draws the fragment's couponList and drives paging: its scroll listener calls the load-more
     * listener as the end nears, and setLoaded reopens it after each response.
     */
    class CouponListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private OnLoadMoreListener onLoadMoreListener;
        private boolean loading;
        /**
         * How many rows from the end the next page is requested.
         */
        private int visibleThreshold = 10;
        private int lastVisibleItem, totalItemCount;

        CouponListAdapter() {
            if (rc_CouponList.getLayoutManager() instanceof LinearLayoutManager) {
                final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rc_CouponList.getLayoutManager();
                rc_CouponList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        totalItemCount = linearLayoutManager.getItemCount();
                        lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                        // This fires when the item count is at most the last visible position plus
                        // 10. For example, with 10 items and row 3 last visible, 10 <= 13, so any
                        // scroll on a first page starts a load. loading is set even when no
                        // listener is present, and only setLoaded clears it.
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
            // View type 1 is a coupon row; any other type, which getItemViewType gives as 2, is
            // the empty-list row.
            if (viewType == 1)
                return new CouponViewHolder(LayoutInflater.from(activity).inflate(R.layout.rc_row_coupon, parent, false));
            else
                return new CouponEmptyViewHolder(LayoutInflater.from(activity).inflate(R.layout.rc_empty_row, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder.getItemViewType() == 1) {
                CouponViewHolder couponViewHolder = (CouponViewHolder) holder;
                // position indexes couponList directly; this holds because type 1 is returned only
                // while the list is non-empty.
                Coupon coupon = couponList.get(position);
                couponViewHolder.tv_Name.setText(coupon.getName());
                couponViewHolder.tv_Code.setText(activity.getString(R.string.coupon_list_code) + " : " + coupon.getCode());
                couponViewHolder.tv_Discount.setText(activity.getString(R.string.coupon_list_discount) + " : " + coupon.getDiscount());
                couponViewHolder.tv_Status.setText(activity.getString(R.string.coupon_list_status) + " : " + coupon.getStatus());
            } else {
                ((CouponEmptyViewHolder) holder).tv_Empty.setText(activity.getString(R.string.coupon_list_empty));
            }
        }

        @Override
        public int getItemCount() {
            // A null or empty list still reports one item, so the empty-message row is shown.
            if (couponList != null && couponList.size() > 0)
                return couponList.size();
            else
                return 1;
        }

        @Override
        public int getItemViewType(int position) {
            // The type depends only on whether the list has entries, not on position, so all rows
            // share one type.
            if (couponList != null && couponList.size() > 0)
                return 1;
            else
                return 2;
        }

        /**
         * Holds the four text views of rc_row_coupon, looked up once for each inflated row.
         */
        class CouponViewHolder extends RecyclerView.ViewHolder {
            TextView tv_Name, tv_Code, tv_Discount, tv_Status;

            CouponViewHolder(@NonNull View itemView) {
                super(itemView);
                tv_Name = itemView.findViewById(R.id.tv_coupon_name);
                tv_Code = itemView.findViewById(R.id.tv_coupon_code);
                tv_Discount = itemView.findViewById(R.id.tv_coupon_discount);
                tv_Status = itemView.findViewById(R.id.tv_coupon_status);
            }
        }

        class CouponEmptyViewHolder extends RecyclerView.ViewHolder {
            TextView tv_Empty;

            CouponEmptyViewHolder(@NonNull View itemView) {
                super(itemView);
                tv_Empty = itemView.findViewById(R.id.tv_empty);
            }
        }
    }
}
