/*
 * Checks a new password against its confirmation in the dialog, posts both as JSON with the stored
 * token to ChangePassword, and closes on a success status. An error reply or a network failure
 * shows a toast and keeps the dialog open with the typed values, so the user can try again.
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
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import ondemand.store.Api.ApiClient;
import ondemand.store.Api.ApiInterface;
import ondemand.store.R;
import ondemand.store.common.AppLanguageSupport;
import ondemand.store.common.Constant;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Dialog that sends a new password and its confirmation through ChangePassword, and closes when
 * the server accepts it.
 */
public class Fragment_change_password extends DialogFragment {
    private View v_ChangePasswordHolder;
    private Activity activity;
    private ProgressBar pb_LoaderPassword;
    private EditText et_Password;
    private EditText et_ConfirmPassword;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(AppLanguageSupport.onAttach(context, "en"));
        activity = (Activity) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v_ChangePasswordHolder = inflater.inflate(R.layout.fragment_change_password, container, false);
        load();
        return v_ChangePasswordHolder;
    }

    private void load() {
        pb_LoaderPassword = v_ChangePasswordHolder.findViewById(R.id.pb_loader_password);
        et_Password = v_ChangePasswordHolder.findViewById(R.id.et_password);
        et_ConfirmPassword = v_ChangePasswordHolder.findViewById(R.id.et_confirm_password);
        Button btn_ChangePassword = v_ChangePasswordHolder.findViewById(R.id.btn_change_password);

        btn_ChangePassword.setOnClickListener(v -> {
            String password = et_Password.getText().toString();
            String confirm = et_ConfirmPassword.getText().toString();
            // Both fields must be non-empty and then exactly equal. Nothing is trimmed and no
            // length is enforced, so "abc" and "abc " count as a mismatch.
            if (password.length() == 0 || confirm.length() == 0) {
                Constant.loadToastMessage(activity, getString(R.string.change_password_empty));
            } else if (!password.equals(confirm)) {
                Constant.loadToastMessage(activity, getString(R.string.change_password_mismatch));
            } else {
                ChangePassword(password, confirm);
            }
        });
    }

    private void ChangePassword(String password, String confirm) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("password", password);
            // Both values are sent even though they are already known to match; the server
            // receives "password" and "confirm".
            jsonObject.put("confirm", confirm);
            RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());

            pb_LoaderPassword.setVisibility(View.VISIBLE);
            ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
            apiInterface.ChangePassword(Constant.DataGetValue(activity, Constant.Token), requestBody).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    pb_LoaderPassword.setVisibility(View.GONE);
                    if (response.isSuccessful()) {
                        try {
                            JSONObject jsonObjectSuccess = new JSONObject(response.body());
                            // The server's "success" text is shown only when that key is present
                            // and not null.
                            if (!jsonObjectSuccess.isNull("success"))
                                Constant.loadToastMessage(activity, jsonObjectSuccess.getString("success"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Any 2xx reply closes the dialog, even when the body is not JSON or has
                        // no "success" key, because that exception is only logged.
                        dismiss();
                    } else {
                        // A non-2xx reply is passed to Constant.loadErrorMessage, and the dialog
                        // stays open.
                        Constant.loadErrorMessage(activity, response);
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    pb_LoaderPassword.setVisibility(View.GONE);
                    Constant.loadToastMessage(activity, activity.getString(R.string.txt_process_failed_please_try_again));
                }
            });
        } catch (Exception e) {
            // Building the JSON failed before any request was sent, so the loader is hidden and a
            // toast is shown.
            pb_LoaderPassword.setVisibility(View.GONE);
            e.printStackTrace();
            Constant.loadToastMessage(activity, getString(R.string.txt_process_failed_please_try_again));
        }
    }

}
