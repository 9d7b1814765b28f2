package ondemand.store.fragment.products.product;

import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import ondemand.store.R;
import ondemand.store.common.Constant;
import ondemand.store.common.instant_transfer.Refresher;

/**
 * Shows the store's product option page for the product just added or edited. Dialog_AddProduct
 * shows it on the activity's framework fragment manager. Closing it refreshes the product list.
 */
public class Dialog_ProductOptionWebView extends DialogFragment {

    private View v_ProductOptionHolder;
    private Refresher refresher;
    private int productId;

    public Dialog_ProductOptionWebView() {
    }

    public void setProductRefresher(Refresher refresher) {
        this.refresher = refresher;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            productId = bundle.getInt(Constant.PRODUCT_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v_ProductOptionHolder = inflater.inflate(R.layout.dialog_product_option_web_view, container, false);
        load();
        return v_ProductOptionHolder;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (getDialog() == null) {
            return;
        }
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    private void load() {
        TextView tv_Close = v_ProductOptionHolder.findViewById(R.id.tv_product_option_close);
        WebView wv_ProductOption = v_ProductOptionHolder.findViewById(R.id.wv_product_option);
        // The option form is a web page: it needs JavaScript, and its links and posts stay in this
        // WebView. The app knows no store id, so PRODUCT_OPTION_STORE_ID is not added.
        wv_ProductOption.getSettings().setJavaScriptEnabled(true);
        wv_ProductOption.setWebViewClient(new WebViewClient());
        wv_ProductOption.loadUrl(Constant.PRODUCT_OPTION_URL + productId);

        tv_Close.setOnClickListener(v -> dismiss());
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        refresher.refresher();
    }
}
