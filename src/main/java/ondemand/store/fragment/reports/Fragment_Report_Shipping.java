/*
 * Shows a shipping report as a list that loads more pages as the user scrolls, with a filter panel
 * for start date, end date, grouping and order status. load() finds the views, fills the grouping
 * spinner, and starts two requests at once: the first report page and the order status list. The
 * filter values live in the two date labels and in the groupStatus and orderStatus fields.
 * urlSetup() reads them, together with page, each time a request URL is built. Each successful
 * first-page response installs a new ShippingAdapter, whose scroll listener calls back here to
 * fetch later pages into the same list.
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

import androidx.annotation.NonNull;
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
import ondemand.store.model.Model_ReportShipping;
import ondemand.store.model.Model_Status;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Fragment_Report_Shipping extends Fragment {

    private View v_ShippingHolder;
    ProgressBar pb_LoaderShipping;
    RecyclerView rc_ShippingList;
    /**
     * Set from each first-page response and compared with page in the load-more check, so it only
     * matters after a first page has arrived.
     */
    int total_count = 1;
    /**
     * One-based page number that urlSetup appends to the URL. Apply resets it to 1, and a
     * load-more raises it before its request and lowers it again if that request fails.
     */
    int page = 1;
    ApiInterface apiInterface;
    /**
     * Rebuilt by urlSetup right before each report request and passed whole to the API call, so
     * the request always matches the filters at the moment it is sent.
     */
    String url;
    private TextView tv_FilterStartDate, tv_FilterEndDate;
    private ImageButton ib_Filter;
    private Spinner s_GroupBy, s_OrderStatus;
    Activity activity;
    /**
     * Null means no grouping is appended to the URL. It is set only by the group spinner's
     * listener.
     */
    private String groupStatus = null;
    /**
     * Holds the chosen status ID as text, or null for no status filter. It is set only by the
     * status spinner's listener once the status list has loaded.
     */
    private String orderStatus = null;

    /**
     * Built by groupSetup in a fixed order: the title row first, then years, months, weeks and
     * days.
     */
    private ArrayList<Model_Status> groupByList = new ArrayList<>();
    private ArrayList<Model_Status> orderStatusList = new ArrayList<>();


    @Override
    public void onAttach(Context context) {
        // The context is wrapped with the stored language ("en" when none is stored) before the
        // framework sees it.
        super.onAttach(AppLanguageSupport.onAttach(context, "en"));
        // The framework passes the host here, and the cast requires it to be an Activity, or a
        // ClassCastException is thrown.
        activity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because load() and every lookup below read child views from this root.
        v_ShippingHolder = inflater.inflate(R.layout.fragment_report_shipping_list, container, false);
        load();
        return v_ShippingHolder;
    }

    private void load() {
        rc_ShippingList = v_ShippingHolder.findViewById(R.id.rc_shipping_list);
        rc_ShippingList.setLayoutManager(new LinearLayoutManager(activity));
        // Created before either request is started, because LoadShippingList and LoadOrderStatus
        // both use apiInterface at once.
        apiInterface = ApiClient.getClient().create(ApiInterface.class);
        pb_LoaderShipping = v_ShippingHolder.findViewById(R.id.pb_loader);
        Button btn_apply = v_ShippingHolder.findViewById(R.id.btn_apply_shipping);
        Button btn_cancel = v_ShippingHolder.findViewById(R.id.btn_cancel_shipping);
        tv_FilterStartDate = v_ShippingHolder.findViewById(R.id.tv_report_shipping_start_date);
        tv_FilterEndDate = v_ShippingHolder.findViewById(R.id.tv_report_shipping_end_date);
        ib_Filter = v_ShippingHolder.findViewById(R.id.ib_filter_shipping);
        s_GroupBy = v_ShippingHolder.findViewById(R.id.s_group_by);
        s_OrderStatus = v_ShippingHolder.findViewById(R.id.s_order_status);
        final LinearLayout ll_filter_bg = v_ShippingHolder.findViewById(R.id.ll_filter_shipping_bg);
        //Group set up
        groupSetup();
        tv_FilterStartDate.setOnClickListener(view -> loadDateDialog(true));
        tv_FilterEndDate.setOnClickListener(view -> loadDateDialog(false));
        // Opening the panel also resets both date labels to their placeholders, so no date filter
        // is sent unless a date is picked again.
        ib_Filter.setOnClickListener(view -> {
            ib_Filter.setVisibility(View.GONE);
            ll_filter_bg.setVisibility(View.VISIBLE);
            emptyTextSetup();
        });
        // Cancel resets the dates but leaves groupStatus and orderStatus as they were, so the next
        // Apply still sends the spinner choices.
        btn_cancel.setOnClickListener(view -> {
            ib_Filter.setVisibility(View.VISIBLE);
            emptyTextSetup();
            ll_filter_bg.setVisibility(View.GONE);
        });
        // page must return to 1 before reloading, because urlSetup appends page and the new
        // adapter starts a fresh list.
        btn_apply.setOnClickListener(view -> {
            page = 1;
            LoadShippingList();
            ib_Filter.setVisibility(View.VISIBLE);
            ll_filter_bg.setVisibility(View.GONE);
        });
        // Tapping the backdrop only hides the panel. It neither resets the dates nor reloads.
        ll_filter_bg.setOnClickListener(v -> {
            ll_filter_bg.setVisibility(View.GONE);
            ib_Filter.setVisibility(View.VISIBLE);
        });
        // Both requests share one progress bar. Each shows it, and whichever finishes first hides
        // it.
        LoadShippingList();
        LoadOrderStatus();
    }

    private void emptyTextSetup() {
        // urlSetup compares the labels with these same strings to tell that no date was chosen.
        tv_FilterStartDate.setText(getString(R.string.filter_start_date));
        tv_FilterEndDate.setText(getString(R.string.filter_end_date));
    }

    private void groupSetup() {

        Model_Status allGroup = new Model_Status();
        allGroup.setName(getString(R.string.txt_report_group_title));
        // The title row's value "-1" is never sent, because the selection listener recognises the
        // row by its name.
        allGroup.setValue("-1");
        groupByList.add(allGroup);

        Model_Status yearGroup = new Model_Status();
        yearGroup.setName(getString(R.string.txt_report_group_years));
        // The name is the visible label, and the value, taken from a separate string resource, is
        // what goes into the URL.
        yearGroup.setValue(getString(R.string.year));
        groupByList.add(yearGroup);

        Model_Status monthGroup = new Model_Status();
        monthGroup.setName(getString(R.string.txt_report_group_months));
        monthGroup.setValue(getString(R.string.month));
        groupByList.add(monthGroup);

        Model_Status weekGroup = new Model_Status();
        weekGroup.setName(getString(R.string.txt_report_group_weeks));
        weekGroup.setValue(getString(R.string.week));
        groupByList.add(weekGroup);

        Model_Status dayGroup = new Model_Status();
        dayGroup.setName(getString(R.string.txt_report_group_days));
        dayGroup.setValue(getString(R.string.day));
        groupByList.add(dayGroup);

        // The spinner starts on position 0, the title row, so its first selection leaves
        // groupStatus null.
        s_GroupBy.setAdapter(new SpinnerStatusAdapter(groupByList));
        s_GroupBy.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Selecting the title row clears groupStatus, so no grouping is sent.
                if (groupByList.get(position).getName() != null && !groupByList.get(position).getName().equals(getString(R.string.txt_report_group_title))) {
                    groupStatus = groupByList.get(position).getValue();
                } else {
                    groupStatus = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void loadDateDialog(final boolean isStart) {
        // The picker always opens on today's date, whatever date the label already shows.
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        DatePickerDialog dialog = new DatePickerDialog(activity, (view, year1, month1, dayOfMonth) -> {
            // Calendar months are zero-based, so 1 is added. Parts are not zero-padded: month
            // index 2 and day 5 become "…-3-5".
            String date = year1 + "-" + (month1 + 1) + "-" + dayOfMonth;
            if (isStart) {
                tv_FilterStartDate.setText(date);
            } else {
                tv_FilterEndDate.setText(date);
            }

        }, year, month, day);
        dialog.show();
    }

    final void urlSetup() {
        // Filters are appended after the page number, each as a constant prefix plus its value.
        // For page 2 with only a start date, this gives base_url + REPORT_SHIPPING + "2" +
        // DATE_START + the label text.
        url = ApiClient.base_url + Constant.REPORT_SHIPPING + page;
        // Any label text other than the placeholder is sent as it stands. In practice this is a
        // date from the picker.
        if (!tv_FilterStartDate.getText().toString().equals(getString(R.string.filter_start_date))) {
            url = url + Constant.DATE_START + tv_FilterStartDate.getText().toString();
        }
        if (!tv_FilterEndDate.getText().toString().equals(getString(R.string.filter_end_date))) {
            url = url + Constant.DATE_END + tv_FilterEndDate.getText().toString();
        }
        if (groupStatus != null && groupStatus.length() > 0) {
            url = url + Constant.GROUP + groupStatus;
        }
        // The value is parsed as an integer, so it must be numeric text. Only IDs above zero are
        // added to the URL.
        if (orderStatus != null && orderStatus.length() > 0 && Integer.valueOf(orderStatus) > 0) {
            url = url + Constant.ORDER_STATUS_ID + orderStatus;
        }
    }

    /**
     * Requests the page held in page (1 after Apply) and replaces the list shown with the result.
     */
    private void LoadShippingList() {
        urlSetup();
        pb_LoaderShipping.setVisibility(View.VISIBLE);
        // The stored token and the URL built above are both passed to the same report call that
        // later pages use.
        apiInterface.getShippingListReport(Constant.DataGetValue(activity, Constant.Token), url).enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                pb_LoaderShipping.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    // The total row count read from this response is what the load-more check
                    // compares against.
                    total_count = ContentJsonParser.getTotalCount(response.body());
                    final ArrayList<Model_ReportShipping> reportShippingList = ContentJsonParser.getReportShippingList(response.body());
                    // The adapter keeps this exact list object, so pages appended to
                    // reportShippingList later show up after notifyDataSetChanged.
                    final ShippingAdapter adapter = new ShippingAdapter(reportShippingList);
                    rc_ShippingList.setAdapter(adapter);
                    // With a total of 0 or 1 no callback is set. The scroll trigger still fires
                    // once and then stays blocked, because nothing calls setLoaded.
                    if (total_count > 1) {
                        adapter.setOnLoadMoreListener(() -> {
                            // This assumes 10 rows per page. Another page exists while fewer than
                            // total_count rows are loaded: total_count 25 gives requests for pages
                            // 2 and 3, and none for page 4.
                            if (page * 10 < total_count) {
                                page = page + 1;
                                urlSetup();

                                apiInterface.getShippingListReport(Constant.DataGetValue(activity, Constant.Token), url).enqueue(new Callback<String>() {
                                    @Override
                                    public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                                        // This request never shows the progress bar. Hiding it
                                        // here only clears a bar left visible by another request.
                                        pb_LoaderShipping.setVisibility(View.GONE);
                                        if (response.isSuccessful()) {
                                            ArrayList<Model_ReportShipping> shippingArrayList = ContentJsonParser.getReportShippingList(response.body());
                                            // A null or empty page adds nothing, but the adapter
                                            // is still refreshed and re-armed below.
                                            if (shippingArrayList != null && shippingArrayList.size() > 0) {
                                                reportShippingList.addAll(shippingArrayList);
                                            }
                                            adapter.notifyDataSetChanged();
                                            // This re-arms the scroll trigger.
                                            adapter.setLoaded();
                                        } else {
                                            // Rolling page back means the next scroll near the end
                                            // asks for the same page again instead of skipping it.
                                            page = page - 1;
                                            adapter.setLoaded();
                                        }
                                    }

                                    @Override
                                    public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                                        pb_LoaderShipping.setVisibility(View.GONE);
                                        // A network failure rolls back the same way as an HTTP
                                        // error and re-arms the trigger.
                                        page = page - 1;
                                        adapter.setLoaded();
                                    }
                                });//Server call

                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                // If the first page fails, the previous adapter and its rows stay on screen.
                pb_LoaderShipping.setVisibility(View.GONE);
            }
        });//Server call

    }//LoadShippingList

    private void LoadOrderStatus() {
        // The stored language ID is sent so the server returns status names for that language.
        String languageId = LanguageDetailsDB.getInstance(activity).get_language_id();
        pb_LoaderShipping.setVisibility(View.VISIBLE);

        apiInterface.getOrderStatusListReport(Constant.DataGetValue(activity, Constant.Token), languageId).enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NonNull Call<String> call, @NonNull Response<String> response) {
                pb_LoaderShipping.setVisibility(View.GONE);

                if (response.isSuccessful()) {
                    // The field is replaced, not refilled, and the listener below reads this new
                    // list by position.
                    orderStatusList = ContentJsonParser.getOrderStatusList(response.body(),activity);
                    s_OrderStatus.setAdapter(new SpinnerStatusAdapter(orderStatusList));

                    s_OrderStatus.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                            // Entries valued "-1" clear orderStatus, so no status filter is sent.
                            // The listener reads the field, so it sees the list assigned above.
                            if (orderStatusList != null && orderStatusList.get(position).getValue() != null && !orderStatusList.get(position).getValue().equals("-1")) {
                                orderStatus = orderStatusList.get(position).getValue();
                            } else {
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
            public void onFailure(@NonNull Call<String> call, @NonNull Throwable t) {
                pb_LoaderShipping.setVisibility(View.GONE);
            }
        });//Server call
    }

    class ShippingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * Both are recomputed on every scroll event from the layout manager.
         */
        private int lastVisibleItem, totalItemCount;
        private ArrayList<Model_ReportShipping> shippingList = new ArrayList<>();
        OnLoadMoreListener onLoadMoreListener;
        /**
         * Set true once the trigger fires, and cleared only by setLoaded, so one scroll burst asks
         * for at most one page.
         */
        boolean loading;
        /**
         * Distance from the end, in rows, at which the next page is asked for.
         */
        private int visibleThreshold = 10;

        ShippingAdapter(ArrayList<Model_ReportShipping> shippingList) {

            this.shippingList = shippingList;
            // The scroll listener is attached to the fragment's RecyclerView, not to this adapter.
            // Each new adapter replaces the earlier adapter's listener.
            if (rc_ShippingList.getLayoutManager() instanceof LinearLayoutManager) {
                final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rc_ShippingList.getLayoutManager();
                rc_ShippingList.clearOnScrollListeners();
                rc_ShippingList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        totalItemCount = linearLayoutManager.getItemCount();
                        lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                        // Example: with 10 rows and row 3 the last one visible, 10 <= 3 + 10, so
                        // the trigger fires. With a first page of 10 rows, the first scroll is
                        // enough. The empty placeholder also counts as one row.
                        if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                            // End has been reached
                            if (onLoadMoreListener != null) {
                                onLoadMoreListener.onLoadMore();
                            }
                            // Set even when no listener is attached, which blocks further triggers
                            // until setLoaded is called.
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
            // View type 1 is a real report row. Any other type, here 2, gets the single empty-list
            // placeholder.
            if (i == 1) {
                View view = LayoutInflater.from(activity).inflate(R.layout.rc_row_report_shipping, viewGroup, false);
                return new ShippingViewHolder(view);
            } else {
                View view = LayoutInflater.from(activity).inflate(R.layout.rc_empty_row, viewGroup, false);
                return new ShippingEmptyViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
            if (viewHolder.getItemViewType() == 1) {
                ShippingViewHolder shippingViewHolder = (ShippingViewHolder) viewHolder;
                // Each value is prefixed with ": " so it reads after the label in the row layout.
                shippingViewHolder.tv_DateStart.setText(": " + shippingList.get(i).getDateStart());
                shippingViewHolder.tv_DateEnd.setText(": " + shippingList.get(i).getDateEnd());
                shippingViewHolder.tv_Title.setText(": " + shippingList.get(i).getTitle());
                shippingViewHolder.tv_Orders.setText(": " + shippingList.get(i).getOrders());
                shippingViewHolder.tv_Total.setText(": " + shippingList.get(i).getTotal());
            } else {
                ShippingEmptyViewHolder emptyViewHolder = (ShippingEmptyViewHolder) viewHolder;
                emptyViewHolder.tv_ShippingEmpty.setText(Fragment_Report_Shipping.this.getString(R.string.txt_report_shipping_empty));
            }
        }

        @Override
        public int getItemCount() {
            // A null or empty list still reports one item, so the placeholder row is drawn instead
            // of a blank list.
            if (shippingList != null && shippingList.size() > 0) {
                return shippingList.size();
            } else {
                return 1;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Every position gets the same type, because the list is either all data rows or one
            // placeholder.
            if (shippingList != null && shippingList.size() > 0) {
                return 1;
            } else {
                return 2;
            }
        }

        class ShippingViewHolder extends RecyclerView.ViewHolder {
            TextView tv_DateStart, tv_DateEnd, tv_Title, tv_Orders, tv_Total;

            ShippingViewHolder(View view) {
                super(view);
                tv_DateStart = view.findViewById(R.id.tv_report_date_start_value);
                tv_DateEnd = view.findViewById(R.id.tv_report_date_end_value);
                tv_Title = view.findViewById(R.id.tv_report_shipping_value);
                tv_Orders = view.findViewById(R.id.tv_report_no_orders_value);
                tv_Total = view.findViewById(R.id.tv_report_total_value);
            }
        }

        class ShippingEmptyViewHolder extends RecyclerView.ViewHolder {
            TextView tv_ShippingEmpty;

            ShippingEmptyViewHolder(View view) {
                super(view);
                tv_ShippingEmpty = view.findViewById(R.id.tv_empty);
            }
        }
    }

    private class SpinnerStatusAdapter extends BaseAdapter implements SpinnerAdapter {

        /**
         * Adapter Data Representation
         */
        private ArrayList<Model_Status> Status;

        SpinnerStatusAdapter(ArrayList<Model_Status> statuses) {
            this.Status = statuses;
        }

        @Override
        public int getCount() {
            return Status.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns only the display name. The listeners read the Model_Status values from their
            // own lists by position.
            return Status.get(position).getName();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // A new TextView is built on every call, and convertView is ignored.
            TextView spinnerText = new TextView(activity);
            spinnerText.setPadding(10, 5, 5, 5);
            spinnerText.setTextSize(14);


            // For language ID 1 the drop-down arrow goes on the right, and for any other ID it
            // goes on the left.
            if (Constant.current_language_id() == 1)
                spinnerText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_drop_down_grey_500_24dp, 0);
            else
                spinnerText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_drop_down_grey_500_24dp, 0, 0, 0);

            spinnerText.setText(Status.get(position).getName());
            spinnerText.setTextColor(getResources().getColor(R.color.grey_500));

            return spinnerText;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {

            // Rows in the open list have wider padding and no arrow, unlike the closed spinner's
            // view.
            TextView spinnerDropDownText = new TextView(activity);
            spinnerDropDownText.setPadding(16, 16, 16, 16);
            spinnerDropDownText.setTextSize(14);

            spinnerDropDownText.setGravity(Gravity.START);
            spinnerDropDownText.setText(Status.get(position).getName());
            return spinnerDropDownText;
        }
    }
}
