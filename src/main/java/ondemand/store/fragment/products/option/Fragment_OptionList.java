/*
 * Fetches the store's product options page by page and shows them in a RecyclerView, adding pages
 * as the user scrolls. onCreateView inflates the layout, and load finds the views and sets up the
 * Retrofit interface before requesting page 1. The first response builds an OptionListAdapter and
 * connects its load-more listener to LoadMoreOptions. The request path is Constant.OPTION followed
 * by page. The fields page, totalCount and optionList are shared by both request methods and the
 * adapter, whose loading flag allows one extra-page request at a time.
 */
package ondemand.store.fragment.products.option;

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
import ondemand.store.model.Model_Option;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The store's product options, 10 a page.
 */
public class Fragment_OptionList extends Fragment {
    /**
     * Root view; load reads the list and progress bar from it, so it must be set first.
     */
    View v_OptionHolder;
    Activity activity;
    ApiInterface apiInterface;
    RecyclerView rc_OptionList;
    ProgressBar pb_LoaderOption;
    /**
     * page is the last page requested, from 1; totalCount comes from
     * ContentJsonParser.getTotalCount on the first page and is 0 until then.
     */
    int page = 1, totalCount = 0;
    /**
     * The adapter reads this outer field on every bind, so the first load replaces it and later
     * pages append to it.
     */
    ArrayList<Model_Option> optionList = new ArrayList<>();

