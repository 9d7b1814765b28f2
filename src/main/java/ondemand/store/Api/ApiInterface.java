/*
 * Declares the Retrofit endpoints the store app calls on its server, each selected by the route
 * query parameter of index.php. Every method returns Call<String>, so with the scalars converter
 * set in ApiClient the raw response text comes back and callers parse it themselves. Most calls
 * carry the store token in the Store-Authorization header, but login, registration,
 * forgot-password, language lookup and image upload do not. Writes mostly post a caller-built
 * RequestBody, single-record reads pass ids as query parameters, and list and report reads take a
 * whole URL built by the caller.
 */
package ondemand.store.Api;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

public interface ApiInterface {
    //Category
    @POST("index.php?route=appstore/category/add")
    Call<String> addCategory(@Header("Store-Authorization") String authToken, @Body RequestBody body);

    /**
     * Both ids are primitive ints, so both are always sent; category_id 5 with language_id 1
     * requests index.php?route=appstore/category/info&category_id=5&language_id=1.
     */
    @GET("index.php?route=appstore/category/info")
    Call<String> getCategoryInfo(@Header("Store-Authorization") String authToken, @Query("category_id") int category_id, @Query("language_id") int language_id);

    @POST("index.php?route=appstore/category/edit")
    Call<String> editCategory(@Header("Store-Authorization") String authToken, @Body RequestBody body);

    @POST("index.php?route=appstore/category/delete")
    Call<String> deleteCategory(@Header("Store-Authorization") String authToken, @Body RequestBody body);

    //Option
    @POST("index.php?route=appstore/option/add")
    Call<String> addOption(@Header("Store-Authorization") String authToken, @Body RequestBody body);

    @POST("index.php?route=appstore/option/edit")
    Call<String> editOption(@Header("Store-Authorization") String authToken, @Body RequestBody body);

    @POST("index.php?route=appstore/option/delete")
    Call<String> deleteOption(@Header("Store-Authorization") String authToken, @Body RequestBody body);

    @GET("index.php?route=appstore/option/info")
    Call<String> getOptionInfo(@Header("Store-Authorization") String authToken, @Query("option_id") int option_id, @Query("language_id") int language_id);

    /**
     * Takes only the token and declares no paging parameters, so the server decides how many
     * products come back.
     */
    @GET("index.php?route=appstore/coupon/products")
    Call<String> getProducts(@Header("Store-Authorization") String authToken);

    /**
     * page and limit are ints and always sent; page 2 with limit 10 appends &page=2&limit=10 to
     * the coupon list route.
     */
    @GET("index.php?route=appstore/coupon/coupons")
    Call<String> getCouponList(@Header("Store-Authorization") String authToken, @Query("page") int page, @Query("limit") int limit);

    /**
     * coupon_id is a String, so a null value makes Retrofit leave the parameter out of the URL.
     */
    @GET("index.php?route=appstore/coupon/info")
    Call<String> getCouponInfo(@Header("Store-Authorization") String authToken, @Query("coupon_id") String coupon_id);


    @POST("index.php?route=appstore/ovalue/add")
    Call<String> addOptionValue(@Header("Store-Authorization") String authToken, @Body RequestBody body);

    @POST("index.php?route=appstore/ovalue/edit")
    Call<String> editOptionValue(@Header("Store-Authorization") String authToken, @Body RequestBody body);

    @POST("index.php?route=appstore/ovalue/delete")
    Call<String> deleteOptionValue(@Header("Store-Authorization") String authToken, @Body RequestBody body);

    /**
     * Option values are listed per option and per language; both ids are required ints.
     */
    @GET("index.php?route=appstore/ovalue/ovalues")
    Call<String> getOptionValueList(@Header("Store-Authorization") String authToken, @Query("option_id") int option_id, @Query("language_id") int language_id);


    //Product
    @POST("index.php?route=appstore/product/add")
    Call<String> addProduct(@Header("Store-Authorization") String authToken, @Body RequestBody body);

    @GET("index.php?route=appstore/product/info")
    Call<String> getProductInfo(@Header("Store-Authorization") String authToken, @Query("product_id") int product_id, @Query("language_id") int language_id);

    @POST("index.php?route=appstore/product/edit")
    Call<String> editProduct(@Header("Store-Authorization") String authToken, @Body RequestBody body);

    @POST("index.php?route=appstore/product/delete")
    Call<String> deleteProduct(@Header("Store-Authorization") String authToken, @Body RequestBody body);

    /**
     * Featured status is changed by posting a body to its own route rather than through
     * editProduct.
     */
    @POST("index.php?route=appstore/product/featured_status")
    Call<String> featuredProduct(@Header("Store-Authorization") String authToken, @Body RequestBody body);

    //Product and Order Flow
    @POST("index.php?route=appstore/order/update_status")
    Call<String> UpdateOrderStatus(@Header("Store-Authorization") String authToken, @Body RequestBody body);

    @GET("index.php?route=appstore/order/info")
    Call<String> getOrderInfo(@Header("Store-Authorization") String authToken, @Query("order_id") String order_id);

    @GET("index.php?route=appstore/dashboard/dashboard")
    Call<String> getDashboard(@Header("Store-Authorization") String authToken);

