/*
 * Collects the app's shared statics: preference access in the "My_Pref" file, URL fragments that
 * are concatenated into request paths, Glide loaders, toasts, a connectivity check, the network
 * error dialog and bitmap downscaling. Preference reads return the text "empty" for a missing key,
 * and the callers shown test against that text rather than null. Most helpers reach the system
 * through ApplicationContext.getInstance(), so they need the Application's onCreate to have run.
 */
package ondemand.store.common;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import ondemand.store.R;
import ondemand.store.fragment.dialog.DialogNetworkError;

import org.json.JSONObject;

import retrofit2.Response;

public class Constant {
    /*******Pref keys*********/
    public static String StoreDetails = "Store_details";
    public static String Token = "Token";
    private static String CurrentLanguage = "CurrentLanguage";
    public static String base_url ="https://shop.example/";

     public static String TYPE = "type";
      /******* REQUEST KEYS ************/
        public static String REPORT_TYPE_TOTAL = "report_order_total";
        public static String REPORT_TYPE_ORDER = "report_single_order";

    /**
     * These fields are plain statics assembled once at class load, so each composed string uses
     * the values of the parts declared above it; reassigning a part later does not change strings
     * already built from it.
     */
    private static String BASE_URL_2 = "/index.php?route=";
    private static String PAGE = "&page=";
    /**
     * LIMIT ends with "&page=", so every list path built with it expects the page number appended
     * last. Example: MY_ORDER + 2 gives "/index.php?route=appstore/order/orders&limit=10&page=2".
     */
    private static String LIMIT = "&limit=10"+PAGE;
    public static String MY_ORDER = BASE_URL_2+"appstore/order/orders"+LIMIT;
    public static String ADD_DATE = "&filter_date_added=";
    public static String ORDER_STATUS_TITLE = "order_status";
    /**
     * Each filter fragment starts with "&" and ends with "=", so it can be appended to a path and
     * followed directly by its value.
     */
    public static String ORDER_STATUS_ID = "&filter_order_status_id=";
    public static String ORDER_ID = "&filter_order_id=";
    public static String CUSTOMER = "&filter_customer=";
    public static String START_DATE = "&filter_start_date=";
    public static String END_DATE = "&filter_end_date=";
    public static String DATE_START = "&filter_date_start=";
    public static String DATE_END = "&filter_date_end=";
    public static String ORDER_STATUS = "&filter_order_status=";
    public static String TOTAL = "&filter_total=";
    public static String DATE_DELIVERY = "&filter_date_delivery=";
    public static String GROUP = "&filter_group=";

    public static String REPORT_ORDER = BASE_URL_2+"appstore/report/orders"+LIMIT;
    public static String REPORT_COUPON = BASE_URL_2+"appstore/report/coupons"+LIMIT;
    public static String REPORT_COMMISSION = BASE_URL_2+"appstore/report/commission"+LIMIT;
    public static String REPORT_SHIPPING = BASE_URL_2+"appstore/report/shipping"+LIMIT;
    public static String REPORT_PRODUCTS = BASE_URL_2+"appstore/report/products"+LIMIT;

    public static String CATEGORY= BASE_URL_2+"appstore/category/categories"+LIMIT;

    public static String SORT_ORDER = "sort_order";
    public static String  NAME = "name";


    private static String SORTING_ASCEND = "ASC";
    private static String SORTING_DESCENDING = "DESC";
    private static String SORTING_SORT = "&sort=";
    private static String SORTING_ORDER = "&order=";
    /**
     * SORTING_NAME expands to "&sort=name&order=", so SORTING_NAME_ASC is "&sort=name&order=ASC";
     * the sort_order pair is built the same way with sort_order as the field.
     */
    private static String SORTING_NAME =SORTING_SORT+NAME+SORTING_ORDER;
    private static String SORTING_SORT_ORDER = SORTING_SORT+ SORT_ORDER+SORTING_ORDER;

    public static String SORTING_NAME_ASC = SORTING_NAME+SORTING_ASCEND;
    public static String SORTING_NAME_DESC = SORTING_NAME+SORTING_DESCENDING;
    public static String SORTING_SORT_ORDER_ASC = SORTING_SORT_ORDER+SORTING_ASCEND;
    public static String SORTING_SORT_ORDER_DESC = SORTING_SORT_ORDER+SORTING_DESCENDING;
    public static String SELECTED_CATEGORY_LIST="selected_category";

    public static String CATEGORY_ID = "category_id";


