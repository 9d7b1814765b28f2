/*
 * Runs the signed-in store's main screen: a navigation drawer whose entries each open a screen,
 * with the dashboard order list fragment shown in home_loader. Most entries start
 * Activity_BackBtn_Container with a "Type" extra naming the screen, two show dialog fragments, and
 * the dashboard replaces the fragment in place and adds a back stack entry. The header text comes
 * from the StoreDetails JSON saved in preferences. Logout clears the saved Token and then restarts
 * through Activity_Splash_Screen, which routes away from this screen. onBackPressed counts on the
 * first dashboard entry being on the back stack, so LoadDashboard must run on a fresh start.
 */
package ondemand.store.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTransaction;

import ondemand.store.R;
import ondemand.store.common.Constant;
import ondemand.store.common.instant_transfer.HomePageHandler;
import ondemand.store.fragment.account.ChangeLanguage;
import ondemand.store.fragment.account.Fragment_change_password;
import ondemand.store.fragment.home.Fragment_OrderListHome;

import org.json.JSONObject;

/**
 * The public Load* overrides are the HomePageHandler callbacks, so anything holding this activity
 * as that handler can trigger the same navigation as the drawer; the private Load* methods are
 * reachable only from the drawer listeners below.
 */
public class Activity_Home extends AppCompatActivity implements HomePageHandler {
    /**
     * Every entry listener closes this drawer after navigating, and onBackPressed checks it first
     * so an open drawer always closes before any pop or finish.
     */
    DrawerLayout drawer;
    TextView store_info;
    TextView tv_Category;
    TextView tv_product;
    TextView tv_Setting;

    TextView tv_Message;
    TextView tv_order_list;
    TextView tv_logout;
    TextView tv_change_password;
    TextView tv_coupon;
    TextView tv_dashboard;
    TextView tv_language;
    TextView tv_ProductsOption;
    TextView tv_report_order;
    TextView tv_report_shipping;
    TextView tv_report_commission;
    TextView tv_report_coupons;
    TextView tv_report_products;

