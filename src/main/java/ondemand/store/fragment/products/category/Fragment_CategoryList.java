/*
 * Shows the store's product categories as a paged, sortable list, with buttons to add, edit and
 * delete a category. load wires the views and sort taps, and each sort choice resets page to 1,
 * rebuilds url through urlSetup and calls LoadCategoryList, which replaces categoryList and
 * installs a fresh adapter. Scrolling near the end fires the adapter's load-more callback, which
 * advances page, rebuilds url with the stored currentType and appends the next page. The fields
 * page, url, currentType and categoryList are shared by these paths, so urlSetup must run after
 * every change to page. The add and edit dialogs receive this fragment as their Refresher.
 */
package ondemand.store.fragment.products.category;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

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
import ondemand.store.model.Model_Category;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import static ondemand.store.common.Constant.CATEGORY;
import static ondemand.store.common.Constant.CATEGORY_ID;
import static ondemand.store.common.Constant.DataGetValue;
import static ondemand.store.common.Constant.SORTING_NAME_ASC;
import static ondemand.store.common.Constant.SORTING_NAME_DESC;
import static ondemand.store.common.Constant.SORTING_SORT_ORDER_ASC;
import static ondemand.store.common.Constant.SORTING_SORT_ORDER_DESC;
import static ondemand.store.common.Constant.TYPE;
import static ondemand.store.common.Constant.Token;

public class Fragment_CategoryList extends Fragment implements Refresher {

