/*
 * Shows the dialog_network_error layout as a DialogFragment whose OK button dismisses it. It
 * attaches through the context that AppLanguageSupport.onAttach returns for "en".
 */
package ondemand.store.fragment.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;

import ondemand.store.R;
import ondemand.store.common.AppLanguageSupport;

/**
 * Tells the user there is no network. Constant.LoadNetworkError shows it not cancelable, so only
 * its button closes it.
 */
public class DialogNetworkError extends DialogFragment {

    private View v_NetworkErrorHolder;

    @Override
    public void onAttach(Context context) {
        super.onAttach(AppLanguageSupport.onAttach(context, "en"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v_NetworkErrorHolder = inflater.inflate(R.layout.dialog_network_error, container, false);
        Button btn_Ok = v_NetworkErrorHolder.findViewById(R.id.btn_network_error_ok);
        // The listener is set on every onCreateView, so a recreated view also gets a working
        // button.
        btn_Ok.setOnClickListener(view -> dismiss());
        return v_NetworkErrorHolder;
    }
}
