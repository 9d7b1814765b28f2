/*
 * Shows a full-screen dialog where the user checks products from a paged server list and returns
 * the checked ones to a MultiCategoryParentSelection. onCreate reads preselected ids from the
 * arguments, onCreateView inflates the layout and runs load(), and load() fetches the first page.
 * The ProductListAdapter's scroll listener then asks for further pages. Checked state lives both
 * in each item's select flag and in selectedProductIds. setParentCategoryTransfer must be called
 * before Add is tapped, because the Add handler calls the receiver it stores.
 */
package ondemand.store.fragment.products.product;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import ondemand.store.Api.ApiClient;
import ondemand.store.Api.ApiInterface;
import ondemand.store.R;
import ondemand.store.common.AppLanguageSupport;
import ondemand.store.common.Constant;
import ondemand.store.common.ContentJsonParser;
import ondemand.store.common.instant_transfer.MultiCategoryParentSelection;
import ondemand.store.common.instant_transfer.OnLoadMoreListener;
import ondemand.store.model.Model_ProductDetail;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Dialog_ProductList extends DialogFragment {

    private View v_ProductList;
    /**
     * Rows now loaded. The first response replaces the list and later pages are appended to it;
     * each item's select flag is what the adapter draws as checked.
     */
    ArrayList<Model_ProductDetail> productDetailList = new ArrayList<>();
    ProgressBar pb_LoaderProductList;
    RecyclerView rc_ProductsLister;
    /**
     * Number of the last page requested, starting at 1. It is stepped back when a later page
     * fails, so the same page is asked for again.
     */
    int page = 1;
    String url;
    /**
     * Total item count reported by the first response; the load-more bound compares it with page
     * times 10.
     */
    int totalCount = 1;
    ApiInterface apiInterface;
    MultiCategoryParentSelection multiCategoryParentSelection;
    Activity activity;
    /**
     * Ids checked before the dialog opened, kept in step with row toggles so the Add handler can
     * count rows that were never redrawn.
     */
    private ArrayList<Integer> selectedProductIds = new ArrayList<>();


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments carry the ids as one comma-separated string, for example "4,9" becomes [4, 9];
        // a part that is not an integer makes Integer.valueOf throw.
        Bundle bundle = getArguments();
        if (bundle != null) {
            String data = bundle.getString(Constant.SELECTED_PRODUCT_LIST);
            if (data != null) {
                String[] temp = data.split(",");
                if (temp.length > 0) {
                    for (String s : temp) {
                        selectedProductIds.add(Integer.valueOf(s));
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v_ProductList = inflater.inflate(R.layout.dialog_product_category, container, false);
        load();
        return v_ProductList;
    }


    @Override
    public void onAttach(Context context) {
        // The context is wrapped with the stored language ("en" when none is stored) before the
        // superclass sees it. The cast assumes the host is an Activity and throws
        // ClassCastException otherwise.
        super.onAttach(AppLanguageSupport.onAttach(context, "en"));
        activity = (Activity) context;
    }

    @Override
    public void onStart() {
        super.onStart();
        // safety check
        if (getDialog() == null) {
            return;
        }
        // Stretches the dialog window to fill the screen in both directions.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Stores the receiver that the Add handler hands the checked products to.
     */
    public void setParentCategoryTransfer(MultiCategoryParentSelection multiCategoryParentSelection) {
        this.multiCategoryParentSelection = multiCategoryParentSelection;
    }

    private void load() {
        TextView tv_Close = v_ProductList.findViewById(R.id.tv_dialog_category_close);
        TextView tv_Add = v_ProductList.findViewById(R.id.tv_dialog_category_add);
        // The layout manager is set before the first page arrives because the adapter's
        // constructor installs its scroll listener only when it finds a LinearLayoutManager.
        apiInterface = ApiClient.getClient().create(ApiInterface.class);
        pb_LoaderProductList = v_ProductList.findViewById(R.id.pb_loader_category_list);
        rc_ProductsLister = v_ProductList.findViewById(R.id.rc_category_list);
        urlSetup();
        rc_ProductsLister.setLayoutManager(new LinearLayoutManager(activity));
        LoadProductList();
        tv_Close.setOnClickListener(v -> dismiss());
        tv_Add.setOnClickListener(v -> {
            ArrayList<Model_ProductDetail> selectedProducts = new ArrayList<>();
            // A preselected id counts as checked until its row is unchecked, whether or not the
            // row was ever drawn. Ids on pages not loaded yet are handed on with the id alone.
            ArrayList<Integer> notLoadedIds = new ArrayList<>(selectedProductIds);
            // Example: preselected [3, 7], loaded rows 3 and 5, with 5 checked. Rows 3 and 5 are
            // added, 3 and 5 leave notLoadedIds, and 7 is added as a bare id.
            if (productDetailList != null && productDetailList.size()> 0) {
                for (int i = 0; i < productDetailList.size(); i++) {
                    if (productDetailList.get(i).getSelect() || selectedProductIds.contains(productDetailList.get(i).getProductId())){
                        selectedProducts.add(productDetailList.get(i));
                    }
                    // Removes by value, since the id is an Integer object, so only the first
                    // matching entry is dropped.
                    notLoadedIds.remove(productDetailList.get(i).getProductId());
                }
            }
            for (Integer productId : notLoadedIds) {
                // The caller sends "0" when nothing is preselected; it is no product.
                if (productId != 0) {
                    Model_ProductDetail notLoaded = new Model_ProductDetail();
                    notLoaded.setProductId(productId);
                    selectedProducts.add(notLoaded);
                }
            }
            multiCategoryParentSelection.productList(selectedProducts);
            dismiss();
        });
    }

    final void urlSetup() {
        // Builds the request path for the current page, for example page 3 gives Constant.PRODUCTS
        // followed by "3".
        url = Constant.PRODUCTS + page;
    }

    private void LoadProductList() {
        pb_LoaderProductList.setVisibility(View.VISIBLE);
        // First page request, sent with the value stored under Constant.Token.
        apiInterface.getProductList(Constant.DataGetValue(activity, Constant.Token), url).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pb_LoaderProductList.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    // The first page replaces the list, and a fresh adapter is attached for it.
                    productDetailList = ContentJsonParser.getProductList(response.body());
                    totalCount = ContentJsonParser.getTotalCount(response.body());
                    ProductListAdapter productListAdapter = new ProductListAdapter();
                    rc_ProductsLister.setAdapter(productListAdapter);
                    // Load-more is wired only when the reported total is above 1.
                    if (totalCount > 1) {
                        productListAdapter.setOnLoadMoreListener(() -> {
                            // The bound assumes 10 items per page and is checked before the
                            // increment: another page exists while fewer than totalCount items are
                            // loaded. With totalCount 35, requests go out for pages 2 through 4.
                            if (page * 10 < totalCount) {
                                page = page + 1;
                                urlSetup();
                                apiInterface.getProductList(Constant.DataGetValue(activity, Constant.Token), url).enqueue(new Callback<String>() {
                                    @Override
                                    public void onResponse(Call<String> call, Response<String> response) {
                                        pb_LoaderProductList.setVisibility(View.GONE);
                                        if (response.isSuccessful()) {
                                            ArrayList<Model_ProductDetail> temp = ContentJsonParser.getProductList(response.body());
                                            if (temp != null && temp.size() > 0) {
                                                productDetailList.addAll(temp);
                                                productListAdapter.notifyDataSetChanged();
                                            }
                                            // Any reply ends this load. An error response or a
                                            // failure also steps page back, so the next scroll
                                            // asks the same page again.
                                            productListAdapter.setLoaded();
                                        } else {
                                            page = page - 1;
                                            productListAdapter.setLoaded();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<String> call, Throwable t) {
                                        pb_LoaderProductList.setVisibility(View.GONE);
                                        page = page - 1;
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
                // A failed first request only hides the loader; no adapter is set, so the list
                // stays blank.
                pb_LoaderProductList.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Binds loaded products as checkable rows, or one placeholder row when none are loaded, and
     * fires the load-more listener when scrolling nears the end.
     */
    class ProductListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private OnLoadMoreListener onLoadMoreListener;
        /**
         * True from the moment a load is triggered until setLoaded clears it; while true,
         * scrolling triggers nothing.
         */
        private boolean loading;
        /**
         * How many rows before the end a load is triggered.
         */
        private int visibleThreshold = 10;
        private int lastVisibleItem, totalItemCount;

        ProductListAdapter() {
            if (rc_ProductsLister.getLayoutManager() instanceof LinearLayoutManager) {
                final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rc_ProductsLister.getLayoutManager();
                rc_ProductsLister.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        totalItemCount = linearLayoutManager.getItemCount();
                        lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                        // With 10 items loaded and row 2 the last visible, 10 <= 2 + 10 holds, so
                        // the next page is asked for right away.
                        if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                            if (onLoadMoreListener != null) {
                                onLoadMoreListener.onLoadMore();
                            }
                            // Set even when the listener sends nothing because every page is
                            // loaded. setLoaded is then never called, so later scrolls do nothing.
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
         * Called by every reply to a load-more request so the next scroll can trigger again.
         */
        void setLoaded() {
            loading = false;
        }


        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Type 1 is a product row; any other type gets the empty placeholder.
            if (viewType == 1) {
                return new ProductViewHolder(LayoutInflater.from(activity).inflate(R.layout.rc_row_category_list, parent, false));
            } else
                return new ProductEmptyViewHolder(LayoutInflater.from(activity).inflate(R.layout.rc_empty_row, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

            if (holder.getItemViewType() == 1) {
                ProductViewHolder productViewHolder = (ProductViewHolder) holder;
                productViewHolder.tv_ProductTitle.setText(productDetailList.get(position).getProductName());
                // Copies a preselection into the item's flag so the row draws checked; the flag
                // then stays set on the model.
                if (selectedProductIds != null && selectedProductIds.size() > 0) {
                    for (int i = 0; i < selectedProductIds.size(); i++) {
                        if (selectedProductIds.get(i).equals(productDetailList.get(position).getProductId())) {
                            productDetailList.get(position).setSelect(true);
                        }
                    }
                }
                if (productDetailList.get(position).getSelect()) {
                    productViewHolder.iv_Check.setImageResource(R.drawable.ic_check_box_black_24dp);
                } else {
                    productViewHolder.iv_Check.setImageResource(R.drawable.ic_check_box_outline_blank_black_24dp);
                }
                productViewHolder.cl_ProductHolder.setOnClickListener(v -> {
                    // Rows without an id ignore clicks.
                    if (productDetailList.get(position).getProductId() != null) {
                        if (!productDetailList.get(position).getSelect()) {
                            productDetailList.get(position).setSelect(true);
                            // The id is added only when the list already holds entries; otherwise
                            // the item's flag alone records the check.
                            if (selectedProductIds != null && selectedProductIds.size() > 0) {
                                selectedProductIds.add(productDetailList.get(position).getProductId());
                            }
                        } else {
                            productDetailList.get(position).setSelect(false);
                            // Removing the id stops the Add handler from counting this row as
                            // preselected once it is unchecked.
                            if (selectedProductIds != null && selectedProductIds.size() > 0) {
                                for (int i = 0; i < selectedProductIds.size(); i++) {
                                    if (selectedProductIds.get(i).equals(productDetailList.get(position).getProductId())) {
                                        selectedProductIds.remove(i);
                                    }
                                }
                            }
                        }
                        // Redraws all rows so the checkbox image follows the new flag.
                        notifyDataSetChanged();
                    }
                });
            } else {
                ProductEmptyViewHolder productEmptyViewHolder = (ProductEmptyViewHolder) holder;
                productEmptyViewHolder.tv_Empty.setText(getString(R.string.category_empty));
            }

        }

        @Override
        public int getItemCount() {
            // Reports one row when nothing is loaded so the placeholder can show.
            if (productDetailList != null && productDetailList.size() > 0) {
                return productDetailList.size();
            } else
                return 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Matches getItemCount: 1 for product rows, 2 for the single placeholder.
            if (productDetailList != null && productDetailList.size() > 0) {
                return 1;
            } else
                return 2;
        }

        /**
         * Holds the row container that takes clicks, the product name, and the checkbox image.
         */
        class ProductViewHolder extends RecyclerView.ViewHolder {
            ConstraintLayout cl_ProductHolder;
            TextView tv_ProductTitle;
            ImageView iv_Check;

            ProductViewHolder(View view) {
                super(view);
                cl_ProductHolder = view.findViewById(R.id.cl_category);
                tv_ProductTitle = view.findViewById(R.id.tv_category_name);
                iv_Check = view.findViewById(R.id.iv_select);
            }
        }

        /**
         * Holds the text shown when the list has no products.
         */
        class ProductEmptyViewHolder extends RecyclerView.ViewHolder {
            TextView tv_Empty;

            ProductEmptyViewHolder(View view) {
                super(view);
                tv_Empty = view.findViewById(R.id.tv_empty);
            }
        }
    }
}
