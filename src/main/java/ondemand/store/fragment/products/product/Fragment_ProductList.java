/*
 * Shows the store's products as a paged, sortable and filterable list fetched from the server, and
 * lets the user feature, unfeature, delete, add or edit products. onAttach stores the activity,
 * then onCreateView inflates the layout and calls load, which wires the views and runs the first
 * request. urlSetup builds the shared url field from page, the requested type, currentSort, status
 * and the name field, and LoadProductList sends that url, replaces productList and installs a new
 * ProductListAdapter. Scrolling near the end makes the adapter call back into the fragment, which
 * moves page on, rebuilds the url with the same type and appends the next page. Because the url
 * embeds page, every caller sets page before calling urlSetup, and urlSetup runs before each
 * request.
 */
package ondemand.store.fragment.products.product;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import ondemand.store.Api.ApiClient;
import ondemand.store.Api.ApiInterface;
import ondemand.store.R;
import ondemand.store.common.AppLanguageSupport;
import ondemand.store.common.Constant;
import ondemand.store.common.ContentJsonParser;
import ondemand.store.common.instant_transfer.OnLoadMoreListener;
import ondemand.store.common.instant_transfer.Refresher;
import ondemand.store.model.Model_ProductDetail;
import ondemand.store.model.Model_ProductDetailOption;
import ondemand.store.model.Model_Status;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Implements Refresher so the add and edit dialogs can call refresher() on this fragment and
 * reload the list from its first page.
 */
public class Fragment_ProductList extends Fragment implements Refresher {

    /**
     * page is 1-based and is sent in the url. totalCount comes from the last full response.
     * currentType is the last type passed to urlSetup, currentSort the last sort type (0, 1 or 2).
     */
    int page = 1;
    int totalCount = 1;
    int currentType = 0;
    int currentSort = 0;
    /**
     * Set in onAttach and used as the context for the layout manager, inflaters, dialogs, toasts
     * and token lookups.
     */
    Activity activity;
    /**
     * Replaced as a whole by each full load and appended to by each later page. The adapter, the
     * delete dialog and the featured buttons all read this same list.
     */
    ArrayList<Model_ProductDetail> productList = new ArrayList<>();

    private View v_ProductListHolder;
    private TextView tv_Sorting;
    private TextView tv_Filter;

    private LinearLayout ll_Sorting;
    private LinearLayout ll_Filter;

    RecyclerView rc_ProductsLister;

    private EditText et_ProductName;
    ProgressBar pb_LoaderProductList;

    /**
     * Written only by urlSetup and read by each list request, so a request sends whatever url the
     * last urlSetup call built.
     */
    String url;

    ApiInterface apiInterface;

    private Spinner s_Status;
    /**
     * -1 means no status filter. Otherwise it holds 1 or 0, parsed from the spinner entry's value.
     */
    private int status = -1;

