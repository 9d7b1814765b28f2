/*
 * Checks the email and password on the form, posts them as JSON to UserLogin, and on success saves
 * the returned token and store_info before opening Activity_Home and finishing the host. Invalid
 * input, server error replies, bad response bodies and network failures each show a toast and
 * leave the user on the form.
 */
package ondemand.store.fragment.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import ondemand.store.Api.ApiClient;
import ondemand.store.Api.ApiInterface;
import ondemand.store.R;
import ondemand.store.activity.Activity_Home;
import ondemand.store.common.AppLanguageSupport;
import ondemand.store.common.Constant;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Login with email and password. On success the token and the store details are stored and
 * Activity_Home replaces the hosting activity.
 */
public class Fragment_Login extends Fragment {
    private View v_LoginHolder;
    private Activity activity;
    private EditText et_Email;
    private EditText et_Password;
    private ProgressBar pb_LoaderLogin;

    @Override
    public void onAttach(Context context) {
        // super receives a context localized by the stored language, defaulting to "en". The raw
        // context is cast to Activity, so the host must be one.
        super.onAttach(AppLanguageSupport.onAttach(context, "en"));
        activity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v_LoginHolder = inflater.inflate(R.layout.fragment_login, container, false);
        load();
        return v_LoginHolder;
    }

    private void load() {
        et_Email = v_LoginHolder.findViewById(R.id.et_login_email);
        et_Password = v_LoginHolder.findViewById(R.id.et_login_password);
        pb_LoaderLogin = v_LoginHolder.findViewById(R.id.pb_loader_login);
        Button btn_Login = v_LoginHolder.findViewById(R.id.btn_login);

        btn_Login.setOnClickListener(v -> {
            String email = et_Email.getText().toString().trim();
            String password = et_Password.getText().toString();
            // Emptiness is checked before format, so an empty email gets the empty-fields message
            // rather than the invalid-email one.
            if (email.length() == 0 || password.length() == 0) {
                Constant.loadToastMessage(activity, getString(R.string.login_fields_empty));
            } else if (!email.matches(Constant.emailPattern)) {
                Constant.loadToastMessage(activity, getString(R.string.login_email_invalid));
            } else {
                userLogin(email, password);
            }
        });
    }

    private void userLogin(String email, String password) {
        try {
            JSONObject obj_login = new JSONObject();
            obj_login.put("email", email);
            obj_login.put("password", password);
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), obj_login.toString());

            pb_LoaderLogin.setVisibility(View.VISIBLE);
            ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
            apiInterface.UserLogin(requestBody).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    pb_LoaderLogin.setVisibility(View.GONE);
                    if (response.isSuccessful()) {
                        try {
                            JSONObject jsonObject = new JSONObject(response.body());
                            // The drawer header of Activity_Home reads name, email and telephone
                            // from the stored store_info.
                            Constant.DataStoreValue(activity, Constant.Token, jsonObject.getString("token"));
                            // The token is stored on the line above, before this one. If
                            // store_info is missing, getJSONObject throws, the catch shows the
                            // failure toast, and the token stays stored.
                            Constant.DataStoreValue(activity, Constant.StoreDetails, jsonObject.getJSONObject("store_info").toString());
                            // Finishing the host after starting Activity_Home keeps the back key
                            // from returning to the login screen.
                            startActivity(new Intent(activity, Activity_Home.class));
                            activity.finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                            Constant.loadToastMessage(activity, activity.getString(R.string.txt_process_failed_please_try_again));
                        }
                    } else {
                        // A non-2xx reply, such as rejected credentials, is passed whole to
                        // Constant.loadErrorMessage.
                        Constant.loadErrorMessage(activity, response);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    pb_LoaderLogin.setVisibility(View.GONE);
                    Constant.loadToastMessage(activity, activity.getString(R.string.txt_process_failed_please_try_again));
                }
            });
        } catch (Exception e) {
            pb_LoaderLogin.setVisibility(View.GONE);
            e.printStackTrace();
            Constant.loadToastMessage(activity, getString(R.string.txt_process_failed_please_try_again));
        }
    }
}
