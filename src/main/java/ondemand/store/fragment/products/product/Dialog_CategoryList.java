/*
 * Shows a full-screen dialog of server categories with check boxes, loaded page by page, and hands
 * the checked ones to a receiver. onCreate reads the preselected ids from the arguments.
 * onCreateView then wires the views and requests the current page. The reply from LoadCategoryList
 * replaces the shared list and installs a fresh adapter, whose scroll listener asks for later
 * pages and appends them. Rows, the Add button and the preselected ids all read and change the
 * same categoryList and selectedCategory, so a check made in a row is seen by Add. The receiver
 * must be set through setParentCategoryTransfer before Add is tapped, since Add calls it without a
 * check.
 */
package ondemand.store.fragment.products.product;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;

import ondemand.store.Api.ApiClient;
import ondemand.store.Api.ApiInterface;
import ondemand.store.R;
import ondemand.store.common.AppLanguageSupport;
import ondemand.store.common.Constant;
import ondemand.store.common.ContentJsonParser;
import ondemand.store.common.instant_transfer.MultiCategoryParentSelection;
import ondemand.store.common.instant_transfer.OnLoadMoreListener;
import ondemand.store.model.Model_Category;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Dialog_CategoryList extends DialogFragment {

    private View v_CategoryList;
    Activity activity;
    ProgressBar pb_LoaderCategoryList;
    RecyclerView rc_CategoryList;
    /**
     * Rows the adapter shows. The first page's reply replaces this list and later pages extend it.
     * A null or empty list makes the adapter show one placeholder row instead.
     */
    ArrayList<Model_Category> categoryList = new ArrayList<>();
    ApiInterface apiInterface;
    String url;
    /**
     * Page number last requested, starting at 1. It goes up before a next-page request and back
     * down when that request gets an error or fails.
     */
    int page = 1;
    /**
     * Item count the server reports across all pages, used to decide whether another page exists.
     */
    int totalCount = 1;
    MultiCategoryParentSelection multiCategoryParentSelection;
    /**
     * Preselected category ids from the arguments. Binding checks rows whose id is here, Add
     * counts ids here even for pages not loaded, and unchecking a row drops its id.
     */
    private ArrayList<Integer> selectedCategory = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // The argument is a comma-separated id list; for example "4,9" gives ids 4 and 9. Each
            // part must be a plain integer for parseInt to accept it.
            String selectedCategoryValue = bundle.getString(Constant.SELECTED_CATEGORY_LIST);
            if(selectedCategoryValue!=null) {
                String[] selectedCategoryValueArray = selectedCategoryValue.split(",");
                if (selectedCategoryValueArray.length > 0) {
                    for (String category_id : selectedCategoryValueArray) {
                        selectedCategory.add(Integer.parseInt(category_id));
                    }
                }
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        v_CategoryList = inflater.inflate(R.layout.dialog_product_category, container, false);
        // Runs on every view creation, so a recreated view asks its current page again.
        load();
        return v_CategoryList;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // The context is passed through AppLanguageSupport with "en" before the base attach. The
        // raw context is kept and cast to Activity, so the host must be an Activity; it is used to
        // inflate rows and to read the stored token.
        super.onAttach(AppLanguageSupport.onAttach(context, "en"));
        this.activity = (Activity) context;
    }

    @Override
    public void onStart() {
        super.onStart();
        //safety check
        if (getDialog() == null) {
            return;
        }
        // The window is stretched to fill the screen both ways. This is skipped when the dialog
        // has no window.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Stores the receiver that Add hands the checked categories to.
     */
    public void setParentCategoryTransfer(MultiCategoryParentSelection multiCategoryParentSelection){
        this.multiCategoryParentSelection = multiCategoryParentSelection;
    }

    private void load(){

        TextView tv_Close = v_CategoryList.findViewById(R.id.tv_dialog_category_close);
        TextView tv_Add = v_CategoryList.findViewById(R.id.tv_dialog_category_add);

        apiInterface = ApiClient.getClient().create(ApiInterface.class);

        pb_LoaderCategoryList = v_CategoryList.findViewById(R.id.pb_loader_category_list);
        rc_CategoryList = v_CategoryList.findViewById(R.id.rc_category_list);
        // Builds the request path for the current page, which is page 1 on first load.
        urlSetup();
        // The layout manager is set before the request. The adapter built in the reply adds its
        // load-more scroll listener only when the manager is a LinearLayoutManager.
        rc_CategoryList.setLayoutManager(new LinearLayoutManager(activity));
        LoadCategoryList();

        tv_Close.setOnClickListener(view -> dismiss());

        tv_Add.setOnClickListener(view->{
            // Collects checked items in list order, then preselected ids whose pages are not
            // loaded yet, with the id alone. A preselected id counts as checked until its row is
            // unchecked, drawn or not. An empty list is still delivered when nothing is checked.
            ArrayList<Model_Category> selectedCategories = new ArrayList<>();
            ArrayList<Integer> notLoadedIds = new ArrayList<>(selectedCategory);
            if(categoryList!=null && categoryList.size()>0){
                for(int i=0;i<categoryList.size();i++){
                    if(categoryList.get(i).getSelected() || selectedCategory.contains(categoryList.get(i).getCategoryId())){
                        selectedCategories.add(categoryList.get(i));
                    }
                    // remove is given the Integer as an object, so it drops the first matching id
                    // rather than an index.
                    notLoadedIds.remove(categoryList.get(i).getCategoryId());
                }
            }
            for(Integer categoryId : notLoadedIds){
                // The caller sends "0" when nothing is preselected; it is no category.
                if(categoryId!=0){
                    Model_Category notLoaded = new Model_Category();
                    notLoaded.setCategoryId(categoryId);
                    selectedCategories.add(notLoaded);
                }
            }
            multiCategoryParentSelection.categoryList(selectedCategories);
            dismiss();
        });
    }

    final void urlSetup(){
        // Appends the page number to the category path; page 2 gives Constant.CATEGORY followed by
        // "2".
        url = Constant.CATEGORY + page;
    }

    private void LoadCategoryList() {
        // The loader stays visible until a reply or a failure hides it.
        pb_LoaderCategoryList.setVisibility(View.VISIBLE);
        // The token is read from storage under Constant.Token on every request, and the path is
        // the url built by urlSetup.
        apiInterface.getCategoryListReport(Constant.DataGetValue(activity, Constant.Token), url)
                .enqueue(new Callback<String>() {
                    @Override
                    public void onResponse(@NotNull Call<String> call, @NotNull Response<String> response) {
                        pb_LoaderCategoryList.setVisibility(View.GONE);
                        if (response.isSuccessful()) {
                            // This page replaces the list instead of extending it, and a new
                            // adapter is set so every row binds from the new list.
                            categoryList = ContentJsonParser.getCategoryList(response.body());
                            totalCount = ContentJsonParser.getTotalCount(response.body());
                            CategoryListAdapter categoryListAdapter = new CategoryListAdapter();
                            rc_CategoryList.setAdapter(categoryListAdapter);

                            // Load-more is wired only when the server reports more than one item.
                            // With totalCount 1 or less the adapter has no listener, and scrolling
                            // only sets its loading flag.
                            if(totalCount>1) {
                                // Runs from the scroll listener while loading is false. Once
                                // page*10 reaches totalCount nothing is requested and setLoaded is
                                // not called, so loading stays true and this adapter asks for
                                // nothing more.
                                categoryListAdapter.setOnLoadMoreListener(() -> {
                                    // Pages hold ten items, and another page exists while fewer
                                    // than totalCount are loaded. For example, totalCount 25 gives
                                    // 3 pages, and totalCount 20 gives 2.
                                    if (page * 10 < totalCount) {
                                        page = page + 1;
                                        urlSetup();
                                        // The next page uses the same token lookup. The loader is
                                        // not shown again for it, only hidden when the reply or
                                        // failure comes back.
                                        apiInterface.getCategoryListReport(Constant.DataGetValue(activity, Constant.Token), url).enqueue(new Callback<String>() {
                                            @Override
                                            public void onResponse(@NotNull Call<String> call, @NotNull Response<String> response) {
                                                pb_LoaderCategoryList.setVisibility(View.GONE);
                                                if (response.isSuccessful()) {
                                                    ArrayList<Model_Category> categories = ContentJsonParser.getCategoryList(response.body());
                                                    if(categories!=null && categories.size()>0) {
                                                        // New items go to the end of the shared list, and
                                                        // the adapter redraws every row.
                                                        categoryList.addAll(categories);
                                                        categoryListAdapter.notifyDataSetChanged();
                                                    }
                                                    // Any reply ends this load. An error response or a
                                                    // failure also steps page back, so the next scroll
                                                    // asks the same page again.
                                                    categoryListAdapter.setLoaded();
                                                } else {
                                                    page = page - 1;
                                                    categoryListAdapter.setLoaded();
                                                }
                                            }

                                            @Override
                                            public void onFailure(@NotNull Call<String> call, @NotNull Throwable t) {
                                                pb_LoaderCategoryList.setVisibility(View.GONE);
                                                page = page - 1;
                                                categoryListAdapter.setLoaded();
                                            }
                                        });
                                    }
                                });
                            }
                        }
                    }

                    @Override
                    public void onFailure(@NotNull Call<String> call, @NotNull Throwable t) {
                        // A failed first request leaves the list and the adapter as they were and
                        // only hides the loader.
                        pb_LoaderCategoryList.setVisibility(View.GONE);
                    }
                });
    }

    class CategoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        /**
         * True from a load-more trigger until setLoaded, which stops repeat triggers while a page
         * is being fetched.
         */
        private boolean loading;
        private OnLoadMoreListener onLoadMoreListener;
        private int lastVisibleItem, totalItemCount;
        /**
         * Trigger distance, in rows, from the end of the list.
         */
        private int visibleThreshold = 10;
        CategoryListAdapter(){
            if (rc_CategoryList.getLayoutManager() instanceof LinearLayoutManager){
                final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rc_CategoryList.getLayoutManager();
                rc_CategoryList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        totalItemCount = linearLayoutManager.getItemCount();
                        lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                        // Fires when the last visible row is within ten rows of the end. For
                        // example, 10 items with row 2 last visible gives 10 <= 12, so the first
                        // scroll over a ten-item page already triggers.
                        if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                            if (onLoadMoreListener != null) {
                                onLoadMoreListener.onLoadMore();
                            }
                            // The flag is set even without a listener, so later scrolls do nothing
                            // until setLoaded clears it.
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

            // View type 1 is a category row; any other type gets the placeholder row with the
            // empty message.
            if(viewType==1){
                View view = LayoutInflater.from(activity).inflate(R.layout.rc_row_category_list,parent,false);
                return new CategoryViewHolder(view);
            }
            else{
                View view = LayoutInflater.from(activity).inflate(R.layout.rc_empty_row,parent,false);
                return new CategoryEmptyViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
            if(holder.getItemViewType()==1){
                final CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
                categoryViewHolder.tv_CategoryTitle.setText(categoryList.get(position).getCategoryName());
                // Preselected ids mark an item's box when that item is bound. The Add button also
                // counts preselected ids that were never bound.
                if(selectedCategory!=null && selectedCategory.size()>0){
                    for(int i=0;i<selectedCategory.size();i++){
                        if(selectedCategory.get(i).equals(categoryList.get(position).getCategoryId())) {
                            categoryList.get(position).setSelected(true);
                        }
                    }
                }
                if(categoryList.get(position).getSelected()){
                    categoryViewHolder.iv_Check.setImageResource(R.drawable.ic_check_box_black_24dp);
                }
                else{
                    categoryViewHolder.iv_Check.setImageResource(R.drawable.ic_check_box_outline_blank_black_24dp);
                }

                // The click works on the item at the position this row was bound with.
                categoryViewHolder.cl_CategoryHolder.setOnClickListener(view -> {
                    if(categoryList.get(position).getCategoryId()!=null){
                        // Checking marks the item, but records its id only when selectedCategory
                        // already holds ids. With nothing preselected, the item's own flag alone
                        // records the check, which Add still reads.
                        if(!categoryList.get(position).getSelected()){
                            categoryList.get(position).setSelected(true);
                            if(selectedCategory!=null && selectedCategory.size()>0){
                                selectedCategory.add(categoryList.get(position).getCategoryId());
                            }
                        }
                        else{
                            // Unchecking also drops the id from selectedCategory. Otherwise
                            // binding would check the row again and Add would still count it.
                            if(selectedCategory!=null && selectedCategory.size()>0){
                                for(int i=0;i<selectedCategory.size();i++){
                                    if(selectedCategory.get(i).equals(categoryList.get(position).getCategoryId())){
                                        selectedCategory.remove(i);
                                    }
                                }
                            }
                            categoryList.get(position).setSelected(false);
                        }
                        // Every row is rebound so that each box matches the current state.
                        notifyDataSetChanged();
                    }
                });
            }
            else {
                CategoryEmptyViewHolder categoryEmptyViewHolder = (CategoryEmptyViewHolder) holder;
                // The placeholder row only shows the empty-list message and has no click handling.
                categoryEmptyViewHolder.tv_Empty.setText(getString(R.string.category_empty));
            }
        }

        @Override
        public int getItemCount() {
            // A null or empty list still counts one row, the placeholder. getItemViewType uses the
            // same test, so the count and the types agree.
            if(categoryList!=null && categoryList.size()>0){
                return categoryList.size();
            }
            else{
                return 1;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Returns 1 for category rows and 2 for the single placeholder row, matching the
            // choice in onCreateViewHolder.
            if(categoryList!=null && categoryList.size()>0){
                return 1;
            }
            return 2;
        }

        /**
         * Holds the text view that shows the empty-list message.
         */
        class CategoryEmptyViewHolder extends RecyclerView.ViewHolder{

            TextView tv_Empty;

            CategoryEmptyViewHolder(@NonNull View v) {
                super(v);
                tv_Empty = v.findViewById(R.id.tv_empty);
            }
        }

        /**
         * Holds one category row: the clickable container, its title and its check box image.
         */
        class CategoryViewHolder extends RecyclerView.ViewHolder{

            ConstraintLayout cl_CategoryHolder;
            TextView tv_CategoryTitle;
            ImageView iv_Check;

            CategoryViewHolder(@NonNull View categoryListView) {
                super(categoryListView);

                cl_CategoryHolder = categoryListView.findViewById(R.id.cl_category);
                tv_CategoryTitle = categoryListView.findViewById(R.id.tv_category_name);
                iv_Check = categoryListView.findViewById(R.id.iv_select);
            }
        }
    }
}
