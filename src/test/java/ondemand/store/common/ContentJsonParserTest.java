/*
 * Tests every static parser of ContentJsonParser on sample server replies. JSON is written with
 * single quotes and converted by j. Each parsed model is flattened by f and one of the field
 * helpers into a single "|"-joined string, so one assertEquals covers all of its getters. The
 * first tests feed complete replies and check the key-to-getter mapping. The last test covers
 * missing keys, JSON null, empty arrays, a null body and a non-JSON body, and pins what each
 * parser returns in those cases: null, 0, "0", an empty list or an object with null fields.
 */
package ondemand.store.common;

import static ondemand.store.common.ContentJsonParser.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ondemand.store.model.Coupon;
import ondemand.store.model.Delivery_product_details;
import ondemand.store.model.Home_page;
import ondemand.store.model.Language;
import ondemand.store.model.Model_Category;
import ondemand.store.model.Model_CategoryInfo;
import ondemand.store.model.Model_ChatMessage;
import ondemand.store.model.Model_ChatPanel;
import ondemand.store.model.Model_Option;
import ondemand.store.model.Model_OptionDetail;
import ondemand.store.model.Model_ProductDetail;
import ondemand.store.model.Model_ProductDetailOption;
import ondemand.store.model.Model_ReportCommission;
import ondemand.store.model.Model_ReportCoupon;
import ondemand.store.model.Model_ReportOrderHolder;
import ondemand.store.model.Model_ReportProducts;
import ondemand.store.model.Model_ReportShipping;
import ondemand.store.model.Model_ReportSingleOrder;
import ondemand.store.model.Model_Status;
import ondemand.store.model.Order_Info;
import ondemand.store.model.Order_List;
import ondemand.store.model.Order_Status;
import ondemand.store.model.Order_status_histories;
import ondemand.store.model.Order_total_list;
import ondemand.store.model.Restaurant_Info;
import ondemand.store.model.StoreInfo;

/** Every public parser of ContentJsonParser, on a reply of the documented shape, then its fallbacks. */
@RunWith(RobolectricTestRunner.class)
public class ContentJsonParserTest {
    /**
     * A body that is not JSON at all, used to drive each parser down its failure path.
     */
    private static final String BAD = "not json";
    /**
     * One complete report order row. reportParsers uses it for both the plain and the paging order
     * report, so both are checked against the same thirteen expected fields.
     */
    private static final String ORDER = "{'order_id':'7','customer':'Ann','status':'Pending','products':'2','total':'9.50',"
            + "'date_added':'d1','date_modified':'d2','date_delivery':'d3','shipping_code':'flat','payment_method':'cash',"
            + "'delivery_type':'pickup','order_type':'now','restaurant':'Shop'}";

    /**
     * Turns every single quote into a double quote. Test values therefore cannot contain an
     * apostrophe.
     */
    private static String j(String s) {
        return s.replace('\'', '"');
    }

    /** Joins values with "|" so one assertion covers every field a parser sets. */
    private static String f(Object... v) {
        StringBuilder b = new StringBuilder();
        // The separator goes only before the second and later values. A null value is appended as
        // the text "null" by StringBuilder.append(Object), which is why the fallback strings show
        // "null" for missing text.
        for (int i = 0; i < v.length; i++) b.append(i > 0 ? "|" : "").append(v[i]);
        return b.toString();
    }

    /**
     * The getter order here fixes the order of the fields string in reportParsers and of the
     * all-null string in the fallback test. Adding a getter means updating both strings.
     */
    private static String order(Model_ReportSingleOrder o) {
        return f(o.getOrder_id(), o.getCustomerName(), o.getStatus(), o.getProducts(), o.getTotal(), o.getDate_added(),
                o.getDate_modified(), o.getDate_delivery(), o.getShipping_code(), o.getPayment_method(),
                o.getDelivery_type(), o.getOrder_type(), o.getRestaurant());
    }

    /**
     * The type comes first, then nine counters. In reportParsers the counters expected are
     * "1|9.50|2|1.00|1|2.00|2|3.00|3".
     */
    private static String total(Model_ReportOrderHolder t) {
        return f(t.getType(), t.getTotal_order(), t.getTotal_price(), t.getTotal_products(), t.getTodayTotal(),
                t.getTodayOrders(), t.getWeekTotal(), t.getWeekOrders(), t.getMonthTotal(), t.getMonthOrders());
    }