    /**
     * Unlike the list paths, this one already starts with base_url and ends with "product_id=",
     * awaiting the id value; PRODUCT_OPTION_STORE_ID has the same shape for a store id.
     */
    public static String PRODUCT_OPTION_URL = base_url+ BASE_URL_2 + "product/product_option&product_id=";
    public static String PRODUCT_OPTION_STORE_ID = "&store_id=";

    public static String PRODUCTS = BASE_URL_2 + "appstore/product/products" + LIMIT;

    public static String FILTER_STATUS = "&filter_status=";

    private static String SORT_PRODUCT = "pd.name";
    public static String SORT_PRODUCT_ASC = SORTING_SORT+ SORT_PRODUCT +SORTING_ORDER+SORTING_ASCEND;
    public static String SORT_PRODUCT_DESC = SORTING_SORT+ SORT_PRODUCT +SORTING_ORDER+SORTING_DESCENDING;

    public static String PRODUCT_ID ="product_id";
    public static String SELECTED_PRODUCT_LIST="selected_product";

    public static String OPTION = BASE_URL_2+"appstore/option/options"+LIMIT;

    /**
     * Option sorting prefixes the fields with "od." and "o.", so OPTION_SORTING_SORT_ORDER_DESC
     * reads "&sort=o.sort_order&order=DESC".
     */
    private static String SORTING_OPTION_NAME =SORTING_SORT+"od."+NAME+SORTING_ORDER;
    private static String SORTING_OPTION_SORT_ORDER = SORTING_SORT+"o."+ SORT_ORDER+SORTING_ORDER;
    public static String OPTION_SORTING_NAME_ASC = SORTING_OPTION_NAME+SORTING_ASCEND;
    public static String OPTION_SORTING_NAME_DESC = SORTING_OPTION_NAME+SORTING_DESCENDING;
    public static String OPTION_SORTING_SORT_ORDER_ASC = SORTING_OPTION_SORT_ORDER+SORTING_ASCEND;
    public static String OPTION_SORTING_SORT_ORDER_DESC = SORTING_OPTION_SORT_ORDER+SORTING_DESCENDING;

    public static String OPTION_FILTER = "&filter_name=";

    public static String RESTAURANT_ID = "RESTAURANT_ID";
    public static String RESTAURANT_NAME= "restaurant_name";

     /**
      * Matches one or more letters, digits, dots, underscores or hyphens, then "@", a domain of
      * letters, digits, dots or hyphens, a dot and a letters-only ending; when used with
      * matches(), the whole string must fit.
      */
     public static String emailPattern = "[a-zA-Z0-9._-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]+";

