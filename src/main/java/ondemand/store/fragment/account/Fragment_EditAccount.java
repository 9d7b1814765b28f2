/*
 * Fetches the current store details when the view is built, fills the five text fields, and loads
 * the logo and image into views. The save button validates, then posts the five fields as JSON
 * with the stored token. After a successful save, name, email and telephone are merged into the
 * stored store-details JSON, so screens that later read it see the new values. Both requests share
 * apiInterface, which load creates before the first call.
 */
package ondemand.store.fragment.account;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import ondemand.store.Api.ApiClient;
import ondemand.store.Api.ApiInterface;
import ondemand.store.R;
import ondemand.store.common.AppLanguageSupport;
import ondemand.store.common.Constant;
import ondemand.store.common.ContentJsonParser;
import ondemand.store.common.LanguageDetailsDB;
import ondemand.store.model.Restaurant_Info;
import ondemand.store.model.StoreInfo;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the store's account details from getStoreInfo and sends the edited name, owner, email,
 * telephone and preparing time through UserEditAccount.
 */
public class Fragment_EditAccount extends Fragment {
    private View v_EditAccountHolder;
    private Activity activity;
    /**
     * Created in load and used by both requests, so neither may run before load assigns it.
     */
    private ApiInterface apiInterface;
    private ProgressBar pb_LoaderAccount;
    private EditText et_StoreName;
    private EditText et_Owner;
    private EditText et_Email;
    private EditText et_Telephone;
    private EditText et_PreparingTime;
    /**
     * The logo and image are only shown; SaveStoreInfo never sends them.
     */
    private ImageView iv_Logo;
    private ImageView iv_Image;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(AppLanguageSupport.onAttach(context, "en"));
        activity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v_EditAccountHolder = inflater.inflate(R.layout.fragment_edit_account, container, false);
        load();
        return v_EditAccountHolder;
    }

    private void load() {
        pb_LoaderAccount = v_EditAccountHolder.findViewById(R.id.pb_loader_account);
        et_StoreName = v_EditAccountHolder.findViewById(R.id.et_store_name);
        et_Owner = v_EditAccountHolder.findViewById(R.id.et_owner);
        et_Email = v_EditAccountHolder.findViewById(R.id.et_email);
        et_Telephone = v_EditAccountHolder.findViewById(R.id.et_telephone);
        et_PreparingTime = v_EditAccountHolder.findViewById(R.id.et_preparing_time);
        iv_Logo = v_EditAccountHolder.findViewById(R.id.iv_logo);
        iv_Image = v_EditAccountHolder.findViewById(R.id.iv_image);
        Button btn_Save = v_EditAccountHolder.findViewById(R.id.btn_save);

        // Must be assigned before LoadStoreInfo on the next line, which uses it at once.
        apiInterface = ApiClient.getClient().create(ApiInterface.class);

        LoadStoreInfo();

        btn_Save.setOnClickListener(v -> {
            // Only the name and the email format are checked; owner, telephone and preparing time
            // may be empty. matches needs the whole email to fit Constant.emailPattern.
            if (et_StoreName.getText().toString().length() == 0) {
                Constant.loadToastMessage(activity, getString(R.string.edit_account_name_required));
            } else if (!et_Email.getText().toString().matches(Constant.emailPattern)) {
                Constant.loadToastMessage(activity, getString(R.string.edit_account_email_invalid));
            } else {
                SaveStoreInfo();
            }
        });
    }

    private void LoadStoreInfo() {
        pb_LoaderAccount.setVisibility(View.VISIBLE);
        // Sends the stored token and the language id from LanguageDetailsDB, which is "1" when no
        // language has been chosen.
        apiInterface.getStoreInfo(Constant.DataGetValue(activity, Constant.Token), LanguageDetailsDB.getInstance(activity).get_language_id()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pb_LoaderAccount.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    Restaurant_Info restaurant_info = ContentJsonParser.getStoreInfo(response.body());
                    // A null parse result or missing store info is treated as a failure, and the
                    // fields keep whatever they held.
                    if (restaurant_info != null && restaurant_info.getStoreInfo() != null) {
                        StoreInfo storeInfo = restaurant_info.getStoreInfo();
                        et_StoreName.setText(storeInfo.getName());
                        et_Owner.setText(storeInfo.getOwner());
                        et_Email.setText(storeInfo.getEmail());
                        et_Telephone.setText(storeInfo.getTelephone());
                        et_PreparingTime.setText(storeInfo.getPreparing_time());
                        // A null URL skips loading, so that ImageView keeps the drawable from its
                        // layout.
                        if (storeInfo.getLogo() != null)
                            Constant.glide_image_loader(storeInfo.getLogo(), iv_Logo);
                        if (storeInfo.getImage() != null)
                            Constant.glide_image_loader(storeInfo.getImage(), iv_Image);
                    } else {
                        Constant.loadToastMessage(activity, activity.getString(R.string.txt_process_failed_please_try_again));
                    }
                } else {
                    // A non-2xx reply is passed whole to Constant.loadErrorMessage for display.
                    Constant.loadErrorMessage(activity, response);
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                pb_LoaderAccount.setVisibility(View.GONE);
                Constant.loadToastMessage(activity, activity.getString(R.string.txt_process_failed_please_try_again));
            }
        });
    }

    private void SaveStoreInfo() {
        try {
            // Every value is sent as the typed string; for example, a preparing time of 30 goes as
            // "30", not as a number.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("name", et_StoreName.getText().toString());
            jsonObject.put("owner", et_Owner.getText().toString());
            jsonObject.put("email", et_Email.getText().toString());
            jsonObject.put("telephone", et_Telephone.getText().toString());
            jsonObject.put("preparing_time", et_PreparingTime.getText().toString());
            // OkHttp sends this body with the application/json content type, encoded in UTF-8.
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());

            pb_LoaderAccount.setVisibility(View.VISIBLE);
            apiInterface.UserEditAccount(Constant.DataGetValue(activity, Constant.Token), requestBody).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    pb_LoaderAccount.setVisibility(View.GONE);
                    if (response.isSuccessful()) {
                        try {
                            JSONObject jsonObjectSuccess = new JSONObject(response.body());
                            // The server's "success" text is shown only when that key is present
                            // and not null.
                            if (!jsonObjectSuccess.isNull("success"))
                                Constant.loadToastMessage(activity, jsonObjectSuccess.getString("success"));
                            // Activity_Home's header reads these the next time it is created.
                            JSONObject storeDetails = new JSONObject(Constant.DataGetValue(activity, Constant.StoreDetails));
                            for (String key : new String[]{"name", "email", "telephone"})
                                storeDetails.put(key, jsonObject.getString(key));
                            // The whole merged object is written back under the same key,
                            // replacing the previous string.
                            Constant.DataStoreValue(activity, Constant.StoreDetails, storeDetails.toString());
                        } catch (Exception e) {
                            // A body or stored value that is not valid JSON is only logged here.
                            // The server has already accepted the save, so only the local copy may
                            // stay unchanged.
                            e.printStackTrace();
                        }
                    } else {
                        Constant.loadErrorMessage(activity, response);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    pb_LoaderAccount.setVisibility(View.GONE);
                    Constant.loadToastMessage(activity, activity.getString(R.string.txt_process_failed_please_try_again));
                }
            });
        } catch (Exception e) {
            // Building the JSON failed before any request was sent, so the loader is hidden and a
            // toast is shown.
            pb_LoaderAccount.setVisibility(View.GONE);
            e.printStackTrace();
            Constant.loadToastMessage(activity, getString(R.string.txt_process_failed_please_try_again));
        }
    }

}