    public Fragment_OptionList() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v_OptionHolder = inflater.inflate(R.layout.fragment_option_list, container, false);
        load();
        return v_OptionHolder;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(AppLanguageSupport.onAttach(context, "en"));
        // The cast needs an Activity host; any other context throws ClassCastException.
        activity = (Activity) context;
    }

    private void load() {
        rc_OptionList = v_OptionHolder.findViewById(R.id.rc_option_list);
        pb_LoaderOption = v_OptionHolder.findViewById(R.id.pb_loader_option);
        // This must be set before the adapter is built, since OptionListAdapter adds its scroll
        // listener only for a LinearLayoutManager.
        rc_OptionList.setLayoutManager(new LinearLayoutManager(activity));
        apiInterface = ApiClient.getClient().create(ApiInterface.class);
        LoadOptionList();
    }

    private void LoadOptionList() {
        pb_LoaderOption.setVisibility(View.VISIBLE);
        // The page number exists only in the path Constant.OPTION + page; no page size is sent,
        // while LoadMoreOptions counts 10 options per page.
        apiInterface.getOptionListReport(Constant.DataGetValue(activity, Constant.Token), Constant.OPTION + page).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pb_LoaderOption.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    // A null parse result becomes an empty list, so the adapter shows its single
                    // empty row.
                    optionList = ContentJsonParser.getOptionList(response.body());
                    if (optionList == null)
                        optionList = new ArrayList<>();
                    totalCount = ContentJsonParser.getTotalCount(response.body());
                    // The adapter is made only after a successful first page; LoadOptionList runs
                    // only from load, so one adapter adds a listener for each created view.
                    OptionListAdapter adapter = new OptionListAdapter();
                    rc_OptionList.setAdapter(adapter);
                    adapter.setOnLoadMoreListener(() -> LoadMoreOptions(adapter));
                } else
                    Constant.loadErrorMessage(activity, response);
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                pb_LoaderOption.setVisibility(View.GONE);
                Constant.loadToastMessage(activity, activity.getString(R.string.txt_process_failed_please_try_again));
            }
        });
    }

    /**
     * Example with totalCount 10: after page 1, 10 >= 10, so no second request is made. On that
     * early return setLoaded is not called, so loading stays true and load-more stops.
     */
    private void LoadMoreOptions(OptionListAdapter adapter) {
        // 10 options a page: another page exists while fewer than totalCount are loaded.
        if (page * 10 >= totalCount)
            return;
        // Advanced before the request so that the path names the next page; both failure paths
        // step it back.
        page++;
        pb_LoaderOption.setVisibility(View.VISIBLE);
        apiInterface.getOptionListReport(Constant.DataGetValue(activity, Constant.Token), Constant.OPTION + page).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pb_LoaderOption.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    ArrayList<Model_Option> options = ContentJsonParser.getOptionList(response.body());
                    // An empty or unparsable page is not appended and skips the redraw, but
                    // setLoaded still runs.
                    if (options != null && options.size() > 0) {
                        optionList.addAll(options);
                        adapter.notifyDataSetChanged();
                    }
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
                pb_LoaderOption.setVisibility(View.GONE);
                // Steps back the page advanced before the call, so the next scroll that starts a
                // load asks for the same page.
                page--;
                adapter.setLoaded();
                Constant.loadToastMessage(activity, activity.getString(R.string.txt_process_failed_please_try_again));
            }
        });
    }

    /**
     * Draws the fragment's optionList and starts paging as the end of the list comes into view;
     * setLoaded reopens paging after each response.
     */
    class OptionListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private OnLoadMoreListener onLoadMoreListener;
        private boolean loading;
        /**
         * How many rows from the end the next page is requested.
         */
        private int visibleThreshold = 10;
        private int lastVisibleItem, totalItemCount;

        OptionListAdapter() {
            if (rc_OptionList.getLayoutManager() instanceof LinearLayoutManager) {
                final LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rc_OptionList.getLayoutManager();
                rc_OptionList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        totalItemCount = linearLayoutManager.getItemCount();
                        lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
                        // Example: with 10 items and row 4 last visible, 10 <= 14, so a load
                        // starts. loading is set even without a listener, and only setLoaded
                        // clears it.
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
            // Type 1 is an option row; the other type, 2 from getItemViewType, is the empty-list
            // row.
            if (viewType == 1)
                return new OptionViewHolder(LayoutInflater.from(activity).inflate(R.layout.rc_row_option, parent, false));
            else
                return new OptionEmptyViewHolder(LayoutInflater.from(activity).inflate(R.layout.rc_empty_row, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder.getItemViewType() == 1) {
                OptionViewHolder optionViewHolder = (OptionViewHolder) holder;
                // position stays within optionList because type 1 is reported only while the list
                // is non-empty.
                Model_Option option = optionList.get(position);
                optionViewHolder.tv_Name.setText(option.getOptionName());
                optionViewHolder.tv_SortOrder.setText(activity.getString(R.string.option_list_sort_order) + " : " + option.getSortOrder());
                // The values line shows whatever getOptionValue returns, after the values label.
                optionViewHolder.tv_Values.setText(activity.getString(R.string.option_list_values) + " : " + option.getOptionValue());
            } else {
                ((OptionEmptyViewHolder) holder).tv_Empty.setText(activity.getString(R.string.option_list_empty));
            }
        }

        @Override
        public int getItemCount() {
            // A null or empty list reports one item, so the empty message is shown.
            if (optionList != null && optionList.size() > 0)
                return optionList.size();
            else
                return 1;
        }

        @Override
        public int getItemViewType(int position) {
            // One type for the whole list, chosen by whether any options exist.
            if (optionList != null && optionList.size() > 0)
                return 1;
            else
                return 2;
        }

        /**
         * Holds the three text views of rc_row_option, looked up once for each inflated row.
         */
        class OptionViewHolder extends RecyclerView.ViewHolder {
            TextView tv_Name, tv_SortOrder, tv_Values;

            OptionViewHolder(@NonNull View itemView) {
                super(itemView);
                tv_Name = itemView.findViewById(R.id.tv_option_name);
                tv_SortOrder = itemView.findViewById(R.id.tv_option_sort_order);
                tv_Values = itemView.findViewById(R.id.tv_option_values);
            }
        }

        class OptionEmptyViewHolder extends RecyclerView.ViewHolder {
            TextView tv_Empty;

            OptionEmptyViewHolder(@NonNull View itemView) {
                super(itemView);
                tv_Empty = itemView.findViewById(R.id.tv_empty);
            }
        }
    }
}