    /**
     * Each status becomes "name|value" and the pairs are joined by "|". Two statuses give four
     * fields, as in "New|1|Complete|5".
     */
    private static String statuses(ArrayList<Model_Status> l) {
        StringBuilder b = new StringBuilder();
        for (Model_Status s : l) b.append(b.length() > 0 ? "|" : "").append(f(s.getName(), s.getValue()));
        return b.toString();
    }

    private static String orderList(Order_List o) {
        return f(o.getOrder_id(), o.getName(), o.getTelephone(), o.getStatus(), o.getDate(), o.getTotal(), o.getDelivery_type());
    }

    /**
     * In both order-info assertions the tenth field, getStore_info, is expected to be null.
     */
    private static String orderInfo(Order_Info i) {
        return f(i.getFirstname(), i.getLastname(), i.getEmail(), i.getPhone(), i.getOrder_id(), i.getDate_added(),
                i.getStatus(), i.getDelivery_type(), i.getOrder_type(), i.getStore_info());
    }

    /**
     * Fifteen fields: the text fields first, then the coordinates, the four image names and the
     * two pickup and delivery flags.
     */
    private static String store(StoreInfo s) {
        return f(s.getName(), s.getName_arabic(), s.getOwner(), s.getEmail(), s.getTelephone(), s.getStatus(),
                s.getPreparing_time(), s.getLatitude(), s.getLongitude(), s.getImage(), s.getLogo(), s.getImage_path(),
                s.getLogo_path(), s.getPickup(), s.getDelivery());
    }

    private static String categoryInfo(Model_CategoryInfo c) {
        return f(c.getCategoryId(), c.getImage(), c.getThumpImage(), c.getParentId(), c.getSortOrder(), c.getStatus(),
                c.getName(), c.getDescription(), c.getMetaTitle(), c.getMetaDescription(), c.getMetaKeyword(),
                c.getPath(), c.getKeyword());
    }

    private static String optionDetail(Model_OptionDetail o) {
        return f(o.getOptionId(), o.getOptionValueId(), o.getOptionValue(), o.getImage(), o.getSortOrder(), o.getType(),
                o.getPostType());
    }

    private static String product(Model_ProductDetail p) {
        return f(p.getProductId(), p.getProductName(), p.getFeatureStatus(), p.getProductImage(), p.getProductStatus(),
                p.getSortOrder(), p.getProductDescription(), p.getDeliveryNote());
    }

    private static String productOption(Model_ProductDetailOption o) {
        return f(o.getProductOptionId(), o.getProductOptionValueId(), o.getProductOptionName(), o.getProductOptionImage(),
                o.getProductOptionQuatity(), o.getProductOptionPrice(), o.getProductOptionOfferPrice());
    }

    private static String panel(Model_ChatPanel p) {
        return f(p.getSender(), p.getReceiver(), p.getMessageId(), p.getMessage(), p.getSenderName(), p.getSentDate());
    }

    private static String chat(Model_ChatMessage m) {
        return f(m.getMessageId(), m.getSenderName(), m.getMessage(), m.getType(), m.getSentDate());
    }

    @Test
    public void countsReadAnIntOrANumericString() {
        // Each count parser reads its own key: "total" for orders and the generic count, and
        // "total_coupons" for coupons.
        assertEquals(12, getOrderTotalCount(j("{'total':12}")));
        assertEquals(4, getCouponTotalCount(j("{'total_coupons':4}")));
        assertEquals(30, getTotalCount(j("{'total':30}")));
        // getTotalCount also accepts a numeric string, so '7' gives 7.
        assertEquals(7, getTotalCount(j("{'total':'7'}")));
    }

