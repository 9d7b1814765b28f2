/*
 * Shows a full-screen dialog of product categories fetched page by page, and hands the tapped
 * category's id and name to a CategoryParent callback. load fetches the first page. On success it
 * binds a new CategoryListAdapter and, when the server total exceeds one, attaches a load-more
 * listener that requests further pages as scrolling nears the end. The page, url and categoryList
 * fields are shared and rewritten by these network callbacks. The adapter's loading flag lets one
 * more-page request run at a time. Category rows show the name and sort order; an empty list shows
 * one placeholder row.
 */
package ondemand.store.fragment.products.category;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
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
import ondemand.store.common.instant_transfer.CategoryParent;
import ondemand.store.common.instant_transfer.OnLoadMoreListener;
import ondemand.store.model.Model_Category;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Dialog_CategoryList extends DialogFragment {

    private View v_CategoryList;
    ApiInterface apiInterface;
    /**
     * Set in onAttach by casting the unwrapped attach context, so that context must be an
     * Activity; it supplies the stored token and inflates rows.
     */
    Activity activity;

    ProgressBar pb_LoaderCategoryList;
    RecyclerView rc_CategoryList;

    /**
     * Replaced wholesale by the first page's parse result and extended by later pages; the adapter
     * reads this field directly, so null or empty makes it show the placeholder row.
     */
    ArrayList<Model_Category> categoryList = new ArrayList<>();

    /**
     * page is the 1-based page last requested; totalCount comes only from the first response and
     * bounds how far load-more goes.
     */
    int page = 1, totalCount = 1;
    String url;

    CategoryParent categoryParent;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, final ViewGroup container, Bundle bundle) {
        v_CategoryList = layoutInflater.inflate(R.layout.dialog_products_category_list,container,false);
        load();
        return v_CategoryList;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(AppLanguageSupport.onAttach(context, "en"));
        activity = (Activity) context;
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog returns null when the fragment is not shown as a dialog, and then no window
        // sizing is done.
        if (getDialog() == null) {
            return;
        }
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    public void setParentCategoryTransfer(CategoryParent categoryParent){
        this.categoryParent = categoryParent;
    }

    private void load(){
        TextView tv_Dismiss = v_CategoryList.findViewById(R.id.tv_dialog_category_close);
        // One ApiInterface serves both the first request and every later page request made from
        // the load-more listener.
        apiInterface = ApiClient.getClient().create(ApiInterface.class);
        pb_LoaderCategoryList = v_CategoryList.findViewById(R.id.pb_loader_category_list);
        rc_CategoryList = v_CategoryList.findViewById(R.id.rc_category_list);

        // urlSetup has to run before LoadCategoryList, which sends the url field; with page 1 that
        // url is Constant.CATEGORY followed by 1.
        urlSetup();
        // The layout manager must be set before LoadCategoryList builds the adapter, because the
        // adapter constructor attaches its scroll listener only when it finds a
        // LinearLayoutManager.
        rc_CategoryList.setLayoutManager(new LinearLayoutManager(activity));
        LoadCategoryList();

        tv_Dismiss.setOnClickListener(view -> dismiss());
    }

    final void urlSetup(){
        // Called again after each page++ so the next request names the new page.
        url = Constant.CATEGORY + page;
    }

    private  void LoadCategoryList(){
        // The loader is shown only here; later page responses hide it but nothing shows it again
        // for them.
        pb_LoaderCategoryList.setVisibility(View.VISIBLE);
        // The stored token goes with every request; the body arrives as a raw String that
        // ContentJsonParser turns into categories and a total count.
        apiInterface.getCategoryListReport(Constant.DataGetValue(activity, Constant.Token),url).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pb_LoaderCategoryList.setVisibility(View.GONE);
                if(response.isSuccessful()) {
                    // The first page replaces any earlier list rather than appending to it.
                    categoryList = ContentJsonParser.getCategoryList(response.body());
                    totalCount = ContentJsonParser.getTotalCount(response.body());

                    // Each successful first load makes a new adapter, and its constructor adds a
                    // scroll listener to the RecyclerView.
                    final CategoryListAdapter adapter = new CategoryListAdapter();
                    rc_CategoryList.setAdapter(adapter);
                    if(totalCount > 1){
                        // Load-more is wired only when the server reports more than one category.
                        // With totalCount 25, pages 2 and 3 are asked and none once page is 3.
                        // The page is raised before the next url is built.
                        adapter.setOnLoadMoreListener(() -> {
                            // pages hold 10 categories each
                            if(page * 10 < totalCount) {
                                page++;
                                urlSetup();
                                apiInterface.getCategoryListReport(Constant.DataGetValue(activity, Constant.Token), url).enqueue(new Callback<String>() {
                                    @Override
                                    public void onResponse(Call<String> call, Response<String> response) {
                                        pb_LoaderCategoryList.setVisibility(View.GONE);
                                        if (response.isSuccessful()) {
                                            // This local list shadows the field. Only a non-empty
                                            // page is appended, but setLoaded runs either way, so
                                            // the next scroll can trigger load-more again.
                                            ArrayList<Model_Category> categoryList = ContentJsonParser.getCategoryList(response.body());
                                            if (categoryList != null && categoryList.size() > 0) {
                                                Dialog_CategoryList.this.categoryList.addAll(categoryList);
                                                adapter.notifyDataSetChanged();
                                            }
                                            adapter.setLoaded();
                                        } else {
                                            // The page number was already raised: step it back so
                                            // the next scroll asks this page again.
                                            page--;
                                            adapter.setLoaded();
                                        }
                                    }

                                    @Override
                                    public void onFailure(Call<String> call, Throwable t) {
                                        pb_LoaderCategoryList.setVisibility(View.GONE);
                                        // A network failure also steps the page back, keeping page
                                        // equal to the last page actually received.
                                        page--;
                                        adapter.setLoaded();
                                    }
                                });
                            }
                        });
                    }
                }
            }
            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // When the first request fails, no adapter is set and no load-more listener
                // exists.
                pb_LoaderCategoryList.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Pages by scroll position. The listener fires onLoadMore when the last visible row is within
     * visibleThreshold rows of the end, then sets loading, which blocks more calls until
     * setLoaded. When the listener declines to fetch, setLoaded is never called and loading stays
     * true.
     */
    class CategoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        private OnLoadMoreListener onLoadMoreListener;
        private boolean loading;
        private int visibleThreshold = 10, lastVisibleItem, totalItemCount;

        CategoryListAdapter(){
            if (rc_CategoryList.getLayoutManager() instanceof LinearLayoutManager) {
                final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rc_CategoryList.getLayoutManager();
                rc_CategoryList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        totalItemCount = linearLayoutManager.getItemCount();
                        lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                        // With 10 rows and last visible position 0, 10 <= 0 + 10 holds, so the
                        // first scroll already triggers load-more.
                        if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                            if (onLoadMoreListener != null) {
                                onLoadMoreListener.onLoadMore();
                            }
                            // Set even when no listener is attached, so the first trigger then
                            // blocks every later one.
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
            this.loading = false;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // View type 1 is a category row and any other value is the placeholder, matching
            // getItemViewType.
            if(viewType == 1)
                return new CategoryViewHolder(LayoutInflater.from(activity).inflate(R.layout.rc_row_products_category, parent, false));
            else
                return new CategoryEmptyViewHolder(LayoutInflater.from(activity).inflate(R.layout.rc_empty_row, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if(holder.getItemViewType() == 1){
                CategoryViewHolder h = (CategoryViewHolder) holder;
                h.tv_CategoryTitle.setText(categoryList.get(position).getCategoryName());
                String sortOrder = getString(R.string.product_sort_order)+" : "+categoryList.get(position).getCategorySortOrder();
                h.tv_CategorySortOrder.setText(sortOrder);

                // position is captured when the row is bound; a null category id skips the
                // callback but the dialog still closes.
                h.rl_CategoryHolder.setOnClickListener(v -> {
                    if(categoryList.get(position).getCategoryId() != null)
                        categoryParent.selectedParentCategory(categoryList.get(position).getCategoryId(), categoryList.get(position).getCategoryName());
                    dismiss();
                });
            }else {
                CategoryEmptyViewHolder h = (CategoryEmptyViewHolder) holder;
                h.tv_Empty.setText(getString(R.string.category_empty));
            }
        }

        @Override
        public int getItemCount() {
            // A null or empty list still reports one item, so the single placeholder row is shown.
            if(categoryList != null && categoryList.size() > 0)
                return categoryList.size();
            else return 1;
        }

        @Override
        public int getItemViewType(int position) {
            // Every position gets the same type: 1 when at least one category exists, otherwise 2.
            if(categoryList != null && categoryList.size() > 0)
                return 1;
            else return 2;
        }

        class CategoryViewHolder extends RecyclerView.ViewHolder {
            TextView tv_CategoryTitle, tv_CategorySortOrder;
            RelativeLayout rl_CategoryHolder;
            ImageButton ib_Edit, ib_Delete;
            CategoryViewHolder(@NonNull View itemView) {
                super(itemView);
                tv_CategoryTitle = itemView.findViewById(R.id.tv_category_title);
                tv_CategorySortOrder = itemView.findViewById(R.id.tv_category_sort_order);
                rl_CategoryHolder = itemView.findViewById(R.id.rl_category_holder);

                ib_Edit = itemView.findViewById(R.id.ib_category_edit);
                ib_Delete = itemView.findViewById(R.id.ib_category_delete);
                // The dialog only picks a category, so the row's edit and delete buttons are
                // hidden.
                ib_Edit.setVisibility(View.GONE);
                ib_Delete.setVisibility(View.GONE);
            }
        }

        class CategoryEmptyViewHolder extends RecyclerView.ViewHolder{
            TextView tv_Empty;
            CategoryEmptyViewHolder(@NonNull View itemView) {
                super(itemView);
                // Its text is set in onBindViewHolder from the category_empty string.
                tv_Empty = itemView.findViewById(R.id.tv_empty);
            }
        }
    }
}