    /**
     * Removes the key before writing it; both edits reach the same in-memory preferences at once,
     * so DataGetValue returns the new value right after, while the disk write happens in the
     * background.
     */
    public static void DataStoreValue(Context context, String key,String value){
        DataRemoveValue(context,key);
        SharedPreferences.Editor editor = context.getSharedPreferences("My_Pref", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Returns the text "empty" when the key is absent, so a value stored as "empty" cannot be told
     * apart from a missing one.
     */
    public static String DataGetValue(Context context,String key) {
        SharedPreferences prefs = context.getSharedPreferences("My_Pref", Context.MODE_PRIVATE);
        return prefs.getString(key, "empty");

    }

    public static void DataRemoveValue(Context context, String key){
        SharedPreferences.Editor editor = context.getSharedPreferences("My_Pref", Context.MODE_PRIVATE).edit();
        editor.remove(key);
        editor.apply();
    }


    /**
     * Uses the application context, so it can be called without an Activity at hand.
     */
    public static void showToast(String s) {
        Toast.makeText(ApplicationContext.getInstance(),s,Toast.LENGTH_SHORT).show();
    }

    /**
     * This loader and glide_image_loader_banner apply the same default options; the banner name
     * adds no different behaviour.
     */
    public static void glide_image_loader(String url, ImageView view){
        Glide.with(ApplicationContext.getInstance())
                .load(url)
                .apply(getOption("Default"))
                .into(view);
    }

    /**
     * The "fixed" options request a 300 by 300 pixel target size instead of the view's own size.
     */
    public static void glide_image_loader_fixed_size(String url, ImageView view){
        Glide.with(ApplicationContext.getInstance())
                .load(url)
                .apply(getOption("fixed"))
                .into(view);
    }

    public static void glide_image_loader_banner(String url, ImageView view){
        Glide.with(ApplicationContext.getInstance())
                .load(url)
                .apply(getOption("Default"))
                .into(view);
    }

    /**
     * getOption has no "Error" case, so this loader gets the same default options as
     * glide_image_loader.
     */
    public static void glide_error_image_loader(String url, ImageView view){
        Glide.with(ApplicationContext.getInstance())
                .load(url)
                .apply(getOption("Error"))
                .into(view);
    }

    /**
     * Every branch assigns requestOptions, so the initial null is never returned. All three cache
     * both source and transformed images on disk and load at immediate priority; "Category" alone
     * has no error placeholder, and any unmatched type falls to the default.
     */
    private static RequestOptions getOption(String type){
        RequestOptions requestOptions = null;
        switch (type) {
            case "fixed":{
                requestOptions=new RequestOptions().error(R.mipmap.ic_launcher)
                        .override(300,300)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .priority(Priority.IMMEDIATE);
                break;
            }

            case "Category": {
                requestOptions=new RequestOptions().diskCacheStrategy(DiskCacheStrategy.ALL)
                        .priority(Priority.IMMEDIATE);
                break;
            }

            default: {
                requestOptions=new RequestOptions().error(R.mipmap.ic_launcher)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .priority(Priority.IMMEDIATE);
                break;

            }
        }
        return requestOptions;
    }

    /**
     * Trace: unset ("empty") gives 1, a stored "true" gives 1, and any other stored text gives 2;
     * current_language_code maps the same cases to "en", "en" and "ar-AE".
     */
    public static int current_language_id() {
        return (!DataGetValue(ApplicationContext.getInstance(),CurrentLanguage).equals("empty"))? DataGetValue(ApplicationContext.getInstance(),CurrentLanguage).equals("true")?1:2:1;
    }

    public static String current_language_code() {
        return (!DataGetValue(ApplicationContext.getInstance(),CurrentLanguage).equals("empty"))? DataGetValue(ApplicationContext.getInstance(),CurrentLanguage).equals("true")?"en":"ar-AE":"en";
    }

    /**
     * Wi-Fi counts as available straight away; any other connected type is judged by its subtype
     * below. Any exception, such as a null instance before the Application starts, yields false
     * instead of propagating.
     */
    public static Boolean isNetworkAvailable() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) ApplicationContext.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

            if (networkInfo != null && networkInfo.isConnected()) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    return true;
                }
                // Unknown, CDMA and iDEN subtypes count as unavailable
                switch (networkInfo.getSubtype()) {
                    case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        return false;
                    default:
                        return true;
                }
            } else {
                return false;
            }
        }catch(IllegalArgumentException e) {
            return false;
        } catch (Exception e) {
            return false;
        }
    }
    public static void loadToastMessage(Activity activity, String message) {
        Toast.makeText(activity,message,Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the message of an error body shaped {"error":{"message":...}}, or the generic failure
     * text when the body has none.
     */
    public static void loadErrorMessage(Activity activity, Response<String> response) {
        // The generic text is picked first so every failure path below still ends in a toast.
        // string() consumes the error body, so it can be read only once; a null body or non-JSON
        // text lands in the catch.
        String message = activity.getString(R.string.txt_process_failed_please_try_again);
        try {
            JSONObject error = new JSONObject(response.errorBody().string()).getJSONObject("error");
            if (!error.isNull("message")) {
                message = error.getString("message");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadToastMessage(activity, message);
    }

    /**
     * Not cancelable, so back presses and outside taps cannot dismiss it; it stays until dismissed
     * in code.
     */
    public static void LoadNetworkError(FragmentManager supportFragmentManager) {
        DialogNetworkError networkError = new DialogNetworkError();
        networkError.setCancelable(false);
        networkError.show(supportFragmentManager, "NetworkError");
    }

    /**
     * Scales so the longer side becomes 400 pixels and the other keeps the aspect ratio. Examples:
     * 800 by 400 gives ratio 2, so 400 by 200; 300 by 600 gives 0.5, so 200 by 400; a square takes
     * the else branch and becomes 400 by 400. Images smaller than 400 are enlarged, since the size
     * is set, not capped.
     */
    public static Bitmap getResizedBitmap(Bitmap image) {
        int width = image.getWidth();
        int height = image.getHeight();

        float bitmapRatio = (float)width / height;
        if (bitmapRatio > 1) {
            width = 400;
            height = (int) (width / bitmapRatio);
        } else {
            height = 400;
            width = (int) (height * bitmapRatio);
        }
        return Bitmap.createScaledBitmap(image, width, height, true);
    }
}