    @Test
    public void orderParsersFillOrdersDashboardAndOrderInfo() {
        // The second order has only a numeric order_id, and the check below shows it reads back as
        // the text "8".
        ArrayList<Order_List> l = getOrderLIst(j("{'orders':[{'order_id':'7','customer':'Ann','telephone':'555',"
                + "'status':'Pending','date_delivery':'2024-01-02','total':'9.50','delivery_type':'pickup'},{'order_id':8}]}"));
        assertEquals(2, l.size());
        // The name comes from "customer" and the date from "date_delivery". The expected string
        // follows orderList's getter order.
        assertEquals("7|Ann|555|Pending|2024-01-02|9.50|pickup", orderList(l.get(0)));
        assertEquals("8", l.get(1).getOrder_id());

        // Values come from two levels: host name and image from inside store_info, and the totals
        // from the top level. total_orders and total_products are sent as numbers and read back as
        // "5" and "3".
        Home_page h = getHomePage(j("{'store_info':{'host_name':'Shop','image':'a.png'},'total_sales':'100',"
                + "'total_completed_sales':'80','total_orders':5,'total_products':3}"));
        assertEquals("Shop|a.png|100|80|5|3", f(h.getHost_name(), h.getImage(), h.getTotal_sales(),
                h.getTotal_complete_sales(), h.getTotal_orders(), h.getTotal_products()));

        // order_id is read at the top level, while the customer fields and the products, totals
        // and histories lists come from the nested info object. order_statuses is also read at the
        // top level.
        Order_Info i = getOrderInfo(j("{'order_id':'7','info':{'firstname':'Ann','lastname':'Lee','email':'a@b.c',"
                + "'telephone':'555','date_added':'d1','status':'Pending','delivery_type':'pickup','order_type':'now',"
                + "'products':[{'name':'Tea','quantity':'2','image':'t.png','total':'4.00'}],"
                + "'totals':[{'text':'4.00','title':'Total'}],'histories':[{'date_added':'d1','status':'Pending','comment':'ok'}]},"
                + "'order_statuses':[{'order_status_id':'1','name':'Pending'},{'order_status_id':'5','name':'Complete'}]}"));
        assertEquals("Ann|Lee|a@b.c|555|7|d1|Pending|pickup|now|null", orderInfo(i));
        Delivery_product_details p = i.getDelivery_product_details().get(0);
        assertEquals("1|Tea|2|t.png|4.00", f(i.getDelivery_product_details().size(), p.getName(), p.getQuantity(),
                p.getImage(), p.getTotal()));
        Order_total_list t = i.getOrder_total_lists().get(0);
        assertEquals("1|4.00|Total", f(i.getOrder_total_lists().size(), t.getText(), t.getTitle()));
        Order_status_histories hs = i.getOrder_status_histories().get(0);
        assertEquals("1|d1|Pending|ok", f(i.getOrder_status_histories().size(), hs.getDate_added(), hs.getStatus(),
                hs.getComment()));
        Order_Status s0 = i.getOrder_statuses().get(0), s1 = i.getOrder_statuses().get(1);
        // The list size comes first, then each status's id and name in reply order.
        assertEquals("2|1|Pending|5|Complete", f(i.getOrder_statuses().size(), s0.getOrder_ststus_id(), s0.getName(),
                s1.getOrder_ststus_id(), s1.getName()));
    }

    @Test
    public void statusListsPrependSelectOrRenameReceived() {
        // getOrderStatusList takes an Activity and returns null without one, as the fallback test
        // shows. A plain built Activity is enough here.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        String res = j("{'order_statuses':[{'name':'RECEIVED','order_status_id':'1'},{'name':'Complete','order_status_id':'5'}]}");
        // This variant puts a "Select" choice with value -1 before the reply's statuses and keeps
        // "RECEIVED" unchanged.
        assertEquals("Select|-1|RECEIVED|1|Complete|5", statuses(getOrderStatusList(res, a)));
        // The home variant adds no leading choice and shows "RECEIVED" as "New".
        assertEquals("New|1|Complete|5", statuses(getOrderStatusListHome(res)));
    }

