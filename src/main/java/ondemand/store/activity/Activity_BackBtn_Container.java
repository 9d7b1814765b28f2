/*
 * Reads the "Type" extra to choose one screen and its toolbar title, then puts that screen into
 * the back_btn_loader container. Through BackBtnPageHandler, a hosted screen can call
 * LoadMessageInbox, which places the store chat on top with a back stack entry. The up arrow ends
 * the whole activity, even when the chat is showing. Any permission result the activity receives
 * is passed down the tree of added fragments, including nested child fragments.
 */
package ondemand.store.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import ondemand.store.R;
import ondemand.store.common.Constant;
import ondemand.store.common.instant_transfer.BackBtnPageHandler;
import ondemand.store.fragment.account.Fragment_EditAccount;
import ondemand.store.fragment.account.Fragment_Login;
import ondemand.store.fragment.chat.Fragment_PanelList;
import ondemand.store.fragment.chat.Fragment_StoreChat;
import ondemand.store.fragment.coupon.Fragment_CouponList;
import ondemand.store.fragment.home.Fragment_OrderListHome;
import ondemand.store.fragment.products.category.Fragment_CategoryList;
import ondemand.store.fragment.products.option.Fragment_OptionList;
import ondemand.store.fragment.products.product.Fragment_ProductList;
import ondemand.store.fragment.reports.Fragment_Report_Commission;
import ondemand.store.fragment.reports.Fragment_Report_Coupon;
import ondemand.store.fragment.reports.Fragment_Report_Order;
import ondemand.store.fragment.reports.Fragment_Report_Products;
import ondemand.store.fragment.reports.Fragment_Report_Shipping;

/**
 * Hosts one screen under a toolbar whose up arrow closes the activity. The screen is picked by the
 * intent extra "Type"; with no extra it is the login screen.
 */
public class Activity_BackBtn_Container extends AppCompatActivity implements BackBtnPageHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_back_btn_container);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Shows the toolbar arrow; pressing it is routed to onSupportNavigateUp below.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        String type = getIntent().getStringExtra("Type");
        Fragment fragment;
        int title;
        // A missing extra becomes "" because a switch on a null String throws a
        // NullPointerException. Both "" and any unknown value, such as "Reports", fall to the
        // login default.
        switch (type == null ? "" : type) {
            case "Coupons":
                fragment = new Fragment_CouponList();
                title = R.string.container_title_coupons;
                break;
            case "OrderList":
                fragment = new Fragment_OrderListHome();
                // This is the only case that gives its fragment arguments: "OrderList" under
                // Constant.TYPE, so Fragment_OrderListHome can tell which list to show.
                Bundle args = new Bundle();
                args.putString(Constant.TYPE, "OrderList");
                fragment.setArguments(args);
                title = R.string.container_title_order_list;
                break;
            case "EditAccount":
                fragment = new Fragment_EditAccount();
                title = R.string.container_title_edit_account;
                break;
            case "Category":
                fragment = new Fragment_CategoryList();
                title = R.string.container_title_category;
                break;
            case "Products":
                fragment = new Fragment_ProductList();
                title = R.string.container_title_products;
                break;
            case "Options":
                fragment = new Fragment_OptionList();
                title = R.string.container_title_options;
                break;
            case "Message":
                fragment = new Fragment_PanelList();
                title = R.string.container_title_message;
                break;
            case "Order_Report":
                fragment = new Fragment_Report_Order();
                title = R.string.container_title_order_report;
                break;
            case "Shipping_Report":
                fragment = new Fragment_Report_Shipping();
                title = R.string.container_title_shipping_report;
                break;
            case "Commission_Report":
                fragment = new Fragment_Report_Commission();
                title = R.string.container_title_commission_report;
                break;
            case "Coupon_Report":
                fragment = new Fragment_Report_Coupon();
                title = R.string.container_title_coupon_report;
                break;
            case "Products_Report":
                fragment = new Fragment_Report_Products();
                title = R.string.container_title_products_report;
                break;
            default:
                // No "Type": the splash screen found no stored token.
                fragment = new Fragment_Login();
                title = R.string.container_title_login;
                break;
        }
        // Each branch assigns both fragment and title, which Java's definite-assignment rule
        // requires before this line compiles.
        getSupportActionBar().setTitle(getString(title));
        // No addToBackStack here, so the back key leaves the activity instead of popping to an
        // empty container.
        getSupportFragmentManager().beginTransaction().replace(R.id.back_btn_loader, fragment).commit();
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returning true marks the up press as handled. Finishing skips any chat entry on the back
        // stack.
        finish();
        return true;
    }

    @Override
    public void LoadMessageInbox(int id, String name) {
        // The id arrives as an int but is stored as a String, e.g. 42 becomes "42". The toolbar
        // title is not changed, so it keeps the title chosen in onCreate.
        Fragment_StoreChat fragment = new Fragment_StoreChat();
        Bundle args = new Bundle();
        // Fragment_StoreChat reads the id with getString.
        args.putString(Constant.RESTAURANT_ID, String.valueOf(id));
        args.putString(Constant.RESTAURANT_NAME, name);
        fragment.setArguments(args);
        // addToBackStack lets the back key bring back the screen that was replaced.
        getSupportFragmentManager().beginTransaction().replace(R.id.back_btn_loader, fragment).addToBackStack(null).commit();
    }

    /**
     * The category and product dialogs ask for storage access on this activity (request code 120),
     * so the result is handed on to every added fragment and to the fragments they show.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The framework's own handling runs first, then every added fragment gets the same result
        // through the manual walk.
        forwardPermissionsResult(getSupportFragmentManager(), requestCode, permissions, grantResults);
    }

    /**
     * Depth-first walk: each added fragment receives the result, then its child manager is walked,
     * so a dialog shown through getChildFragmentManager is reached too. A fragment that is not
     * added is skipped together with its children. The request code is passed unchanged, so each
     * receiver must check it itself.
     */
    private void forwardPermissionsResult(FragmentManager manager, int requestCode, String[] permissions, int[] grantResults) {
        for (Fragment fragment : manager.getFragments()) {
            if (fragment.isAdded()) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                forwardPermissionsResult(fragment.getChildFragmentManager(), requestCode, permissions, grantResults);
            }
        }
    }
}