    /**
     * language_id is a boxed Integer, so a caller can pass null to omit it and look a language up
     * by language_code alone.
     */
    @GET("index.php?route=appstore/local/language")
    Call<String> getLanguage(@Query("language_id") Integer language_id, @Query("language_code") String language_code);

    @POST("index.php?route=appstore/store/login")
    Call<String> UserLogin(@Body RequestBody body);

    @POST("index.php?route=appstore/store/forgot_password")
    Call<String> UserForgetPassword(@Body RequestBody body);

    @POST("index.php?route=appstore/account/password")
    Call<String> ChangePassword(@Header("Store-Authorization") String authToken, @Body RequestBody body);

    /**
     * Unlike most lookups, language_id is a String here, and a null value is dropped from the
     * query.
     */
    @GET("index.php?route=appstore/account/info")
    Call<String> getStoreInfo(@Header("Store-Authorization") String authToken, @Query("language_id") String language_id);

    @POST("index.php?route=appstore/upload/upload ")
    Call<String> ImageUpload(@Body RequestBody body);

    @POST("index.php?route=appstore/account/edit")
    Call<String> UserEditAccount(@Header("Store-Authorization") String authToken, @Body RequestBody body);

    @GET
    Call<String> getProductList(@Header("Store-Authorization") String authToken,@Url String url);

    @GET
    Call<String> getCategoryListReport(@Header("Store-Authorization") String authToken, @Url String url);

    @GET
    Call<String> getOptionListReport(@Header("Store-Authorization") String authToken, @Url String url);

    @GET
    Call<String> getProductsListReport(@Header("Store-Authorization") String authToken, @Url String url);

    /**
     * Same dynamic-URL shape as getOrderList below; which server route each returns depends only
     * on the URL passed in.
     */
    @GET
    Call<String> getOrderListReport(@Header("Store-Authorization") String authToken,@Url String url);

    @GET
    Call<String> getOrderList(@Header("Store-Authorization") String authToken,@Url String url);

    @GET
    Call<String> getCouponListReport(@Header("Store-Authorization") String authToken,@Url String url);

    @GET
    Call<String> getShippingListReport(@Header("Store-Authorization") String authToken,@Url String url);

    /**
     * Last of the dynamic-URL report reads. Together with the coupon and shipping reports, the
     * token is the only fixed input.
     */
    @GET
    Call<String> getCommissionListReport(@Header("Store-Authorization") String authToken,@Url String url);

    @POST("index.php?route=appstore/coupon/add")
    Call<String> AddCoupon(@Header("Store-Authorization") String authToken, @Body RequestBody body);

    @POST("index.php?route=appstore/coupon/edit")
    Call<String> EditCoupon(@Header("Store-Authorization") String authToken, @Body RequestBody body);

    /**
     * Deletion of a coupon is a GET with the id in the query, unlike the category, option and
     * product deletes that post a body.
     */
    @GET("index.php?route=appstore/coupon/delete")
    Call<String> DeleteCoupon(@Header("Store-Authorization") String authToken, @Query("coupon_id") String coupon_id);

    /**
     * Order statuses are fetched per language, with language_id passed as a String.
     */
    @GET("index.php?route=appstore/order/order_statuses")
    Call<String> getOrderStatusListReport(@Header("Store-Authorization") String authToken, @Query("language_id") String language_id);

    @POST("index.php?route=appstore/store/registration")
    Call<String> UserRegistration(@Body RequestBody body);

    @POST("index.php?route=appstore/section/add")
    Call<String> AddSection(@Header("Store-Authorization") String authToken, @Body RequestBody body);

    /**
     * Uses the bare section route with no action segment, paged by the int page and limit values.
     */
    @GET("index.php?route=appstore/section")
    Call<String> getSectionList(@Header("Store-Authorization") String authToken, @Query("page") int page, @Query("limit") int limit);

    /**
     * Like DeleteCoupon, a section is deleted with a GET that carries section_id as a query
     * parameter.
     */
    @GET("index.php?route=appstore/section/delete")
    Call<String> DeleteSection(@Header("Store-Authorization") String authToken, @Query("section_id") String section_id);


    @GET("index.php?route=appstore/section/info")
    Call<String> getSectionInfo(@Header("Store-Authorization") String authToken, @Query("section_id") String section_id);

    @POST("index.php?route=appstore/section/edit")
    Call<String> EditSection(@Header("Store-Authorization") String authToken, @Body RequestBody body);

    //chat options

    @FormUrlEncoded
    @POST("index.php?route=app/chat/send")
    Call<String> chatSend(@Header("Store-Authorization") String authToken,
                          @Field("store_id") String store_id,
                          @Field("message") String message,
                          @Field("type") String type);

    /**
     * Chat routes sit under app/chat rather than appstore. sender filters the conversation, and a
     * null sender drops the parameter.
     */
    @GET("index.php?route=app/chat/chatlist")
    Call<String> singleStoreList(@Header("Store-Authorization") String authToken,
                                 @Query("sender") String sender);

    /**
     * Declared as POST yet sends no body or fields, so the header token is the only input the
     * server receives.
     */
    @POST("index.php?route=app/chat/chatPanellist")
    Call<String> storeList(@Header("Store-Authorization") String authToken);

}