    @Test
    public void storeCouponAndLanguageParsers() {
        // latitude is sent as a number and longitude as a string; both read back as text, "25.5"
        // and "55.25". image_thumb and logo_thumb feed getImage and getLogo, while image and logo
        // feed the path getters.
        Restaurant_Info r = getStoreInfo(j("{'non_available_date':'2024-12-25','store_info':{"
                + "'name':'Shop','name_arabic':'Matjar','owner':'Ann','email':'a@b.c','telephone':'555','status':'1',"
                + "'preparing_time':'20','latitude':25.5,'longitude':'55.25','image_thumb':'it.png','logo_thumb':'lt.png',"
                + "'image':'i.png','logo':'l.png','pickup':1,'delivery':2}}"));
        assertEquals("2024-12-25", r.getNon_available_date());
        assertEquals("Shop|Matjar|Ann|a@b.c|555|1|20|25.5|55.25|it.png|lt.png|i.png|l.png|1|2", store(r.getStoreInfo()));

        ArrayList<Coupon> c = getCouponList(j("{'coupons':[{'coupon_id':'3','name':'Ten off','code':'TEN','discount':'10.00','status':'1'}]}"));
        assertEquals(1, c.size());
        assertEquals("3|Ten off|TEN|10.00|1", f(c.get(0).getCoupon_id(), c.get(0).getName(), c.get(0).getCode(),
                c.get(0).getDiscount(), c.get(0).getStatus()));

        // The ids mix strings and numbers, so the numeric 2 reads back as "2". The defaults mix a
        // boolean and the string 'false', and both are read as booleans.
        ArrayList<Language> l = getLanguage(j("{'languages':[{'language_id':'1','name':'English','code':'en','default':true},"
                + "{'language_id':2,'name':'Arabic','code':'ar-AE','default':'false'}]}"));
        assertEquals(2, l.size());
        assertEquals("1|English|en|true", f(l.get(0).getLanguage_id(), l.get(0).getName(), l.get(0).getCode(), l.get(0).isDefault()));
        assertEquals("2|Arabic|ar-AE|false", f(l.get(1).getLanguage_id(), l.get(1).getName(), l.get(1).getCode(), l.get(1).isDefault()));
    }

    @Test
    public void reportParsers() {
        String fields = "7|Ann|Pending|2|9.50|d1|d2|d3|flat|cash|pickup|now|Shop";
        // The total holder comes first, then one order holder for each row. One order therefore
        // gives a list of size 2.
        ArrayList<Model_ReportOrderHolder> r = getReportOrderList(j("{'total':1,'total_order_amount':'9.50',"
                + "'total_order_products':2,'orders':[" + ORDER + "],'today_total':'1.00','today_sale':'1',"
                + "'weekly_total':'2.00','weekly_sale':'2','monthly_total':'3.00','monthly_sale':'3'}"));
        assertEquals(2, r.size());
        // total maps to the order count, total_order_amount to the price, total_order_products to
        // the products, then today, weekly and monthly each give a total and a sale count.
        assertEquals(f(Constant.REPORT_TYPE_TOTAL, "1|9.50|2|1.00|1|2.00|2|3.00|3"), total(r.get(0)));
        assertEquals(Constant.REPORT_TYPE_ORDER, r.get(1).getType());
        assertEquals(fields, order(r.get(1).getOrderDetail()));

        // The paging variant returns only order holders, with no total holder first.
        ArrayList<Model_ReportOrderHolder> p = getReportOrderListPaging(j("{'orders':[" + ORDER + "]}"));
        assertEquals(1, p.size());
        assertEquals(Constant.REPORT_TYPE_ORDER, p.get(0).getType());
        assertEquals(fields, order(p.get(0).getOrderDetail()));

        ArrayList<Model_ReportShipping> s = getReportShippingList(j("{'orders':[{'date_start':'d1','date_end':'d2',"
                + "'title':'Flat','orders':'3','total':'6.00'}]}"));
        assertEquals(1, s.size());
        assertEquals("d1|d2|Flat|3|6.00", f(s.get(0).getDateStart(), s.get(0).getDateEnd(), s.get(0).getTitle(),
                s.get(0).getOrders(), s.get(0).getTotal()));

        // The top-level commission_total is copied into every row, including the second row, which
        // has only an order_id.
        ArrayList<Model_ReportCommission> c = getReportCommissionList(j("{'commission_total':'5.00','orders':["
                + "{'order_id':'7','restaurant':'Shop','commission':'1.00','balance':'8.50','total':'9.50'},{'order_id':'8'}]}"));
        assertEquals(2, c.size());
        Model_ReportCommission c0 = c.get(0);
        assertEquals("5.00|7|Shop|1.00|8.50|9.50", f(c0.getTotalCommission(), c0.getOrder_id(), c0.getRestaurant(),
                c0.getCommission(), c0.getBalance(), c0.getTotal()));
        assertEquals("5.00|8", f(c.get(1).getTotalCommission(), c.get(1).getOrder_id()));

        ArrayList<Model_ReportCoupon> cp = getReportCouponList(j("{'coupons':[{'name':'Ten off','code':'TEN','orders':'2','total':'20.00'}]}"));
        assertEquals(1, cp.size());
        assertEquals("Ten off|TEN|2|20.00", f(cp.get(0).getCoupon_name(), cp.get(0).getCode(), cp.get(0).getOrders(),
                cp.get(0).getTotal()));

        ArrayList<Model_ReportProducts> pr = getReportProductsList(j("{'products':[{'name':'Tea','quantity':'4','total':'8.00'}]}"));
        assertEquals(1, pr.size());
        assertEquals("Tea|4|8.00", f(pr.get(0).getProduct_name(), pr.get(0).getQuantity(), pr.get(0).getTotal()));
    }

