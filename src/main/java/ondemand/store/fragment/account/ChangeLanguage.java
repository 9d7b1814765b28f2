/*
 * Fetches the store's languages with getLanguage and shows them as tappable rows, with a progress
 * bar while the request runs. A tap writes the choice to the preference and to LanguageDetailsDB,
 * closes the dialog, and calls LoadAgain on the host. The host activity must implement
 * HomePageHandler, since selectLanguage casts it without a check.
 */
package ondemand.store.fragment.account;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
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
import ondemand.store.common.LanguageDetailsDB;
import ondemand.store.common.instant_transfer.HomePageHandler;
import ondemand.store.model.Language;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Dialog that lists the store's languages. Picking one stores it ("CurrentLanguage" is "true" for
 * language id 1, "false" otherwise, and LanguageDetailsDB keeps the id) and starts the app again.
 */
public class ChangeLanguage extends DialogFragment {
    private View v_ChangeLanguageHolder;
    private Activity activity;
    private ProgressBar pb_LoaderLanguage;
    private RecyclerView rc_LanguageList;
    /**
     * Starts empty rather than null, so an adapter set before any data arrives shows only the
     * placeholder row. It may later hold whatever the parser returns, and the adapter guards
     * against null.
     */
    private ArrayList<Language> languageList = new ArrayList<>();

    @Override
    public void onAttach(@NonNull Context context) {
        // super receives a context localized by the stored language, defaulting to "en". The raw
        // context is cast to Activity, so the host must be one.
        super.onAttach(AppLanguageSupport.onAttach(context, "en"));
        activity = (Activity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v_ChangeLanguageHolder = inflater.inflate(R.layout.dialog_change_language, container, false);
        load();
        return v_ChangeLanguageHolder;
    }

    private void load() {
        pb_LoaderLanguage = v_ChangeLanguageHolder.findViewById(R.id.pb_loader_language);
        rc_LanguageList = v_ChangeLanguageHolder.findViewById(R.id.rc_language_list);
        rc_LanguageList.setLayoutManager(new LinearLayoutManager(activity));

        pb_LoaderLanguage.setVisibility(View.VISIBLE);
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        // Both query values come from Constant's current language. Retrofit on Android delivers
        // these callbacks on the main thread, which lets them touch views directly.
        apiInterface.getLanguage(Constant.current_language_id(), Constant.current_language_code()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pb_LoaderLanguage.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    languageList = ContentJsonParser.getLanguage(response.body());
                }
                // The adapter is set even after an unsuccessful response; the list then stays
                // empty and the placeholder row is shown.
                rc_LanguageList.setAdapter(new LanguageAdapter());
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                pb_LoaderLanguage.setVisibility(View.GONE);
                // On failure no adapter is set, so the toast is the only feedback and the list
                // area stays blank.
                Constant.loadToastMessage(activity, activity.getString(R.string.txt_process_failed_please_try_again));
            }
        });
    }

    private void selectLanguage(Language language) {
        // Id "1" is stored as "true", which AppLanguageSupport reads as "en". Any other id is
        // stored as "false" and read as "ar-AE"; for example, id "2" ends up as "ar-AE".
        // LanguageDetailsDB also keeps the raw id for API calls.
        Constant.DataStoreValue(activity, "CurrentLanguage", language.getLanguage_id().equals("1") ? "true" : "false");
        LanguageDetailsDB.getInstance(activity).set_language_id(language.getLanguage_id());
        dismiss();
        ((HomePageHandler) getActivity()).LoadAgain();
    }

    /**
     * View type 1 is a language row and 2 is the single placeholder row.
     */
    class LanguageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The view type comes from getItemViewType: 1 for a language row, anything else for
            // the placeholder.
            if (viewType == 1) {
                return new LanguageViewHolder(LayoutInflater.from(activity).inflate(R.layout.rc_row_language, parent, false));
            } else {
                return new LanguageEmptyViewHolder(LayoutInflater.from(activity).inflate(R.layout.rc_empty_row, parent, false));
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder.getItemViewType() == 1) {
                LanguageViewHolder languageViewHolder = (LanguageViewHolder) holder;
                languageViewHolder.tv_LanguageName.setText(languageList.get(position).getName());
                // The lambda captures this binding's position. The list is not changed after the
                // adapter is set, so the index stays valid for the click.
                languageViewHolder.tv_LanguageName.setOnClickListener(v -> selectLanguage(languageList.get(position)));
            } else {
                LanguageEmptyViewHolder languageEmptyViewHolder = (LanguageEmptyViewHolder) holder;
                languageEmptyViewHolder.tv_Empty.setText(getString(R.string.change_language_empty));
            }
        }

        @Override
        public int getItemCount() {
            // A null or empty list still counts one row, the placeholder; for example, 3 languages
            // give 3 rows and none gives 1.
            return (languageList != null && languageList.size() > 0) ? languageList.size() : 1;
        }

        @Override
        public int getItemViewType(int position) {
            // The type depends only on whether the list has items, never on position, so all rows
            // share one type.
            return (languageList != null && languageList.size() > 0) ? 1 : 2;
        }

        class LanguageViewHolder extends RecyclerView.ViewHolder {
            TextView tv_LanguageName;

            LanguageViewHolder(View itemView) {
                super(itemView);
                tv_LanguageName = itemView.findViewById(R.id.tv_language_name);
            }
        }

        class LanguageEmptyViewHolder extends RecyclerView.ViewHolder {
            TextView tv_Empty;

            LanguageEmptyViewHolder(View itemView) {
                super(itemView);
                tv_Empty = itemView.findViewById(R.id.tv_empty);
            }
        }
    }
}