    //Initial View
    Activity activity;
    ProgressBar pb_LoaderCategoryList;
    RecyclerView rc_CategoryLister;
    ApiInterface apiInterface;
    private View v_CategoryHolder;
    private TextView tv_Sorting;
    private LinearLayout ll_Sorting;
    /**
     * Holds this fragment. It is assigned in onCreateView after load, which is still before any
     * tap can open a dialog that receives it.
     */
    private Refresher refresher;
    /**
     * Relative request path built by urlSetup from CATEGORY, the current page and an optional sort
     * suffix. Both the first-page and next-page requests read it.
     */
    String url;
    /**
     * 1-based number of the last page requested. Sort taps and refresher reset it to 1, and a
     * failed next-page request steps it back.
     */
    int page = 1;
    /**
     * Total row count reported by the server for the current listing, compared against page * 10
     * to decide whether another page exists.
     */
    int totalCount = 1;
    /**
     * Sort code 0 to 4 from the last urlSetup call. Next pages reuse it so they keep the chosen
     * order.
     */
    int currentType = 0;
    /**
     * Rows the adapter shows. Each first-page load replaces it with the parser's result, and next
     * pages append to it. The adapter treats null or empty as the placeholder case.
     */
    ArrayList<Model_Category> categoryList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation must come first, because load looks up every view inside v_CategoryHolder.
        v_CategoryHolder= inflater.inflate(R.layout.fragment_products_category_list, container,false);
        load();
        refresher = this;
        return v_CategoryHolder;
    }

    @Override
    public void onAttach(@NonNull Context context) {

        // "en" is only the fallback: AppLanguageSupport applies the stored language when there is one.
        super.onAttach(AppLanguageSupport.onAttach(context, "en"));
        // onAttach runs before onCreateView, so activity is already set when load builds the
        // layout manager and reads the token.
        activity= (Activity)context;
    }

    private void load(){
        //Sort
        tv_Sorting = v_CategoryHolder.findViewById(R.id.tv_sorting);
        TextView tv_SortNameAsc = v_CategoryHolder.findViewById(R.id.tv_name_asc_sorting);
        TextView tv_SortNameDesc = v_CategoryHolder.findViewById(R.id.tv_name_desc_sorting);
        TextView tv_SortOrderAsc = v_CategoryHolder.findViewById(R.id.tv_sort_order_asc_sorting);
        TextView tv_SortOrderDesc = v_CategoryHolder.findViewById(R.id.tv_sort_order_desc_sorting);

        //category
        rc_CategoryLister = v_CategoryHolder.findViewById(R.id.rc_category_list);
        pb_LoaderCategoryList = v_CategoryHolder.findViewById(R.id.pb_loader_category);
        ll_Sorting = v_CategoryHolder.findViewById(R.id.ll_sorting_category_bg);
        Button btn_AddNewCategory = v_CategoryHolder.findViewById(R.id.btn_add_new);

        // The layout manager must be set before any adapter is built, because the
        // CategoryListAdapter constructor adds its scroll listener only when the manager is a
        // LinearLayoutManager.
        rc_CategoryLister.setLayoutManager(new LinearLayoutManager(activity));
        apiInterface = ApiClient.getClient().create(ApiInterface.class);

        //Default sorting
        urlSetup(0);
        // The first request uses the field's initial page 1 and no sort suffix.
        LoadCategoryList();

        // Tapping the sort label swaps it for the option panel, and tapping the panel swaps it
        // back without changing the sort.
        tv_Sorting.setOnClickListener(v -> hideHandler(true));
        ll_Sorting.setOnClickListener(v -> hideHandler(false));

        tv_SortNameAsc.setOnClickListener(v -> {
            // page is reset before urlSetup because the url embeds it. Without this, after
            // scrolling to page 3 a name-ascending tap would request page 3 of the new order.
            page = 1;
            urlSetup(1);
            hideHandler(false);
            LoadCategoryList();
        });

        tv_SortNameDesc.setOnClickListener(v -> {
            page = 1;
            urlSetup(2);
            hideHandler(false);
            LoadCategoryList();
        });
        tv_SortOrderAsc.setOnClickListener(v -> {
            page = 1;
            urlSetup(3);
            hideHandler(false);
            LoadCategoryList();
        });
        tv_SortOrderDesc.setOnClickListener(v -> {
            page = 1;
            urlSetup(4);
            hideHandler(false);
            LoadCategoryList();
        });

        btn_AddNewCategory.setOnClickListener(v -> addNewCategory());


    }

    /**
     * true shows the sort panel and hides the label, false does the reverse. Exactly one of the
     * two is visible after each call.
     */
    private void hideHandler(boolean handler){
        if(handler){
            tv_Sorting.setVisibility(View.GONE);
            ll_Sorting.setVisibility(View.VISIBLE);
        }else {
            tv_Sorting.setVisibility(View.VISIBLE);
            ll_Sorting.setVisibility(View.GONE);
        }
    }

    //Category sorting
    final void urlSetup(int type){
        currentType = type;
        // For example, page 2 with type 1 gives CATEGORY + "2" + SORTING_NAME_ASC. Type 0, or any
        // code outside 1 to 4, leaves the url with no sort suffix while still storing the code in
        // currentType.
        url = CATEGORY+ page;
        switch (type) {
            case 0:
                break;
            case 1:
                url = url + SORTING_NAME_ASC;
                break;
            case 2:
                url = url + SORTING_NAME_DESC;
                break;
            case 3:
                url = url +SORTING_SORT_ORDER_ASC;
                break;
            case 4:
                url = url +SORTING_SORT_ORDER_DESC;
                break;
        }
    }

    //Category Data// LOAD
    private void LoadCategoryList(){
        // Both callbacks below hide the spinner again, whether the request succeeds, returns an
        // error status or fails.
        pb_LoaderCategoryList.setVisibility(View.VISIBLE);
        apiInterface.getCategoryListReport(DataGetValue(activity, Token),url).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pb_LoaderCategoryList.setVisibility(View.GONE);
                if(response.isSuccessful()){
                    // A successful first page discards earlier pages, because the list is replaced
                    // rather than extended. A non-success status leaves both the old list and the
                    // old adapter in place.
                    categoryList = ContentJsonParser.getCategoryList(response.body());
                    totalCount = ContentJsonParser.getTotalCount(response.body());
                    //SETTING CATEGORY
                    CategoryListAdapter categoryListAdapter = new CategoryListAdapter();
                    // The new adapter's constructor drops the previous scroll listener. The
                    // load-more listener is attached only when totalCount is above 1, so with 0 or
                    // 1 the scroll trigger finds no listener and no further page is asked.
                    rc_CategoryLister.setAdapter(categoryListAdapter);
                    //TOTAL PAGE DETECTION
                    if(totalCount > 1)
                        categoryListAdapter.setOnLoadMoreListener(() -> {
                            // Pages hold 10 rows, so another page exists while fewer than totalCount
                            // rows are loaded. For example, totalCount 25 asks pages 2 and 3 and
                            // stops once page is 3.
                            if(page * 10 < totalCount){
                                // page advances before urlSetup, which reads it, and currentType
                                // keeps the sort the first page used.
                                ++ page;
                                urlSetup(currentType);
                                //Next page data
                                apiInterface.getCategoryListReport(DataGetValue(activity, Token),url)
                                        .enqueue(new Callback<String>() {
                                            @Override
                                            public void onResponse(Call<String> call, Response<String> response) {
                                                pb_LoaderCategoryList.setVisibility(View.GONE);
                                                if(response.isSuccessful()){
                                                    ArrayList<Model_Category> categories = ContentJsonParser.getCategoryList(response.body());
                                                    // A null or empty next page leaves the list untouched.
                                                    if(categories != null && categories.size() > 0){
                                                        categoryList.addAll(categories);
                                                        categoryListAdapter.notifyDataSetChanged();
                                                    }
                                                    // Clearing the loading flag lets the next scroll
                                                    // trigger ask again. It is also cleared after an
                                                    // empty page.
                                                    categoryListAdapter.setLoaded();
                                                }else {
                                                    // The page was not loaded: step back so the next
                                                    // scroll asks it again.
                                                    -- page;
                                                    categoryListAdapter.setLoaded();
                                                }
                                            }

                                            @Override
                                            public void onFailure(Call<String> call, Throwable t) {
                                                pb_LoaderCategoryList.setVisibility(View.GONE);
                                                -- page;
                                                categoryListAdapter.setLoaded();
                                            }
                                        });
                            }
                        });

                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                // A failed first-page request only hides the spinner. The list and adapter keep
                // what they showed.
                pb_LoaderCategoryList.setVisibility(View.GONE);
            }
        });
    }

    //Refresher
    @Override
    public void refresher() {
        // A refresh always returns to page 1 with the default sort, so a chosen sort order is
        // dropped. The sort label and panel visibility are not touched.
        page = 1;
        urlSetup(0);
        LoadCategoryList();
    }

    //New Category Dialog
    private void addNewCategory(){
        //NEW CATEGORY
        Dialog_ModifyCategory modifyCategory = new Dialog_ModifyCategory();
        // Passes this fragment's refresher so the dialog holds a way to reload the list from page
        // 1.
        modifyCategory.setRefresher(refresher);
        Bundle args = new Bundle();
        // "NEW" sends no CATEGORY_ID; the edit path puts "EDIT" under the same TYPE key and adds
        // CATEGORY_ID.
        args.putString(TYPE,"NEW");
        modifyCategory.setArguments(args);
        // Theme 0 lets the dialog pick the default theme for the no-title style.
        modifyCategory.setStyle(DialogFragment.STYLE_NO_TITLE,0);
        // The child fragment manager ties the dialog to this fragment rather than to the activity.
        modifyCategory.show(getChildFragmentManager(),"NewCategory");
    }

    //Edit Category Dialog
    private void editCategory(int categoryId){
        //EDIT CATEGORY
        Dialog_ModifyCategory modifyCategory = new Dialog_ModifyCategory();
        modifyCategory.setRefresher(refresher);
        Bundle args = new Bundle();
        args.putString(TYPE,"EDIT");
        // Edit mode differs from new mode only by the TYPE value and this CATEGORY_ID.
        args.putInt(CATEGORY_ID,categoryId);
        modifyCategory.setArguments(args);
        modifyCategory.setStyle(DialogFragment.STYLE_NO_TITLE,0);
        modifyCategory.show(getChildFragmentManager(),"EditCategory");
    }


    /**
     * Renders categoryList as category rows, or as a single placeholder row when the list is null
     * or empty, and turns scroll position into load-more calls. LoadCategoryList creates a new
     * instance on each successful first-page load.
     */
    class CategoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
        private OnLoadMoreListener onLoadMoreListener;

        /**
         * Set when the load-more trigger fires and cleared only by setLoaded, so repeated scroll
         * events don't ask the same page twice.
         */
        private boolean loading;

        /**
         * The trigger fires when the last visible row is within this many rows of the end. With 10
         * rows loaded and row 0 last visible, 10 <= 0 + 10 holds, so the first scroll event
         * already asks for page 2.
         */
        private int visibleThreshold = 10;
        private int lastVisibleItem, totalItemCount;

        CategoryListAdapter(){
            if(rc_CategoryLister.getLayoutManager() instanceof LinearLayoutManager){
                final LinearLayoutManager linearLayoutManager = (LinearLayoutManager)rc_CategoryLister.getLayoutManager();
                rc_CategoryLister.clearOnScrollListeners(); // the previous load's adapter would ask a page too
                rc_CategoryLister.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        totalItemCount = linearLayoutManager.getItemCount();
                        lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                        // totalItemCount is the adapter's count, which includes the placeholder
                        // row when the list is empty.
                        if (!loading && totalItemCount <= (lastVisibleItem + visibleThreshold)) {
                            //End has been reached
                            if (onLoadMoreListener != null) {
                                onLoadMoreListener.onLoadMore();
                            }
                            // loading is set even when no listener is attached, or when the
                            // listener makes no request. In those cases nothing calls setLoaded,
                            // so this adapter triggers no more loads.
                            loading = true;
                        }
                    }
                });
            }
        }

        void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener){
            this.onLoadMoreListener = onLoadMoreListener;
        }
        void setLoaded(){
            loading = false;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Type 1 is a category row, and any other type gets the empty-list row.
            if(viewType == 1){
                return new CategoryViewHolder(LayoutInflater.from(activity).inflate(R.layout.rc_row_products_category, parent, false));
            }else {
                return new CategoryEmptyViewHolder(LayoutInflater.from(activity).inflate(R.layout.rc_empty_row, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if(holder.getItemViewType() == 1){
                CategoryViewHolder myViewHolder = (CategoryViewHolder)holder;
                // The text uses the bind-time position, while the buttons below read the position
                // at click time.
                myViewHolder.tv_CategoryTitle.setText(categoryList.get(position).getCategoryName());
                String categorySortOrder = getString(R.string.product_sort_order) + " : " + categoryList.get(position).getCategorySortOrder();
                myViewHolder.tv_CategorySortOrder.setText(categorySortOrder);
                //EDIT BUTTON LINKER
                myViewHolder.ib_CategoryEdit.setOnClickListener(v-> {
                    // Position at click time, since earlier deletions shift the rows
                    int currentPosition = holder.getAdapterPosition();
                    if (currentPosition != RecyclerView.NO_POSITION) {
                        editCategory(categoryList.get(currentPosition).getCategoryId());
                    }
                });
                //DELETE BUTTON LINKER
                myViewHolder.ib_CategoryDelete.setOnClickListener(v -> {
                    int currentPosition = holder.getAdapterPosition();
                    if (currentPosition != RecyclerView.NO_POSITION) {
                        // Only the position is handed over. DialogAlertDelete captures the item
                        // itself before showing the confirmation.
                        DialogAlertDelete(currentPosition);
                    }
                });

            }else {
                CategoryEmptyViewHolder categoryEmptyViewHolder = (CategoryEmptyViewHolder)holder;
                // Only the placeholder text is set. It has no buttons or listeners.
                categoryEmptyViewHolder.tv_Empty.setText(getString(R.string.category_empty));
            }
        }

        /**
         * position is the index at the moment the delete button was tapped. The row's item is kept,
         * and after the response it is removed wherever it then is.
         */
        void DialogAlertDelete(int position){
            final Model_Category item = categoryList.get(position);
            AlertDialog alertDialog = new AlertDialog.Builder(activity)
                    .setPositiveButton(android.R.string.yes, (dialog, which) -> {
                        //Process Delete
                        try{
                            JSONObject jsonObject = new JSONObject();
                            // The request body is a JSON object {"category_id": id} sent along
                            // with the stored token.
                            jsonObject.put("category_id",item.getCategoryId());

                            // Encodes the JSON string as a request body with an application/json
                            // media type.
                            RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
                            apiInterface.deleteCategory(DataGetValue(activity, Token),body).enqueue(new Callback<String>() {
                                @Override
                                public void onResponse(Call<String> call, Response<String> response) {
                                    if (response.isSuccessful()){
                                        // The row is removed locally only after the server reports
                                        // success. On failure the list is left unchanged. A list
                                        // reloaded meanwhile no longer holds the item.
                                        int index = categoryList.indexOf(item);
                                        if (index != -1) {
                                            categoryList.remove(index);
                                            // The last row gone, the placeholder row takes its place.
                                            if (categoryList.size() > 0) notifyItemRemoved(index); else notifyDataSetChanged();
                                        }
                                    }else {
                                        Constant.loadToastMessage(activity, activity.getString(R.string.txt_process_failed_please_try_again));
                                    }
                                }

                                @Override
                                public void onFailure(Call<String> call, Throwable t) {
                                    Constant.loadToastMessage(activity, activity.getString(R.string.txt_process_failed_please_try_again));
                                }
                            });
                        }catch (Exception e){
                            // An exception while building or sending the request shows the same
                            // toast as a failed response. The dialog is still dismissed below.
                            e.printStackTrace();
                            Constant.loadToastMessage(activity, activity.getString(R.string.txt_process_failed_please_try_again));
                        }
                        // Dismisses right after the request is queued, without waiting for the
                        // server's answer.
                        dialog.dismiss();
                    })
                    .setNegativeButton(android.R.string.no, (dialog, which) -> dialog.dismiss())
                    .create();
            // Back presses and outside taps don't close the dialog, so only the yes or no button
            // ends it.
            alertDialog.setCancelable(false);
            alertDialog.setTitle(activity.getString(R.string.delete_confirmation_title));
            alertDialog.setMessage(activity.getString(R.string.delete_message));
            alertDialog.show();
        }

        @Override
        public int getItemCount() {
            // An empty or null list still yields one row, the placeholder. For example, 0
            // categories gives a count of 1 and 4 categories gives 4.
            if(categoryList != null && categoryList.size() >0){
                return categoryList.size();
            }else
                return 1;
        }

        @Override
        public int getItemViewType(int position) {
            // The type depends on the whole list, not on position. Every row is type 1 while any
            // category exists, otherwise the single row is type 2.
            if(categoryList != null && categoryList.size() >0)
                return 1;
            else
                return 2;
        }

        /**
         * Holds one category row's title, sort order text and its edit and delete buttons, looked
         * up once per inflated row.
         */
        class CategoryViewHolder extends RecyclerView.ViewHolder {
            TextView tv_CategoryTitle,tv_CategorySortOrder;
            ImageButton ib_CategoryEdit, ib_CategoryDelete;

            CategoryViewHolder(@NonNull View itemView) {
                super(itemView);
                tv_CategoryTitle = itemView.findViewById(R.id.tv_category_title);
                tv_CategorySortOrder = itemView.findViewById(R.id.tv_category_sort_order);
                ib_CategoryEdit = itemView.findViewById(R.id.ib_category_edit);
                ib_CategoryDelete = itemView.findViewById(R.id.ib_category_delete);
            }
        }

        /**
         * Holds the text view of the single row shown when there are no categories.
         */
        class CategoryEmptyViewHolder extends RecyclerView.ViewHolder{
            TextView tv_Empty;

            CategoryEmptyViewHolder(@NonNull View itemView) {
                super(itemView);
                tv_Empty = itemView.findViewById(R.id.tv_empty);
            }
        }

    }


}
