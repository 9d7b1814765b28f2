/*
 * Shows a paged report of products (name, quantity, total) fetched from the server, with a filter
 * panel for start date, end date and order status. onCreateView inflates the layout and load()
 * binds the views, then starts the first product request and the order-status request, which show
 * and hide one shared progress bar. urlSetup rebuilds the request URL from the current page and
 * whichever filters are set, and runs before every request, so filters chosen in the panel apply
 * to the next fetch. Applying the filter resets page to 1 and installs a fresh adapter, while
 * scrolling near the end of the list fetches the next page and appends it to the same list.
 */
package ondemand.store.fragment.reports;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Calendar;

import ondemand.store.Api.ApiClient;
import ondemand.store.Api.ApiInterface;
import ondemand.store.R;
import ondemand.store.common.AppLanguageSupport;
import ondemand.store.common.Constant;
import ondemand.store.common.ContentJsonParser;
import ondemand.store.common.LanguageDetailsDB;
import ondemand.store.common.instant_transfer.OnLoadMoreListener;
import ondemand.store.model.Model_ReportProducts;
import ondemand.store.model.Model_Status;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Fragment_Report_Products extends Fragment {
    /**
     * Root view inflated in onCreateView; load() finds every child view through it.
     */
    View v_ProductsHolder;
    /**
     * Set in onAttach and used as the context for the token lookup, row inflation and spinner text
     * views.
     */
    Activity activity;
    ApiInterface apiInterface;
    RecyclerView rc_ProductsList;
    ProgressBar pb_LoaderProducts;
    private ImageButton ib_Filter;
    private TextView tv_FilterStartDate, tv_FilterEndDate;
    /**
     * Rebuilt by urlSetup before each request, with the page number appended directly after
     * REPORT_PRODUCTS.
     */
    String url;
    private Spinner s_OrderStatus;
    /**
     * Replaced by each first-page response and extended in place by load-more; the adapter holds
     * this same object, so appended rows show after notifyDataSetChanged.
     */
    ArrayList<Model_ReportProducts> reportProductsList = new ArrayList<>();
    /**
     * total_count is the row count the server reports for the whole report; page is the 1-based
     * page last requested.
     */
    int total_count = 1, page = 1;
    /**
     * Status id sent as a filter, set by the spinner; null means no status filter is sent.
     */
    private String orderStatus = null;
    private ArrayList<Model_Status> orderStatusList = new ArrayList<>();

    public Fragment_Report_Products() {
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        v_ProductsHolder = inflater.inflate(R.layout.fragment_report_products_list, container, false);
        // Must run after inflation, since every lookup in load() goes through v_ProductsHolder.
        load();
        return v_ProductsHolder;
    }

    private void loadDateDialog(final boolean isStart) {
        // The dialog opens at today's date each time, not at a date picked earlier.
        final Calendar c = Calendar.getInstance();
        int mYear = c.get(Calendar.YEAR);
        int mMonth = c.get(Calendar.MONTH);
        int mDay = c.get(Calendar.DAY_OF_MONTH);

        // The picker's month is zero-based, hence the +1, and no part is zero-padded, so
        // monthOfYear 2 and dayOfMonth 5 end the string with "-3-5".
        DatePickerDialog datePickerDialog = new DatePickerDialog(activity,
                (view, year, monthOfYear, dayOfMonth) -> {
                    // Display Selected date in textbox
                    String date = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                    if (isStart)
                        tv_FilterStartDate.setText(date);
                    else
                        tv_FilterEndDate.setText(date);
                }, mYear, mMonth, mDay);
        datePickerDialog.show();
    }


    private void load() {
        final Button btnApply = v_ProductsHolder.findViewById(R.id.btn_apply_products);
        final Button btnCancel = v_ProductsHolder.findViewById(R.id.btn_cancel_products);
        tv_FilterStartDate = v_ProductsHolder.findViewById(R.id.tv_report_products_start_date);
        tv_FilterEndDate = v_ProductsHolder.findViewById(R.id.tv_report_products_end_date);
        ib_Filter = v_ProductsHolder.findViewById(R.id.ib_filter_products);
        final LinearLayout linearLayout = v_ProductsHolder.findViewById(R.id.ll_filter_products_bg);
        rc_ProductsList = v_ProductsHolder.findViewById(R.id.rc_report_products_list);
        // The layout manager must be set before any adapter is built, because
        // ProductsReportAdapter attaches its scroll listener only when it finds a
        // LinearLayoutManager here.
        rc_ProductsList.setLayoutManager(new LinearLayoutManager(activity));
        // apiInterface has to exist before the two load calls below use it.
        apiInterface = ApiClient.getClient().create(ApiInterface.class);
        pb_LoaderProducts = v_ProductsHolder.findViewById(R.id.pb_loader_products);
        s_OrderStatus = v_ProductsHolder.findViewById(R.id.s_order_status_products);

        // This first request carries no date or status filter, as the date fields still hold their
        // placeholders and orderStatus is null.
        LoadProductsList();
        LoadOrderStatus();

        tv_FilterStartDate.setOnClickListener(v -> loadDateDialog(true));

        tv_FilterEndDate.setOnClickListener(v -> loadDateDialog(false));


        ib_Filter.setOnClickListener(v -> {
            ib_Filter.setVisibility(View.GONE);
            linearLayout.setVisibility(View.VISIBLE);
            emptyTextSetup();
        });

        // Cancel only closes the panel; dates and status already picked stay in place and still go
        // into later requests, load-more pages included.
        btnCancel.setOnClickListener(v -> {
            ib_Filter.setVisibility(View.VISIBLE);
            emptyTextSetup();
            linearLayout.setVisibility(View.GONE);
        });

        btnApply.setOnClickListener(v -> {
            // Reset before LoadProductsList so urlSetup asks for the first page again; the new
            // response replaces the list rather than appending to it.
            page = 1;
            LoadProductsList();
            emptyTextSetup();
            ib_Filter.setVisibility(View.VISIBLE);
            linearLayout.setVisibility(View.GONE);
        });

        // Tapping the panel's background closes it the same way as cancel.
        linearLayout.setOnClickListener(v -> {
            linearLayout.setVisibility(View.GONE);
            ib_Filter.setVisibility(View.VISIBLE);
        });
    }

    @Override
    public void onAttach(final Context context) {
        // The context is wrapped with the stored language ("en" when none is stored) before the
        // fragment is attached. The cast below requires the host to be an Activity. onAttach runs
        // before onCreateView, so activity is set before load() uses it.
        super.onAttach(AppLanguageSupport.onAttach(context, "en"));
        activity = (Activity) context;
    }


    void urlSetup() {
        // With page 3 this is base_url + REPORT_PRODUCTS + "3"; the start date, end date and
        // status parameters are then appended in that order, each only when set.
        url = ApiClient.base_url + Constant.REPORT_PRODUCTS + page;
        // The date fields show the placeholder strings until a date is picked, so a match means that
        // date's filter is not sent.
        if (!tv_FilterStartDate.getText().toString().equals(getString(R.string.filter_start_date)))
            url += Constant.DATE_START + tv_FilterStartDate.getText().toString();
        if (!tv_FilterEndDate.getText().toString().equals(getString(R.string.filter_end_date)))
            url += Constant.DATE_END + tv_FilterEndDate.getText().toString();
        // Only a positive numeric id is appended, so a status value of "0" sends no filter.
        if (orderStatus != null && orderStatus.length() > 0) {
            if (Integer.valueOf(orderStatus) > 0) {
                url += Constant.ORDER_STATUS_ID + orderStatus;
            }
        }
    }

    private void LoadProductsList() {
        pb_LoaderProducts.setVisibility(View.VISIBLE);
        urlSetup();
        apiInterface.getProductsListReport(Constant.DataGetValue(activity, Constant.Token), url).enqueue(new Callback<String>() {
            @Override
            public void onResponse(final Call<String> call, final Response<String> response) {
                pb_LoaderProducts.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    // Read before the listener is attached, since the check below and the page
                    // test inside the listener both depend on it.
                    total_count = ContentJsonParser.getTotalCount(response.body());
                    reportProductsList = ContentJsonParser.getReportProductsList(response.body());
                    // A new adapter per first-page response; its constructor clears earlier scroll
                    // listeners, so the previous adapter's listener stops firing.
                    final ProductsReportAdapter adapter = new ProductsReportAdapter(reportProductsList);
                    rc_ProductsList.setAdapter(adapter);
                    // When total_count is 1 or less no listener is installed, so scrolling never
                    // requests another page.
                    if (total_count > 1)
                        adapter.setOnLoadMoreListener(() -> {
                            // Another page exists while fewer than total_count rows are loaded:
                            // with total_count 25, pages 2 and 3 are fetched, page 4 is not.
                            if (page * 10 < total_count) {
                                // Incremented before urlSetup so the URL names the next page; the
                                // failure paths decrement it again so a later scroll retries the
                                // same page.
                                page++;
                                urlSetup();
                                apiInterface.getProductsListReport(Constant.DataGetValue(activity, Constant.Token), url).enqueue(new Callback<String>() {
                                    @Override
                                    public void onResponse(final Call<String> call, final Response<String> response) {
                                        pb_LoaderProducts.setVisibility(View.GONE);
                                        if (response.isSuccessful()) {
                                            final ArrayList<Model_ReportProducts> list_more = ContentJsonParser.getReportProductsList(response.body());
                                            // A null or empty page leaves the list as it is, but
                                            // setLoaded still runs so scrolling can trigger again.
                                            if (list_more != null && list_more.size() > 0)
                                                reportProductsList.addAll(list_more);
                                            adapter.notifyDataSetChanged();
                                            // Clears the adapter's loading flag so the next scroll
                                            // can request another page.
                                            adapter.setLoaded();
                                        } else {
                                            page--;
                                            adapter.setLoaded();
                                        }
                                    }

                                    @Override
                                    public void onFailure(final Call<String> call, final Throwable t) {
                                        pb_LoaderProducts.setVisibility(View.GONE);
                                        page--;
                                        adapter.setLoaded();
                                    }
                                });
                            }
                        });
                }
            }

            @Override
            public void onFailure(final Call<String> call, final Throwable t) {
                pb_LoaderProducts.setVisibility(View.GONE);
            }
        });
    }

    private void LoadOrderStatus() {
        // The language id is sent so the status names come back in the current language.
        final String lang = LanguageDetailsDB.getInstance(activity).get_language_id();
        pb_LoaderProducts.setVisibility(View.VISIBLE);
        apiInterface.getOrderStatusListReport(Constant.DataGetValue(activity, Constant.Token), lang).enqueue(new Callback<String>() {
            @Override
            public void onResponse(final Call<String> call, final Response<String> response) {
                pb_LoaderProducts.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    orderStatusList = ContentJsonParser.getOrderStatusList(response.body(), activity);
                    // The listener is attached only after the list arrives, so orderStatus stays
                    // null until a status has been loaded and selected.
                    s_OrderStatus.setAdapter(new SpinnerStatusAdapter(orderStatusList));
                    s_OrderStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Picking the entry whose value is "-1" clears orderStatus, so no
                            // status filter is sent.
                            if (orderStatusList != null && orderStatusList.get(position).getValue() != null) {
                                if (!orderStatusList.get(position).getValue().equals("-1"))
                                    orderStatus = orderStatusList.get(position).getValue();
                                else
                                    orderStatus = null;
                            }
                        }

                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {

                        }
                    });
                }
            }

            @Override
            public void onFailure(final Call<String> call, final Throwable t) {
                pb_LoaderProducts.setVisibility(View.GONE);
            }
        });
    }

    private void emptyTextSetup() {

    }

    class ProductsReportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Refreshed from the layout manager on each scroll event.
         */
        private int lastVisibleItem, totalItemCount;
        /**
         * True from the moment a load-more is triggered until setLoaded is called. When the last
         * page is reached the listener returns without calling setLoaded, so loading stays true
         * and no further requests are made.
         */
        private boolean loading;
        private OnLoadMoreListener onLoadMoreListener;
        /**
         * The same list object the fragment appends to during load-more.
         */
        private ArrayList<Model_ReportProducts> reportProductsList;
        // The minimum amount of items to have below your current scroll position
        // before loading more.
        private int visibleThreshold = 10;

        ProductsReportAdapter(ArrayList<Model_ReportProducts> reportProductsList) {
            this.reportProductsList = reportProductsList;
            if (rc_ProductsList.getLayoutManager() instanceof LinearLayoutManager) {
                final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rc_ProductsList.getLayoutManager();
                // Cleared first so only this adapter's listener stays on the RecyclerView.
                rc_ProductsList.clearOnScrollListeners();
                rc_ProductsList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        totalItemCount = linearLayoutManager.getItemCount();
                        lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                        // With 20 rows loaded and row 10 the last visible, 20 <= 10 + 10 holds and
                        // a load is triggered; loading is set even when no listener is installed.
                        if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                            if (onLoadMoreListener != null)
                                onLoadMoreListener.onLoadMore();
                            loading = true;
                        }
                    }
                });
            }
        }

        void setOnLoadMoreListener(final OnLoadMoreListener onLoadMoreListener) {
            this.onLoadMoreListener = onLoadMoreListener;
        }

        void setLoaded() {
            loading = false;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Type 1 is a product row; any other type gets the single empty-message row.
            if (viewType == 1)
                return new ProductsViewHolder(LayoutInflater.from(activity).inflate(R.layout.rc_row_report_products, parent, false));
            else
                return new ProductsEmptyViewHolder(LayoutInflater.from(activity).inflate(R.layout.rc_empty_row, parent, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder.getItemViewType() == 1) {
                ProductsViewHolder productsViewHolder = (ProductsViewHolder) holder;
                // Each value is shown after ": ", matching the row layout's separate label views.
                productsViewHolder.tv_ProductsName.setText(": " + reportProductsList.get(position).getProduct_name());
                productsViewHolder.tv_Quantity.setText(": " + reportProductsList.get(position).getQuantity());
                productsViewHolder.tv_Total.setText(": " + reportProductsList.get(position).getTotal());
            } else {
                ((ProductsEmptyViewHolder) holder).tv_ProductsEmpty.setText(getString(R.string.txt_report_products_empty));
            }
        }

        @Override
        public int getItemCount() {
            // A null or empty list reports one item, the empty-message row; getItemViewType uses
            // the same test, so count and type always agree.
            if (reportProductsList != null && reportProductsList.size() > 0)
                return reportProductsList.size();
            else return 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (reportProductsList != null && reportProductsList.size() > 0)
                return 1;
            else
                return 2;
        }


        class ProductsViewHolder extends RecyclerView.ViewHolder {
            TextView tv_ProductsName, tv_Quantity, tv_Total;

            ProductsViewHolder(View v) {
                super(v);
                tv_ProductsName = v.findViewById(R.id.tv_report_product_name_value);
                tv_Quantity = v.findViewById(R.id.tv_report_quantity_value);
                tv_Total = v.findViewById(R.id.tv_report_total_value);
            }
        }

        class ProductsEmptyViewHolder extends RecyclerView.ViewHolder {
            TextView tv_ProductsEmpty;

            ProductsEmptyViewHolder(View v) {
                super(v);
                tv_ProductsEmpty = v.findViewById(R.id.tv_empty);
            }
        }
    }

    private class SpinnerStatusAdapter extends BaseAdapter implements SpinnerAdapter {
        /**
         * Holds the list passed in rather than a copy, so it is indexed by the same positions as
         * orderStatusList in the selection listener.
         */
        private ArrayList<Model_Status> Status;

        SpinnerStatusAdapter(ArrayList<Model_Status> statuses) {
            this.Status = statuses;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // A new TextView is built on every call; convertView is not reused.
            TextView txt = new TextView(activity);
            txt.setPadding(16, 16, 16, 16);
            txt.setTextSize(14);
            txt.setGravity(Gravity.START);
            txt.setText(Status.get(position).getName());
            return txt;
        }

        @Override
        public int getCount() {
            return Status.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the status name, not the model, so callers get no value id from here.
            return Status.get(position).getName();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView txt = new TextView(activity);
            txt.setPadding(10, 5, 5, 5);
            txt.setTextSize(14);
            // When current_language_id() returns 1 the arrow is drawn on the right of the text;
            // otherwise it is drawn on the left.
            if (Constant.current_language_id() == 1) {
                txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_drop_down_grey_500_24dp, 0);
            } else {
                txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_drop_down_grey_500_24dp, 0, 0, 0);
            }
            txt.setText(Status.get(position).getName());
            // getColor(int) on Resources is the older single-argument form and takes no theme.
            txt.setTextColor(getResources().getColor(R.color.grey_500));
            return txt;
        }
    }
}