    Toolbar toolbar;
    ImageView edit_account_info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity__home);
        toolbar= findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Up stays off because ActionBarDrawerToggle puts its own drawer icon in the toolbar's
        // navigation slot; the toggle, not the home button, opens the drawer.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setHomeButtonEnabled(true);

        drawer =  findViewById(R.id.drawer_layout);
        tv_coupon =  findViewById(R.id.tv_coupon);
        tv_order_list=   findViewById(R.id.tv_order_list);
        tv_logout=   findViewById(R.id.tv_logout);
        tv_dashboard=  findViewById(R.id.tv_dashboard);
        store_info= findViewById(R.id.store_info);
        tv_Category=   findViewById(R.id.tv_category);
        tv_product=   findViewById(R.id.tv_product);
        tv_Message=   findViewById(R.id.tv_message);
        tv_change_password=   findViewById(R.id.tv_change_password);
        edit_account_info= findViewById(R.id.edit_account_info);
        tv_Setting=   findViewById(R.id.tv_setting);
        tv_language=   findViewById(R.id.tv_change_language);
        tv_ProductsOption=   findViewById(R.id.tv_option);

        tv_report_order=   findViewById(R.id.tv_report_order_list);
        tv_report_shipping=   findViewById(R.id.tv_report_shipping_list);
        tv_report_commission=   findViewById(R.id.tv_report_commission_list);
        tv_report_coupons=   findViewById(R.id.tv_report_coupon_list);
        tv_report_products=   findViewById(R.id.tv_report_product_list);

        // The Message entry is hidden, and a GONE view takes no taps, so the listener set on it
        // further down does not fire from the drawer.
        tv_Message.setVisibility(View.GONE);

        // Binding the toggle to the toolbar makes its navigation icon open and close the drawer;
        // the two strings are the accessibility descriptions for those actions, and the overrides
        // only defer to the default behaviour.
        final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this,
                drawer, toolbar, R.string.openDrawer, R.string.closeDrawer) {
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
            }
        };

        drawer.addDrawerListener(toggle);
        // syncState matches the icon to the drawer's current open or closed state, which matters
        // when the activity is recreated with the drawer open.
        toggle.syncState();

        // Each entry navigates first and then closes the drawer, so the drawer is already shut
        // when the user comes back from the launched screen.
        tv_coupon.setOnClickListener(view -> {
            LoadCoupons();
            drawer.closeDrawer(GravityCompat.START);
        });


        tv_dashboard.setOnClickListener(view -> {
            LoadDashboard();
            drawer.closeDrawer(GravityCompat.START);
        });


        tv_order_list.setOnClickListener(view -> {
            LoadOrderList();
            drawer.closeDrawer(GravityCompat.START);

        });


        tv_change_password.setOnClickListener(view -> {
            LoadChangePassword();
            drawer.closeDrawer(GravityCompat.START);
        });



        tv_Message.setOnClickListener(view -> {
            LoadMessagePanelList();
            drawer.closeDrawer(GravityCompat.START);
        });


        tv_Setting.setOnClickListener(view -> {
            LoadEditStore();
            drawer.closeDrawer(GravityCompat.START);

        });

        // Logout removes only the Token and leaves StoreDetails in place; the drawer is not closed
        // because LoadAgain finishes this activity. The removal reaches the in-memory preferences
        // at once, so the splash's later read already sees "empty".
        tv_logout.setOnClickListener(view -> {
            Constant.DataRemoveValue(getApplicationContext(),Constant.Token);
            showToast(getString(R.string.logout_message));
            LoadAgain();

        });

        tv_Category.setOnClickListener(view -> {
            LoadCategory(); drawer.closeDrawer(GravityCompat.START);
        });

        tv_product.setOnClickListener(view -> {
            LoadProducts(); drawer.closeDrawer(GravityCompat.START);
        });

        tv_ProductsOption.setOnClickListener(view -> {
            LoadOptions(); drawer.closeDrawer(GravityCompat.START);
        });

        tv_report_order.setOnClickListener(view -> {
            LoadReportOrderList(); drawer.closeDrawer(GravityCompat.START);
        });

        tv_report_shipping.setOnClickListener(view -> {
            LoadReportShippingList(); drawer.closeDrawer(GravityCompat.START);
        });

        tv_report_commission.setOnClickListener(view -> {
            LoadReportCommissionList(); drawer.closeDrawer(GravityCompat.START);
        });

        tv_report_coupons.setOnClickListener(view -> {
            LoadReportCouponList(); drawer.closeDrawer(GravityCompat.START);
        });

        tv_report_products.setOnClickListener(view -> {
            LoadReportProductsList(); drawer.closeDrawer(GravityCompat.START);
        });
        tv_language.setOnClickListener(view -> {
            LoadLanguage(); drawer.closeDrawer(GravityCompat.START);
        });

        // DataGetValue returns "empty" when StoreDetails was never saved, and the layout's own
        // header text then stays. A saved object's name, email and telephone are joined by <br>
        // tags, which Html.fromHtml turns into three stacked lines; a missing key throws and also
        // leaves the header unchanged.
        if (!Constant.DataGetValue(this,Constant.StoreDetails).equals("empty")){
            try {
                JSONObject getStoreInfo=new JSONObject(Constant.DataGetValue(this,Constant.StoreDetails));
                store_info.setText(Html.fromHtml( getStoreInfo.getString("name")+"<br>"+getStoreInfo.getString("email")+"<br>"+getStoreInfo.getString("telephone")));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // This first dashboard load is itself a back stack entry, and onBackPressed relies on
        // that. A recreated activity gets its dashboard back from the restored back stack.
        if (savedInstanceState == null) LoadDashboard();
        else getSupportActionBar().setTitle(getString(R.string.text_home));
    }

    /**
     * STYLE_NO_TITLE with theme 0 keeps the dialog's default theme but drops the title bar; the
     * "language" tag names this instance in the fragment manager.
     */
    private void LoadLanguage() {
        ChangeLanguage fragment_change_language = new ChangeLanguage();
        fragment_change_language.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        fragment_change_language.show(getSupportFragmentManager(), "language");
    }

    /**
     * Container launches differ only in the Type extra; this activity is not finished, so back in
     * the container returns here with the dashboard still loaded.
     */
    @Override
    public void LoadCoupons() {
        Intent OpenShop=new Intent(this, Activity_BackBtn_Container.class);
        OpenShop.putExtra("Type","Coupons");
        startActivity(OpenShop);
    }

    @Override
    public void LoadOrderList() {
        Intent OpenShop=new Intent(this, Activity_BackBtn_Container.class);
        OpenShop.putExtra("Type","OrderList");
        startActivity(OpenShop);
    }

    /**
     * A count of 1 means only the first dashboard entry remains, so back finishes instead of
     * popping and leaving home_loader empty. Example: a fresh start gives 1, tapping Dashboard
     * adds another for 2, back pops to 1, and back again finishes. An open drawer is closed first
     * in both branches.
     */
    @Override
    public void onBackPressed() {
        int count =getSupportFragmentManager().getBackStackEntryCount();
        if (count>1){
            if (drawer.isDrawerOpen(GravityCompat.START) ) {
                drawer.closeDrawers();
            }else{
                getSupportFragmentManager().popBackStack();
            }
        }else{
            if (drawer.isDrawerOpen(GravityCompat.START) ) {
                drawer.closeDrawers();
            } else {
                finish();
            }
        }

    }

    private void showToast(String message) {
        Constant.showToast(message);
    }

    /**
     * CLEAR_TOP with NEW_TASK starts the splash, and finish() removes this screen, so the splash
     * re-routes by the current Token; after logout that means the container with no Type.
     */
    @Override
    public void LoadAgain() {
        Intent refresh = new Intent(this, Activity_Splash_Screen.class);
        refresh.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(refresh);
        finish();
    }

    /**
     * Every call adds another "OrderList" back stack entry even when the dashboard is already
     * showing, which is what raises the count read in onBackPressed. commitAllowingStateLoss
     * avoids the exception a commit after state saving would throw, at the risk of this
     * transaction being lost when state is restored.
     */
    @Override
    public void LoadDashboard() {
        getSupportActionBar().setTitle(getString(R.string.text_home));
        Fragment_OrderListHome fragment_orderListHome=new Fragment_OrderListHome();
        FragmentTransaction transaction=getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(android.R.anim.fade_in,android.R.anim.fade_out);
        transaction.replace(R.id.home_loader,fragment_orderListHome,"OrderList").addToBackStack("OrderList");
        transaction.commitAllowingStateLoss();
    }

    /**
     * Shown as a titleless dialog over the current screen; show() adds nothing to the back stack
     * that onBackPressed counts.
     */
    @Override
    public void LoadChangePassword() {
        Fragment_change_password fragment_change_password = new Fragment_change_password();
        fragment_change_password.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        fragment_change_password.show(getSupportFragmentManager(), "change password");
    }

    @Override
    public void LoadEditStore() {
        Intent OpenShop=new Intent(this, Activity_BackBtn_Container.class);
        OpenShop.putExtra("Type","EditAccount");
        startActivity(OpenShop);
    }

    @Override
    public void LoadCategory() {
        Intent OpenShop=new Intent(this, Activity_BackBtn_Container.class);
        OpenShop.putExtra("Type","Category");
        startActivity(OpenShop);
    }

    @Override
    public void LoadProducts() {
        Intent OpenShop=new Intent(this, Activity_BackBtn_Container.class);
        OpenShop.putExtra("Type","Products");
        startActivity(OpenShop);
    }

    @Override
    public void LoadOptions() {
        Intent OpenShop=new Intent(this, Activity_BackBtn_Container.class);
        OpenShop.putExtra("Type","Options");
        startActivity(OpenShop);
    }

    @Override
    public void LoadMessagePanelList() {
        Intent OpenShop=new Intent(this, Activity_BackBtn_Container.class);
        OpenShop.putExtra("Type","Message");
        startActivity(OpenShop);
    }

    /**
     * Report screens use the same container, with a Type ending in _Report.
     */
    private void LoadReportOrderList() {
        Intent OpenShop=new Intent(this, Activity_BackBtn_Container.class);
        OpenShop.putExtra("Type","Order_Report");
        startActivity(OpenShop);
    }

    private void LoadReportShippingList() {
        Intent OpenShop=new Intent(this, Activity_BackBtn_Container.class);
        OpenShop.putExtra("Type","Shipping_Report");
        startActivity(OpenShop);
    }

    private void LoadReportCommissionList() {
        Intent OpenShop=new Intent(this, Activity_BackBtn_Container.class);
        OpenShop.putExtra("Type","Commission_Report");
        startActivity(OpenShop);
    }

    private void LoadReportCouponList() {
        Intent OpenShop=new Intent(this, Activity_BackBtn_Container.class);
        OpenShop.putExtra("Type","Coupon_Report");
        startActivity(OpenShop);
    }

    private void LoadReportProductsList() {
        Intent OpenShop=new Intent(this, Activity_BackBtn_Container.class);
        OpenShop.putExtra("Type","Products_Report");
        startActivity(OpenShop);
    }

   /**
    * Results go straight to the superclass; nothing here inspects the request code or the grants.
    */
   @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }
}