    @Test
    public void catalogueParsers() {
        // Numeric category_id and sort_order read back as 3 and 2.
        ArrayList<Model_Category> cl = getCategoryList(j("{'categories':[{'category_id':3,'name':'Drinks','sort_order':2}]}"));
        assertEquals(1, cl.size());
        assertEquals("3|Drinks|2", f(cl.get(0).getCategoryId(), cl.get(0).getCategoryName(), cl.get(0).getCategorySortOrder()));

        // Each category_info key feeds one getter in categoryInfo's order. image_thumb feeds
        // getThumpImage and path '1_3' is kept as text.
        assertEquals("3|c.png|ct.png|1|2|1|Drinks|Cold|mt|md|mk|1_3|drinks", categoryInfo(getCategoryInfo(j(
                "{'category_info':{'category_id':3,'image':'c.png','image_thumb':'ct.png','parent_id':1,'sort_order':2,"
                + "'status':1,'name':'Drinks','description':'Cold','meta_title':'mt','meta_description':'md',"
                + "'meta_keyword':'mk','path':'1_3','keyword':'drinks'}}"))));

        ArrayList<Model_Option> ol = getOptionList(j("{'options':[{'option_id':4,'name':'Size','sort_order':1,'option_value':2}]}"));
        assertEquals(1, ol.size());
        assertEquals("4|Size|1|2", f(ol.get(0).getOptionId(), ol.get(0).getOptionName(), ol.get(0).getSortOrder(),
                ol.get(0).getOptionValue()));

        // The option's name lands in getOptionValue, the option value id defaults to 0, image is
        // empty text rather than null, and the type is fixed as "OptionName".
        assertEquals("4|0|Size||1|OptionName|false",
                optionDetail(getOptionInfo(j("{'option_info':{'option_id':4,'sort_order':1,'name':'Size'}}"))));

        ArrayList<Model_OptionDetail> ov = getOptionValueList(j("{'option_values':[{'name':'Large','image':'l.png',"
                + "'option_value_id':9,'sort_order':2}]}"));
        assertEquals(1, ov.size());
        // Value rows have option id 0 and type "OptionValue", and their name also lands in
        // getOptionValue.
        assertEquals("0|9|Large|l.png|2|OptionValue|false", optionDetail(ov.get(0)));

        // Each product's nested option_values become the entries of its getOptionList.
        ArrayList<Model_ProductDetail> pl = getProductList(j("{'products':[{'product_id':11,'name':'Tea','featured_status':1,"
                + "'image':'t.png','status':'1','option_values':[{'option_value_id':9,'product_option_value_id':21,"
                + "'name':'Large','image':'l.png','quantity':5,'price':2.5,'offer_price':2}]}]}"));
        assertEquals(1, pl.size());
        assertEquals("11|Tea|1|t.png|1", f(pl.get(0).getProductId(), pl.get(0).getProductName(),
                pl.get(0).getFeatureStatus(), pl.get(0).getProductImage(), pl.get(0).getProductStatus()));
        assertEquals(1, pl.get(0).getOptionList().size());
        // quantity 5 reads back as "5", while price 2.5 and offer_price 2 are read as doubles, so
        // the 2 prints as "2.0".
        assertEquals("9|21|Large|l.png|5|2.5|2.0", productOption(pl.get(0).getOptionList().get(0)));

        Model_ProductDetail d = getProductDetails(j("{'product_info':{'product_id':11,'name':'Tea','featured_status':1,"
                + "'image':'t.png','status':'1','sort_order':3,'description':'Hot','delivery_note':'Fragile'}}"));
        // A product_info with no option_values leaves getOptionList null. It is appended as "null"
        // after the eight product fields.
        assertEquals("11|Tea|1|t.png|1|3|Hot|Fragile|null", f(product(d), d.getOptionList()));
    }