    /**
     * Holds this fragment. It is handed to each add or edit dialog so that dialog can trigger a
     * reload.
     */
    private Refresher refresher;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without attaching it to container; the fragment machinery attaches
        // the returned view.
        v_ProductListHolder = inflater.inflate(R.layout.fragment_products_product_list, container, false);
        refresher = this;
        // load runs after the inflate because every findViewById in it searches
        // v_ProductListHolder.
        load();
        return v_ProductListHolder;
    }

    /**
     * Binds the views, fills the status spinner, starts the first request and attaches every click
     * handler. It runs once for each created view.
     */
    private void load() {

        final Button btn_ApplyProductFilter = v_ProductListHolder.findViewById(R.id.btn_apply_products);
        final Button btn_CancelProductFilter = v_ProductListHolder.findViewById(R.id.btn_cancel_products);

        tv_Sorting = v_ProductListHolder.findViewById(R.id.tv_sorting);
        tv_Filter = v_ProductListHolder.findViewById(R.id.tv_filter);

        final TextView tv_NAscSorting = v_ProductListHolder.findViewById(R.id.tv_product_name_asc_sorting);
        final TextView tv_NDescSorting = v_ProductListHolder.findViewById(R.id.tv_product_name_desc_sorting);

        et_ProductName = v_ProductListHolder.findViewById(R.id.et_product_name);
        rc_ProductsLister = v_ProductListHolder.findViewById(R.id.rc_product_list);
        pb_LoaderProductList = v_ProductListHolder.findViewById(R.id.pb_loader_product);

        ll_Sorting = v_ProductListHolder.findViewById(R.id.ll_sorting_product_bg);
        ll_Filter = v_ProductListHolder.findViewById(R.id.ll_filter_product_bg);

        Button btn_AddNewProduct = v_ProductListHolder.findViewById(R.id.btn_add_new);

        s_Status = v_ProductListHolder.findViewById(R.id.s_status_product);

        // Three spinner entries in order: a placeholder with value "-1", then values "1" and "0".
        // Position in this list matches spinner position.
        final ArrayList<Model_Status> modelStatusList = new ArrayList<>();
        Model_Status modelStatus = new Model_Status();
        modelStatus.setValue("-1");
        modelStatus.setName(getString(R.string.text_select));
        modelStatusList.add(modelStatus);

        modelStatus = new Model_Status();
        modelStatus.setValue("1");
        modelStatus.setName(getString(R.string.enable));
        modelStatusList.add(modelStatus);

        modelStatus = new Model_Status();
        modelStatus.setValue("0");
        modelStatus.setName(getString(R.string.disable));
        modelStatusList.add(modelStatus);

        s_Status.setAdapter(new SpinnerStatusAdapter(modelStatusList));
        // Choosing an entry only records status. Nothing is sent until the filter's apply button
        // rebuilds the url with case 5.
        s_Status.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // The "Select" entry (value "-1") clears the status, so no status filter is sent.
                if (!modelStatusList.get(position).getValue().equals("-1")) {
                    status = Integer.valueOf(modelStatusList.get(position).getValue());
                } else {
                    status = -1;
                }
            }

            @Override
            public void onNothingSelected(android.widget.AdapterView<?> parent) {

            }
        });

        // activity is already set here because onAttach runs before onCreateView.
        rc_ProductsLister.setLayoutManager(new LinearLayoutManager(activity));

        // The API client must exist before LoadProductList, which uses it at once.
        apiInterface = ApiClient.getClient().create(ApiInterface.class);

        // First load: page is still 1 and type 0 gives the plain, unsorted list.
        urlSetup(0);
        LoadProductList();

        // Tapping the label opens the sorting panel in its place. Tapping the panel's background
        // closes it again.
        tv_Sorting.setOnClickListener(v -> hideSortingHandler(true));

        ll_Sorting.setOnClickListener(v -> hideSortingHandler(false));

        // The filter label and panel toggle the same way as the sorting pair above.
        tv_Filter.setOnClickListener(v -> hideFilterHandler(true));

        ll_Filter.setOnClickListener(v -> hideFilterHandler(false));

        // page goes back to 1 before urlSetup, because urlSetup puts page into the url and a sort
        // starts from the first page.
        tv_NAscSorting.setOnClickListener(v -> {
            page = 1;
            urlSetup(1);
            hideSortingHandler(false);
            LoadProductList();
        });

        tv_NDescSorting.setOnClickListener(v -> {
            page = 1;
            urlSetup(2);
            hideSortingHandler(false);
            LoadProductList();
        });

        // Cancel resets the name field's hint and closes the panel. The list is not reloaded, so a
        // filter applied earlier stays in effect.
        btn_CancelProductFilter.setOnClickListener(v -> {
            tv_Filter.setVisibility(View.VISIBLE);
            emptyTextSetup();
            ll_Filter.setVisibility(View.GONE);
        });

        btn_ApplyProductFilter.setOnClickListener(v -> {
            // An empty name shows a toast and sends nothing. The status choice is sent only
            // together with a name.
            if (et_ProductName.getText().toString().length() > 0) {
                page = 1;
                // Type 5 builds the filtered url. It reuses currentSort and does not change it, so
                // a name sort chosen earlier carries into the filter.
                urlSetup(5);
                LoadProductList();
                emptyTextSetup();
                tv_Filter.setVisibility(View.VISIBLE);
                ll_Filter.setVisibility(View.GONE);
            } else {
                Constant.loadToastMessage(activity, getString(R.string.txt_filter_enter_value));
            }
        });

        // Opens the dialog in "NEW" mode. Saving there can call refresher() to reload this list.
        btn_AddNewProduct.setOnClickListener(view -> addProduct());
    }

    @Override
    public void onAttach(Context context) {
        // The context is wrapped with the stored language ("en" when none is stored) before the
        // fragment attaches. activity is stored here and used by load(), which runs later in
        // onCreateView.
        super.onAttach(AppLanguageSupport.onAttach(context, "en"));
        activity = (Activity) context;
    }

    /**
     * Only the hint is set here. Any typed text is left in the field.
     */
    private void emptyTextSetup() {
        et_ProductName.setHint(getString(R.string.txt_product_name));
    }

    /**
     * true shows the sorting panel and hides its label, and false does the reverse. The label and
     * panel are never shown together.
     */
    private void hideSortingHandler(boolean type) {
        if (type) {
            tv_Sorting.setVisibility(View.GONE);
            ll_Sorting.setVisibility(View.VISIBLE);
        } else {
            tv_Sorting.setVisibility(View.VISIBLE);
            ll_Sorting.setVisibility(View.GONE);
        }
    }

    /**
     * Same toggle as hideSortingHandler, for the filter label and panel.
     */
    private void hideFilterHandler(boolean type) {
        if (type) {
            tv_Filter.setVisibility(View.GONE);
            ll_Filter.setVisibility(View.VISIBLE);
        } else {
            tv_Filter.setVisibility(View.VISIBLE);
            ll_Filter.setVisibility(View.GONE);
        }
    }

    // type: 0 = plain list, 1 = name ascending, 2 = name descending, 5 = filter (keeps the previous sort)
    final void urlSetup(int type) {
        // The url restarts from the base plus the current page on every call, so page must already
        // hold its final value. For example, page 2 with type 1 gives PRODUCTS + "2" +
        // SORT_PRODUCT_ASC.
        url = Constant.PRODUCTS + page;
        switch (type) {
            case 1:
                url += Constant.SORT_PRODUCT_ASC;
                break;
            case 2:
                url += Constant.SORT_PRODUCT_DESC;
                break;
            // Filter case, traced: currentSort 2, name "abc", status 1 gives PRODUCTS + page +
            // SORT_PRODUCT_DESC + OPTION_FILTER + "abc" + FILTER_STATUS + "1". With status -1, the
            // last part is left off.
            case 5:

                if (currentSort == 1) {
                    url += Constant.SORT_PRODUCT_ASC;
                } else if (currentSort == 2) {
                    url += Constant.SORT_PRODUCT_DESC;
                }

                // The name is encoded, so "Tea & Milk" reaches the server whole.
                try {
                    url += Constant.OPTION_FILTER + URLEncoder.encode(et_ProductName.getText().toString(), "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // If encoding throws, the filter part is skipped and the url keeps only the
                    // page and sort. UTF-8 is a charset every Java platform must support.
                    e.printStackTrace();
                }

                // Status is added to the filter only while the spinner is set to a real value. It
                // never reaches the url for types 0, 1 or 2.
                if (status != -1)
                    url += Constant.FILTER_STATUS + status;
                break;
            // Type 0, or any other value, leaves the url as the plain page url with no sort or
            // filter.
            default:

                break;
        }
        // currentSort keeps the sort that was chosen before the filter was applied, for case 5.
        if (type != 5) currentSort = type;
        // Load-more reuses currentType, so later pages keep the same sort or filter as the first
        // page.
        currentType = type;
    }

    /**
     * Shows the loader and sends the current url with the stored token. A successful reply starts
     * a new list and a new adapter.
     */
    private void LoadProductList() {

        pb_LoaderProductList.setVisibility(View.VISIBLE);
        apiInterface.getProductList(Constant.DataGetValue(activity, Constant.Token), url).enqueue(new retrofit2.Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                pb_LoaderProductList.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    // Earlier pages are dropped here. A new adapter is created each time, and its
                    // constructor also replaces the scroll listener.
                    productList = ContentJsonParser.getProductList(response.body());
                    totalCount = ContentJsonParser.getTotalCount(response.body());
                    ProductListAdapter productListAdapter = new ProductListAdapter();
                    rc_ProductsLister.setAdapter(productListAdapter);

                    // Load-more is wired only when the reply reports more than one product.
                    // Otherwise scrolling never asks for another page.
                    if (totalCount > 1) {
                        // The adapter's scroll listener calls this and then sets its loading flag.
                        // When no further page is left, the flag stays set and the listener stops
                        // calling.
                        productListAdapter.setOnLoadMoreListener(() -> {
                            // pages hold 10 products each, so another page exists while fewer than
                            // totalCount are loaded: with totalCount 25, page 2 (20 loaded) asks
                            // page 3, and page 3 (30) asks no more.
                            if (page * 10 < totalCount) {
                                page += 1;
                                // Rebuilds the url with the already incremented page and the same
                                // type. When type is 5, case 5 adds the sort kept in currentSort.
                                urlSetup(currentType);
                                // Same endpoint and token as the first page. Only the url differs,
                                // through its page number.
                                apiInterface.getProductList(Constant.DataGetValue(activity, Constant.Token), url).enqueue(new retrofit2.Callback<String>() {
                                    @Override
                                    public void onResponse(Call<String> call, Response<String> response) {

                                        pb_LoaderProductList.setVisibility(View.GONE);
                                        if (response.isSuccessful()) {
                                            // A null or empty page appends nothing, but setLoaded
                                            // below still clears the loading flag.
                                            ArrayList<Model_ProductDetail> temp = ContentJsonParser.getProductList(response.body());

                                            if (temp != null && temp.size() > 0) {
                                                productList.addAll(temp);
                                                productListAdapter.notifyDataSetChanged();
                                            }
                                            // Any reply ends this load. An error response or a
                                            // failure also steps page back, so the next scroll asks
                                            // the same page again.
                                            productListAdapter.setLoaded();
                                        } else {
                                            page -= 1;
                                            productListAdapter.setLoaded();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<String> call, Throwable t) {

                                        pb_LoaderProductList.setVisibility(View.GONE);
                                        page -= 1;
                                        productListAdapter.setLoaded();
                                    }
                                });
                            }
                        });
                    }
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {

                // On failure the loader is hidden and the previous list and adapter stay as they
                // were. No message is shown.
                pb_LoaderProductList.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void refresher() {
        // Called by the add and edit dialogs. It goes back to page 1 and the plain list, dropping
        // any sort or filter, and the name field keeps its text.
        page = 1;
        urlSetup(0);
        LoadProductList();
    }

    /**
     * Lists productList as product rows, or as one empty row when the list has no products. It
     * also detects when the user scrolls near the end and asks for the next page through
     * onLoadMoreListener.
     */
    class ProductListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private OnLoadMoreListener onLoadMoreListener;
        /**
         * Set when a load-more is triggered and cleared by setLoaded. While set, scrolling asks
         * for nothing more.
         */
        private boolean loading;
        /**
         * Load-more fires when the last visible position is within 10 of the item count. With 20
         * items, last visible 9 gives 20 <= 19, so nothing happens, and last visible 10 gives 20
         * <= 20, so it fires.
         */
        private int visibleThreshold = 10;
        private int lastVisibleItem, totalItemCount;

        ProductListAdapter() {
            // The scroll listener is installed only for a LinearLayoutManager, which load sets
            // before any adapter is created.
            if (rc_ProductsLister.getLayoutManager() instanceof LinearLayoutManager) {

                final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rc_ProductsLister.getLayoutManager();
                // A reload makes a new adapter; the previous adapter's listener must not page on.
                rc_ProductsLister.clearOnScrollListeners();

                rc_ProductsLister.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);

                        // Both values are read again on each scroll event, so the check follows
                        // the current list length after pages are appended.
                        totalItemCount = linearLayoutManager.getItemCount();
                        lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                        if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                            if (onLoadMoreListener != null) {
                                onLoadMoreListener.onLoadMore();
                            }
                            // loading is set even when no listener is attached, so an adapter
                            // without one stops checking after the first trigger.
                            loading = true;
                        }
                    }
                });
            }
        }

        void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
            this.onLoadMoreListener = onLoadMoreListener;
        }

        /**
         * Called when a page request ends, so the next scroll near the end can trigger again.
         */
        void setLoaded() {
            loading = false;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // View type 1 is a product row and 2 is the empty row; getItemViewType picks between
            // them.
            if (viewType == 1) {
                return new ProductViewHolder(LayoutInflater.from(activity).inflate(R.layout.rc_row_products_product, parent, false));
            } else {
                return new ProductEmptyViewHolder(LayoutInflater.from(activity).inflate(R.layout.rc_empty_row, parent, false));
            }
        }

        @SuppressLint("SetTextI18n")
        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            if (holder.getItemViewType() == 1) {
                final ProductViewHolder productViewHolder = (ProductViewHolder) holder;

                // position is the bound position and is valid while binding. The click handlers
                // below look up holder.getAdapterPosition() instead, because rows can move after
                // binding.
                productViewHolder.tv_ProductTitle.setText(productList.get(position).getProductName());

                String status = getString(R.string.product_status) + " : " + productList.get(position).getProductStatus();
                productViewHolder.tv_ProductStatus.setText(status);

                // This label shows only for featured products. Tapping it asks for confirmation,
                // then sends status "0" to unfeature the product.
                productViewHolder.tv_ProductFeatured.setOnClickListener(v -> {
                    // The product is taken at click time; rows may shift before the reply.
                    final Model_ProductDetail product = productList.get(holder.getAdapterPosition());
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setMessage(getString(R.string.txt_conformation));
                    builder.setPositiveButton(getString(R.string.btn_ok), (d, i) -> {
                        try {
                            pb_LoaderProductList.setVisibility(View.VISIBLE);
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("product_id", product.getProductId());
                            jsonObject.put("status", "0");

                            // The featured flag goes as a JSON body of product_id and status.
                            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());

                            apiInterface.featuredProduct(Constant.DataGetValue(activity, Constant.Token), requestBody).enqueue(new retrofit2.Callback<String>() {
                                @Override
                                public void onResponse(Call<String> call, Response<String> response) {
                                    pb_LoaderProductList.setVisibility(View.GONE);
                                    if (response.isSuccessful()) {
                                        // On success the local model changes and the row is
                                        // rebound, and the visibility block below then swaps which
                                        // of the two labels is shown.
                                        product.setFeatureStatus(0);
                                        notifyItemChanged(productList.indexOf(product));
                                    }
                                }

                                @Override
                                public void onFailure(Call<String> call, Throwable t) {
                                    pb_LoaderProductList.setVisibility(View.GONE);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            pb_LoaderProductList.setVisibility(View.GONE);
                        }
                    });
                    builder.setNegativeButton(getString(R.string.btn_cancel), (dialog, which) -> dialog.dismiss());
                    builder.create().show();
                });

                // Marking a product as featured sends status "1" at once, without a confirmation
                // dialog.
                productViewHolder.tv_ProductMarkAsFeatured.setOnClickListener(v -> {
                    final Model_ProductDetail product = productList.get(holder.getAdapterPosition());
                    try {
                        pb_LoaderProductList.setVisibility(View.VISIBLE);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("product_id", product.getProductId());
                        jsonObject.put("status", "1");

                        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());

                        apiInterface.featuredProduct(Constant.DataGetValue(activity, Constant.Token), requestBody).enqueue(new retrofit2.Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                pb_LoaderProductList.setVisibility(View.GONE);
                                if (response.isSuccessful()) {
                                    product.setFeatureStatus(1);
                                    notifyItemChanged(productList.indexOf(product));
                                }
                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                                pb_LoaderProductList.setVisibility(View.GONE);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                        pb_LoaderProductList.setVisibility(View.GONE);
                    }
                });

                // Both labels are set on every bind because rows are recycled, so only one of them
                // shows for each product.
                if (productList.get(position).getFeatureStatus() == 1) {
                    productViewHolder.tv_ProductFeatured.setVisibility(View.VISIBLE);
                    productViewHolder.tv_ProductMarkAsFeatured.setVisibility(View.GONE);
                } else {
                    productViewHolder.tv_ProductFeatured.setVisibility(View.GONE);
                    productViewHolder.tv_ProductMarkAsFeatured.setVisibility(View.VISIBLE);
                }

                // A missing image URL loads the error placeholder, so a recycled row does not keep
                // another product's picture.
                if (productList.get(position).getProductImage() != null) {
                    Constant.glide_image_loader(productList.get(position).getProductImage(), productViewHolder.iv_ProductImage);
                } else {
                    Constant.glide_error_image_loader("", productViewHolder.iv_ProductImage);
                }
                // The product id is read at click time from the row's current adapter position.
                productViewHolder.ib_ProductEdit.setOnClickListener(v -> editProduct(productList.get(holder.getAdapterPosition()).getProductId()));

                // Passes the current adapter position. DialogAlertDelete then takes the product at
                // that position.
                productViewHolder.ib_ProductDelete.setOnClickListener(v -> DialogAlertDelete(holder.getAdapterPosition()));

                // The option list gets a layout manager and adapter only when the product has at
                // least one option. Otherwise the adapter is cleared, so a recycled row shows none.
                if (productList.get(position).getOptionList() != null && productList.get(position).getOptionList().size() > 0) {
                    productViewHolder.rc_ProductOptionList.setLayoutManager(new LinearLayoutManager(activity));
                    ProductOptionListAdapter productOptionListAdapter = new ProductOptionListAdapter(productList.get(position).getOptionList());
                    productViewHolder.rc_ProductOptionList.setAdapter(productOptionListAdapter);
                } else {
                    productViewHolder.rc_ProductOptionList.setAdapter(null);
                }
            } else {
                ((ProductEmptyViewHolder) holder).tv_Empty.setText(getString(R.string.txt_product_empty));
            }
        }

        /**
         * Asks for confirmation and, on yes, sends the delete request for the product at position.
         * The row is removed only when the reply succeeds.
         */
        void DialogAlertDelete(final int position) {
            // The product is kept, not its position: an earlier delete may shift the rows before
            // yes is tapped or the reply arrives.
            final Model_ProductDetail product = productList.get(position);
            AlertDialog alertDialog = new AlertDialog.Builder(activity)
                    .setPositiveButton(android.R.string.yes, (dialogInterface, i) -> {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("product_id", product.getProductId());

                            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());

                            apiInterface.deleteProduct(Constant.DataGetValue(activity, Constant.Token), requestBody).enqueue(new retrofit2.Callback<String>() {
                                @Override
                                public void onResponse(Call<String> call, Response<String> response) {
                                    // The row is removed locally only after the server reports
                                    // success. On failure, the list and view are left as they
                                    // were and a toast says so. Removing the last product rebinds
                                    // the list, which then shows its empty row.
                                    if (response.isSuccessful()) {
                                        // indexOf returns -1 when the product is no longer in the
                                        // list, for example after a reload, and then nothing is
                                        // removed.
                                        int index = productList.indexOf(product);
                                        if (index != -1) {
                                            productList.remove(index);
                                            // After the last product is removed the item count
                                            // stays 1, now the empty row with a different view
                                            // type, so a single removal notice would not match and
                                            // the whole list is redrawn instead.
                                            if (productList.size() > 0) notifyItemRemoved(index);
                                            else notifyDataSetChanged();
                                        }
                                    } else {
                                        Constant.loadToastMessage(activity, activity.getString(R.string.txt_process_failed_please_try_again));
                                    }
                                }

                                @Override
                                public void onFailure(Call<String> call, Throwable t) {
                                    Constant.loadToastMessage(activity, activity.getString(R.string.txt_process_failed_please_try_again));
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The dialog closes right after the request is queued, without waiting for
                        // the reply.
                        dialogInterface.dismiss();
                    })
                    .setNegativeButton(android.R.string.no, (dialogInterface, i) -> dialogInterface.dismiss())
                    .create();

            // Not cancelable, so only the yes or no button closes the dialog.
            alertDialog.setCancelable(false);
            alertDialog.setTitle(activity.getString(R.string.delete_confirmation_title));
            alertDialog.setMessage(activity.getString(R.string.delete_message));
            alertDialog.show();
        }

        @Override
        public int getItemCount() {
            // An empty or null list still reports one item, the empty row.
            if (productList != null && productList.size() > 0) {
                return productList.size();
            } else {
                return (1);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // The view type follows the same test as getItemCount, so the empty row appears
            // exactly when there are no products.
            if (productList != null && productList.size() > 0) {
                return (1);
            } else {
                return (2);
            }
        }

        class ProductViewHolder extends RecyclerView.ViewHolder {
            TextView tv_ProductTitle;
            TextView tv_ProductStatus;
            TextView tv_ProductFeatured;
            TextView tv_ProductMarkAsFeatured;
            ImageButton ib_ProductEdit;
            ImageButton ib_ProductDelete;
            ImageView iv_ProductImage;

            RecyclerView rc_ProductOptionList;

            ProductViewHolder(View itemView) {
                super(itemView);
                tv_ProductTitle = itemView.findViewById(R.id.tv_product_title);
                tv_ProductStatus = itemView.findViewById(R.id.tv_product_status);
                tv_ProductFeatured = itemView.findViewById(R.id.tv_product_featured);
                tv_ProductMarkAsFeatured = itemView.findViewById(R.id.tv_product_mark_as_featured);

                ib_ProductEdit = itemView.findViewById(R.id.ib_product_edit);
                ib_ProductDelete = itemView.findViewById(R.id.ib_product_delete);

                iv_ProductImage = itemView.findViewById(R.id.iv_product_image);

                rc_ProductOptionList = itemView.findViewById(R.id.rc_product_option_list);
            }
        }

        class ProductEmptyViewHolder extends RecyclerView.ViewHolder {

            TextView tv_Empty;

            ProductEmptyViewHolder(View itemView) {
                super(itemView);
                tv_Empty = itemView.findViewById(R.id.tv_empty);
            }
        }
    }

    /**
     * Feeds the status spinner from the Model_Status list built in load. It builds a new TextView
     * for each call and does not reuse convertView.
     */
    private class SpinnerStatusAdapter extends BaseAdapter implements SpinnerAdapter {

        private ArrayList<Model_Status> Status;

        SpinnerStatusAdapter(ArrayList<Model_Status> Status) {
            this.Status = Status;
        }

        @Override
        public int getCount() {
            return Status.size();
        }

        @Override
        public Object getItem(int i) {
            // Returns the entry's display name, not the Model_Status object.
            return Status.get(i).getName();
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView txt = new TextView(activity);
            txt.setPadding(10, 5, 5, 5);
            txt.setTextSize(14);
            // The drop-down arrow goes on the right when current_language_id() is 1, and on the
            // left otherwise.
            if (Constant.current_language_id() == 1) {
                txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_drop_down_grey_500_24dp, 0);
            } else {
                txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_drop_down_grey_500_24dp, 0, 0, 0);
            }
            txt.setText(Status.get(position).getName());
            txt.setTextColor(getResources().getColor(R.color.grey_500));
            return txt;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView txt = new TextView(activity);
            txt.setPadding(16, 16, 16, 16);
            txt.setTextSize(14);
            txt.setGravity(Gravity.START);
            txt.setText(Status.get(position).getName());
            return txt;
        }
    }

    /**
     * Shows one product's options, each as a name with a price, striking out the regular price
     * when an offer price applies.
     */
    class ProductOptionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<Model_ProductDetailOption> optionList = new ArrayList<>();

        ProductOptionListAdapter(ArrayList<Model_ProductDetailOption> optionList) {
            // Holds the product's own option list. onBindViewHolder in ProductListAdapter creates
            // this adapter only when that list is non-null and not empty.
            this.optionList = optionList;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new OptionViewHolder(LayoutInflater.from(activity).inflate(R.layout.rc_row_product_option, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            OptionViewHolder optionHolder = (OptionViewHolder) holder;

            String oName = optionList.get(position).getProductOptionName() + " - ";
            optionHolder.tv_OptionName.setText(oName);

            // An offer price above 0 is shown as the price, with the regular price struck through
            // beside it. For example, price 100 and offer 80 show "80" and a struck "100". At 0 or
            // below, only the regular price shows.
            if (optionList.get(position).getProductOptionOfferPrice() > 0) {
                optionHolder.tv_OptionPrice.setText(String.valueOf(optionList.get(position).getProductOptionOfferPrice()));
                optionHolder.tv_OptionStrikePrice.setVisibility(View.VISIBLE);
                optionHolder.tv_OptionStrikePrice.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);
                optionHolder.tv_OptionStrikePrice.setText(String.valueOf(optionList.get(position).getProductOptionPrice()));
            } else {
                optionHolder.tv_OptionPrice.setText(String.valueOf(optionList.get(position).getProductOptionPrice()));
                optionHolder.tv_OptionStrikePrice.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return optionList.size();
        }

        class OptionViewHolder extends RecyclerView.ViewHolder {

            TextView tv_OptionName;
            TextView tv_OptionStrikePrice;
            TextView tv_OptionPrice;

            OptionViewHolder(View itemView) {
                super(itemView);

                tv_OptionName = itemView.findViewById(R.id.tv_option_title);
                tv_OptionStrikePrice = itemView.findViewById(R.id.tv_option_strike_price);
                tv_OptionPrice = itemView.findViewById(R.id.tv_option_price);
            }
        }
    }

    /**
     * Opens the product dialog in "NEW" mode with this fragment as its refresher, so saving there
     * can reload the list.
     */
    private void addProduct() {
        Dialog_AddProduct addProduct = new Dialog_AddProduct();
        addProduct.setRefresher(refresher);
        Bundle bundle = new Bundle();
        bundle.putString(Constant.TYPE, "NEW");
        addProduct.setArguments(bundle);
        addProduct.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // The child fragment manager ties the dialog to this fragment rather than to the activity.
        addProduct.show(getChildFragmentManager(), "NewProduct");
    }

    /**
     * Same as addProduct but in "EDIT" mode, passing the product id for the dialog to load.
     */
    private void editProduct(int productId) {
        Dialog_AddProduct editProduct = new Dialog_AddProduct();
        editProduct.setRefresher(refresher);
        Bundle bundle = new Bundle();
        bundle.putString(Constant.TYPE, "EDIT");
        bundle.putInt(Constant.PRODUCT_ID, productId);
        editProduct.setArguments(bundle);
        editProduct.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        editProduct.show(getChildFragmentManager(), "EditProduct");
    }

}