    @Test
    public void chatParsers() {
        // receiver and message_id are numbers and sender is a string; all read back as sent.
        ArrayList<Model_ChatPanel> p = getPanelList(j("{'panel':[{'sender':'c1','receiver':2,'message_id':5,'message':'Hi',"
                + "'sender_name':'Ann','sent_date':'d1'}]}"));
        assertEquals(1, p.size());
        assertEquals("c1|2|5|Hi|Ann|d1", panel(p.get(0)));

        ArrayList<Model_ChatMessage> m = getVendorMessageList(j("{'chats':[{'message_id':5,'sender_name':'Ann','message':'Hi',"
                + "'type':1,'sent_date':'d1'},{'message_id':6,'type':0}]}"));
        assertEquals(2, m.size());
        assertEquals("5|Ann|Hi|1|d1", chat(m.get(0)));
        // The second message has only an id and a type of 0, and that 0 is kept as the type.
        assertEquals("6|0", f(m.get(1).getMessageId(), m.get(1).getType()));
    }

    @Test
    public void missingNullAndMalformedRepliesFallBackAsDocumented() {
        // Counts: a missing, JSON-null or unreadable total is 0.
        assertEquals("0|0|0|0", f(getOrderTotalCount("{}"), getCouponTotalCount(BAD), getTotalCount(j("{'total':null}")),
                getTotalCount(BAD)));

        // Orders: no "orders" gives an empty list, a malformed body null; missing or null keys give null text.
        assertEquals(0, getOrderLIst("{}").size());
        assertNull(getOrderLIst(BAD));
        assertEquals("null|null|null|null|null|null|null", orderList(getOrderLIst(j("{'orders':[{'order_id':null}]}")).get(0)));
        // The dashboard and order info keys marked required make the result null.
        assertNull(getHomePage(j("{'store_info':{'host_name':'Shop'},'total_sales':'1'}")));
        assertNull(getOrderInfo(j("{'order_id':'7','order_statuses':[]}")));
        // With info present but each nested object empty, each list still gets one entry, and
        // every field of that entry is null.
        Order_Info i = getOrderInfo(j("{'info':{'products':[{}],'totals':[{}],'histories':[{}]},'order_statuses':[{}]}"));
        assertEquals("null|null|null|null|null|null|null|null|null|null", orderInfo(i));
        Delivery_product_details dp = i.getDelivery_product_details().get(0);
        Order_status_histories hs = i.getOrder_status_histories().get(0);
        assertEquals("null|null|null|null|null|null|null|null|null|null|null", f(dp.getName(), dp.getQuantity(),
                dp.getImage(), dp.getTotal(), i.getOrder_total_lists().get(0).getText(), i.getOrder_total_lists().get(0).getTitle(),
                hs.getDate_added(), hs.getStatus(), hs.getComment(), i.getOrder_statuses().get(0).getOrder_ststus_id(),
                i.getOrder_statuses().get(0).getName()));

        // Store: non_available_date is required; missing latitude/longitude stay null, pickup/delivery become 0.
        assertNull(getStoreInfo(j("{'store_info':{}}")));
        // An empty non_available_date is enough to meet the requirement.
        assertEquals("null|null|null|null|null|null|null|null|null|null|null|null|null|0|0",
                store(getStoreInfo(j("{'non_available_date':'','store_info':{}}")).getStoreInfo()));
        // Coupons: the "coupons" key is required.
        assertNull(getCouponList("{}"));
        // Languages: missing id is "0", missing default false; a numeric default makes the list null.
        Language lg = getLanguage(j("{'languages':[{}]}")).get(0);
        assertEquals("0|null|null|false", f(lg.getLanguage_id(), lg.getName(), lg.getCode(), lg.isDefault()));
        assertNull(getLanguage(j("{'languages':[{'language_id':'1','default':1}]}")));

        // Order report: the total holder alone, with 0 counts, null amount and the "0.00"/"0" period fallbacks.
        ArrayList<Model_ReportOrderHolder> r = getReportOrderList("{}");
        assertEquals(1, r.size());
        assertEquals(f(Constant.REPORT_TYPE_TOTAL, "0|null|0|0.00|0|0.00|0|0.00|0"), total(r.get(0)));
        // A malformed body gives null, not the lone total holder that a missing "orders" gives.
        assertNull(getReportOrderList(BAD));
        assertEquals("null|null|null|null|null|null|null|null|null|null|null|null|null",
                order(getReportOrderListPaging(j("{'orders':[{}]}")).get(0).getOrderDetail()));
        // Commission total defaults to "0"; report rows with missing keys still parse, with null text.
        Model_ReportCommission c = getReportCommissionList(j("{'orders':[{}]}")).get(0);
        assertEquals("0|null|null|null|null|null", f(c.getTotalCommission(), c.getOrder_id(), c.getRestaurant(),
                c.getCommission(), c.getBalance(), c.getTotal()));
        Model_ReportShipping s = getReportShippingList(j("{'orders':[{}]}")).get(0);
        assertEquals("null|null|null|null|null", f(s.getDateStart(), s.getDateEnd(), s.getTitle(), s.getOrders(), s.getTotal()));
        Model_ReportCoupon cp = getReportCouponList(j("{'coupons':[{}]}")).get(0);
        assertEquals("null|null|null|null", f(cp.getCoupon_name(), cp.getCode(), cp.getOrders(), cp.getTotal()));
        Model_ReportProducts pr = getReportProductsList(j("{'products':[{}]}")).get(0);
        assertEquals("null|null|null", f(pr.getProduct_name(), pr.getQuantity(), pr.getTotal()));
        // Status choices need an Activity.
        assertNull(getOrderStatusList("{}", null));

        // Catalogue: missing numbers are 0 and text null; a missing info object is null.
        Model_Category cat = getCategoryList(j("{'categories':[{}]}")).get(0);
        assertEquals("0|null|0", f(cat.getCategoryId(), cat.getCategoryName(), cat.getCategorySortOrder()));
        assertNull(getCategoryInfo("{}"));
        assertEquals("0|null|null|0|0|0|null|null|null|null|null|null|null", categoryInfo(getCategoryInfo(j("{'category_info':{}}"))));
        Model_Option o = getOptionList(j("{'options':[{}]}")).get(0);
        assertEquals("0|null|0|0", f(o.getOptionId(), o.getOptionName(), o.getSortOrder(), o.getOptionValue()));
        assertNull(getOptionInfo("{}"));
        // Even with no keys, option info's image is empty text, while an option value row built
        // from an empty object leaves its image null.
        assertEquals("0|0|null||0|OptionName|false", optionDetail(getOptionInfo(j("{'option_info':{}}"))));
        assertEquals("0|0|null|null|0|OptionValue|false", optionDetail(getOptionValueList(j("{'option_values':[{}]}")).get(0)));
        // A product with no name, image or status still parses; no option_values leaves the option list null.
        Model_ProductDetail p = getProductList(j("{'products':[{'option_values':[{}]}]}")).get(0);
        assertEquals("0|null|0|null|null", f(p.getProductId(), p.getProductName(), p.getFeatureStatus(),
                p.getProductImage(), p.getProductStatus()));
        // Missing numeric option fields default to 0, and the two prices to 0.0.
        assertEquals("0|0|null|null|0|0.0|0.0", productOption(p.getOptionList().get(0)));
        // An empty option_values array also leaves the list null, not an empty list.
        assertNull(getProductList(j("{'products':[{'option_values':[]}]}")).get(0).getOptionList());
        assertEquals("0|null|0|null|null|0|null|null", product(getProductDetails(j("{'product_info':{}}"))));
        // With no product_info key, getProductDetails still returns an object with id 0 and an
        // empty name; only the malformed body below gives null.
        assertEquals("0|", f(getProductDetails("{}").getProductId(), getProductDetails("{}").getProductName()));
        assertNull(getProductDetails(BAD));

        // Chat: an empty or missing list, no body or a malformed one give null; missing keys give null/0.
        assertNull(getPanelList(j("{'panel':[]}")));
        assertNull(getPanelList(null));
        assertNull(getPanelList(BAD));
        assertEquals("null|0|0|null|null|null", panel(getPanelList(j("{'panel':[{}]}")).get(0)));
        assertNull(getVendorMessageList(j("{'chats':[]}")));
        assertNull(getVendorMessageList("{}"));
        // A missing type defaults to 0, the same value the chatParsers test sends explicitly.
        assertEquals("0|null|null|0|null", chat(getVendorMessageList(j("{'chats':[{}]}")).get(0)));
    }
}
