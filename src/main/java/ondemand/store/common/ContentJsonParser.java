/*
 * Turns JSON reply text from the server into the store app's model objects, with one static method
 * per kind of reply: orders, home page totals, store details, coupons, languages, reports, order
 * statuses, categories, options, products and chat. Each call parses its own string into a fresh
 * org.json tree, reads the expected keys and fills new model instances, so calls share no state
 * and can run in any order. Nearly every method catches parse failures and returns null, or 0 for
 * the count readers, instead of throwing. Some list readers give an empty list when their array
 * key is absent, while the chat readers and a few single-object readers give null for that case
 * too, so callers must check each method's empty case.
 */
package ondemand.store.common;

import android.app.Activity;

import java.util.ArrayList;

import ondemand.store.R;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Static parsers that turn server JSON replies into model objects. Most fields are checked with
 * isNull before they are read. org.json's getString returns the text "null" for a JSON null, not
 * Java null. isNull is also true for a missing key, so a missing field and a null field get the
 * same fallback: mostly Java null for text, and 0 or 0.0 for numbers.
 */
public class ContentJsonParser {


	/**
	 * Builds one Order_List per element of the top-level "orders" array, keeping the array order.
	 * A missing, JSON-null or empty "orders" gives an empty list. Null comes back only when
	 * parsing throws: for example when res is not a JSON object, when "orders" holds something
	 * other than an array, or when an element is not an object.
	 */
	public static ArrayList<Order_List> getOrderLIst(String res){
		try{
			ArrayList<Order_List> orderLists = new ArrayList<Order_List>();
			JSONObject parent = new JSONObject(res);
			// Because isNull is true for both a missing key and a JSON null, the two cases skip
			// the loop the same way and leave the list empty.
			if (!parent.isNull("orders"))
			{
				JSONArray jsonArray = parent.getJSONArray("orders");
				if(jsonArray!=null && jsonArray.length()>0)
				{
					for(int i=0;i<jsonArray.length();i++)
					{
						JSONObject topics = jsonArray.getJSONObject(i);
						Order_List list = new Order_List();
						if (!topics.isNull("order_id"))
						{
							// getString also accepts numbers and turns them into text, so an
							// order_id sent as 42 is stored as "42", and a total of 12.5 becomes
							// "12.5".
							list.setOrder_id(topics.getString("order_id"));
						}
						else
							list.setOrder_id(null);

						if (!topics.isNull("customer"))
						{
							// The server key "customer" feeds the name field, and "date_delivery"
							// below feeds the plain date field, so the model's field names differ
							// from the reply's keys.
							list.setName(topics.getString("customer"));
						}
						else
							list.setName(null);

						if (!topics.isNull("telephone"))
						{
							list.setTelephone(topics.getString("telephone"));
						}
						else
							list.setTelephone(null);

						if (!topics.isNull("status"))
						{
							list.setStatus(topics.getString("status"));
						}
						else
							list.setStatus(null);

						if (!topics.isNull("date_delivery"))
						{
							list.setDate(topics.getString("date_delivery"));
						}
						else
							list.setDate(null);

						if (!topics.isNull("total"))
						{
							list.setTotal(topics.getString("total"));
						}
						else
							list.setTotal(null);

						if(!topics.isNull("delivery_type"))
						{
							list.setDelivery_type(topics.getString("delivery_type"));
						}
						else
							list.setDelivery_type(null);

						// Elements are added even when every field fell back to null, so the list
						// length always equals the array length.
						orderLists.add(list);
					}
				}
			}
			return orderLists;

		}catch(JSONException je)
		{
			je.printStackTrace();
			// A failed parse gives null rather than an empty list, so callers can tell a bad reply
			// from an empty one.
			return null;
		}
	}

	/**
	 * Reads the top-level "total" as an int. getInt also accepts numeric text and truncates
	 * fractions, so "15" gives 15 and 15.7 gives 15. Both a missing key and any failure give 0, so
	 * a 0 result cannot distinguish "no orders" from "unreadable reply". Unlike getTotalCount,
	 * which reads the same key, it prints nothing on failure.
	 */
	public static int getOrderTotalCount(String res)
	{
		try{
			JSONObject parent = new JSONObject(res);
			if (!parent.isNull("total"))
			{
				// Text that is not a number, such as "abc", makes getInt throw, and the catch
				// below turns that into 0.
				return parent.getInt("total");
			}
			return 0;
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	/**
	 * Reads the dashboard figures without any isNull checks, so the reply must contain
	 * "store_info" with "host_name" and "image", plus all four total keys. A single missing key
	 * throws and makes the whole method return null instead of a partly filled page.
	 */
	public static Home_page getHomePage(String res)
	{
		try
		{
			JSONObject parent = new JSONObject(res);
			Home_page page = new Home_page();
			JSONObject store_info_object = parent.getJSONObject("store_info");
			// The host name and image come from the nested "store_info" object, while the four
			// totals below are read from the top level of the reply.
			page.setHost_name(store_info_object.getString("host_name"));
			page.setImage(store_info_object.getString("image"));
			// The totals are kept as text exactly as getString renders them, so numbers are not
			// rounded or reformatted here.
			page.setTotal_sales(parent.getString("total_sales"));
			page.setTotal_complete_sales(parent.getString("total_completed_sales"));
			page.setTotal_orders(parent.getString("total_orders"));
			page.setTotal_products(parent.getString("total_products"));
			return page;

		}catch (JSONException jsonException)
		{
			jsonException.printStackTrace();
			return null;
		}
	}

	/**
	 * Combines the nested "info" object with two top-level keys, "order_id" and "order_statuses",
	 * into one Order_Info. The scalar fields are optional and fall back to null. The four arrays
	 * are required, however: "products", "totals" and "histories" inside "info", and
	 * "order_statuses" at the top. If any of them is missing, the method throws and returns null,
	 * and the partly filled object is dropped.
	 */
	public static Order_Info getOrderInfo(String res)
	{
		// The object is created before parsing, but it is returned only when every step below
		// succeeds. The catch returns null rather than this instance.
		Order_Info info = new Order_Info();
		try{
			JSONObject parent = new JSONObject(res);
			JSONObject info_object = parent.getJSONObject("info");
			if (!info_object.isNull("firstname"))
			{
				info.setFirstname(info_object.getString("firstname"));
			}
			else
				info.setFirstname(null);

			if (!info_object.isNull("lastname"))
			{
				info.setLastname(info_object.getString("lastname"));
			}
			else
				info.setLastname(null);

			if(!info_object.isNull("email"))
				info.setEmail(info_object.getString("email"));
			else
				info.setEmail(null);

			if (!info_object.isNull("telephone"))
			{
				info.setPhone(info_object.getString("telephone"));
			}
			else
				info.setPhone(null);
			
			// The order id is the one scalar taken from the top-level object rather than from
			// "info".
			if (!parent.isNull("order_id"))
			{
				info.setOrder_id(parent.getString("order_id"));
			}
			else
				info.setOrder_id(null);
			
			if(!info_object.isNull("date_added"))
			{
				info.setDate_added(info_object.getString("date_added"));
			}
			else
				info.setDate_added(null);
			
			if (!info_object.isNull("status"))
			{
				info.setStatus(info_object.getString("status"));
			}
			else
				info.setStatus(null);

			if(!info_object.isNull("delivery_type"))
			{
				info.setDelivery_type(info_object.getString("delivery_type"));
			}
			else
				info.setDelivery_type(null);

			if (!info_object.isNull("order_type"))
			{
				info.setOrder_type(info_object.getString("order_type"));
			}
			else
				info.setOrder_type(null);

			// Always set to null here: this parser never fills the store details of an order.
			info.setStore_info(null);
			
			// Each product line keeps its name, quantity, image and total as text in server order.
			// An empty "products" array gives an empty list, not null.
			JSONArray delivery_product_array = info_object.getJSONArray("products");
			ArrayList<Delivery_product_details> delivery_product_detailses = new ArrayList<Delivery_product_details>();
			for (int i=0;i<delivery_product_array.length();i++)
			{
				JSONObject json = delivery_product_array.getJSONObject(i);
				Delivery_product_details details = new Delivery_product_details();
				if(!json.isNull("name"))
					details.setName(json.getString("name"));
				else
					details.setName(null);

				if(!json.isNull("quantity"))
					details.setQuantity(json.getString("quantity"));
				else
					details.setQuantity(null);

				if(!json.isNull("image"))
					details.setImage(json.getString("image"));
				else
					details.setImage(null);

				if (!json.isNull("total"))
					details.setTotal(json.getString("total"));
				else
					details.setTotal(null);
				
				delivery_product_detailses.add(details);
			}
			info.setDelivery_product_details(delivery_product_detailses);

			// Total lines are stored as title/text pairs in the order the server sends them. No
			// sums are computed here.
			JSONArray delivey_total_array = info_object.getJSONArray("totals");
			ArrayList<Order_total_list> order_total_lists = new ArrayList<Order_total_list>();
			for (int i=0;i<delivey_total_array.length();i++)
			{
				Order_total_list total_list = new Order_total_list();
				JSONObject object = delivey_total_array.getJSONObject(i);
				if(!object.isNull("text"))
					total_list.setText(object.getString("text"));
				else
					total_list.setText(null);

				if(!object.isNull("title"))
					total_list.setTitle(object.getString("title"));
				else
					total_list.setTitle(null);

				order_total_lists.add(total_list);
			}
			info.setOrder_total_lists(order_total_lists);
			
			// The status history entries are copied in array order, each with its date, status and
			// comment text.
			JSONArray order_status_history_array = info_object.getJSONArray("histories");
			ArrayList<Order_status_histories> order_status_histories = new ArrayList<Order_status_histories>();
			for (int i=0;i<order_status_history_array.length();i++)
			{
				JSONObject object = order_status_history_array.getJSONObject(i);
				Order_status_histories histories = new Order_status_histories();
				if(!object.isNull("date_added"))
					histories.setDate_added(object.getString("date_added"));
				else
					histories.setDate_added(null);

				if(!object.isNull("status"))
					histories.setStatus(object.getString("status"));
				else
					histories.setStatus(null);
				
				if(!object.isNull("comment"))
					histories.setComment(object.getString("comment"));
				else
					histories.setComment(null);
				
				order_status_histories.add(histories);
			}
			info.setOrder_status_histories(order_status_histories);

			// The list of possible statuses comes from the top level of the reply, not from
			// "info". It sits alongside the order's own current status read above.
			JSONArray order_status_array = parent.getJSONArray("order_statuses");
			ArrayList<Order_Status> statuses = new ArrayList<Order_Status>();
			for(int i=0;i<order_status_array.length();i++)
			{
				Order_Status status = new Order_Status();
				JSONObject object = order_status_array.getJSONObject(i);
				if(!object.isNull("order_status_id"))
					status.setOrder_ststus_id(object.getString("order_status_id"));
				else
					status.setOrder_ststus_id(null);

				if(!object.isNull("name"))
					status.setName(object.getString("name"));
				else
					status.setName(null);

				statuses.add(status);
			}
			info.setOrder_statuses(statuses);
			// Returns only after all four arrays were read, so a non-null result always carries
			// non-null product, total, history and status lists.
			return info;		
		}catch (JSONException jsonException)
		{
			jsonException.printStackTrace();
			// Any JSONException from the required keys ends here. That includes a wrong type, such
			// as "products" arriving as an object instead of an array.
			return null;
		}
	}

	/**
	 * Builds a Restaurant_Info from the top-level "non_available_date" and the nested "store_info"
	 * object. Both are required, with no isNull check. Inside "store_info", the text fields fall
	 * back to null, latitude and longitude fall back to null, and pickup and delivery fall back to
	 * 0. It catches every Exception, not just JSONException.
	 */
	public static Restaurant_Info getStoreInfo(String res)
	{
		Restaurant_Info info = new Restaurant_Info();
		try {
			JSONObject parent = new JSONObject(res);
			// A JSON null here is stored as the text "null", because this key skips the isNull
			// check that the other fields use.
			info.setNon_available_date(parent.getString("non_available_date"));
			JSONObject store_info = parent.getJSONObject("store_info");
			StoreInfo storeInfo = new StoreInfo();

			if(!store_info.isNull("name"))
			{
				storeInfo.setName(store_info.getString("name"));
			}
			else
				storeInfo.setName(null);

			if(!store_info.isNull("name_arabic"))
			{
				storeInfo.setName_arabic(store_info.getString("name_arabic"));
			}
			else
				storeInfo.setName_arabic(null);

			if(!store_info.isNull("owner"))
			{
				storeInfo.setOwner(store_info.getString("owner"));
			}
			else
				storeInfo.setOwner(null);

			if (!store_info.isNull("email"))
			{
				storeInfo.setEmail(store_info.getString("email"));
			}
			else
				storeInfo.setEmail(null);

			if (!store_info.isNull("telephone"))
			{
				storeInfo.setTelephone(store_info.getString("telephone"));
			}
			else
				storeInfo.setTelephone(null);

			if (!store_info.isNull("status"))
			{
				storeInfo.setStatus(store_info.getString("status"));
			}
			else
				storeInfo.setStatus(null);

			if (!store_info.isNull("preparing_time"))
			{
				storeInfo.setPreparing_time(store_info.getString("preparing_time"));
			}
			else
				storeInfo.setPreparing_time(null);

			// getDouble accepts a number or numeric text, so "24.7" gives 24.7. Non-numeric text
			// throws, and the whole store info is then lost, because the catch returns null.
			if(!store_info.isNull("latitude"))
			{
				storeInfo.setLatitude(store_info.getDouble("latitude"));
			}
			else
				storeInfo.setLatitude(null);

			// The null fallback here means the setter takes a boxed Double, so callers must check
			// for null before unboxing.
			if(!store_info.isNull("longitude"))
			{
				storeInfo.setLongitude(store_info.getDouble("longitude"));
			}
			else
				storeInfo.setLongitude(null);

			// The keys map crosswise: "image_thumb" goes to the image field and "image" goes to
			// the image path. Likewise "logo_thumb" fills the logo and "logo" fills the logo path.
			if (!store_info.isNull("image_thumb"))
			{
				storeInfo.setImage(store_info.getString("image_thumb"));
			}
			else
				storeInfo.setImage(null);

			if (!store_info.isNull("logo_thumb"))
			{
				storeInfo.setLogo(store_info.getString("logo_thumb"));
			}
			else
				storeInfo.setLogo(null);

			if (!store_info.isNull("image"))
			{
				storeInfo.setImage_path(store_info.getString("image"));
			}
			else
				storeInfo.setImage_path(null);

			if (!store_info.isNull("logo"))
			{
				storeInfo.setLogo_path(store_info.getString("logo"));
			}
			else
				storeInfo.setLogo_path(null);

			// The pickup and delivery flags go through getInt. Numeric text such as "1" works, but
			// a JSON boolean throws and makes the method return null.
			if(!store_info.isNull("pickup"))
				storeInfo.setPickup(store_info.getInt("pickup"));
			else
				storeInfo.setPickup(0);

			if (!store_info.isNull("delivery"))
				storeInfo.setDelivery(store_info.getInt("delivery"));
			else
				storeInfo.setDelivery(0);
			
			info.setStoreInfo(storeInfo);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// The info object built before the try is discarded on failure. Callers only ever get
			// a fully built result or null.
			return null;
		}
		return info;
	}

	/**
	 * Builds one Coupon per element of "coupons", with all five fields kept as text. Unlike
	 * getOrderLIst, the array key is required. A missing "coupons" key, or one set to JSON null,
	 * throws and returns null instead of an empty list.
	 */
	public static ArrayList<Coupon> getCouponList(String res)
	{
		try {
			ArrayList<Coupon> coupons = new ArrayList<Coupon>();
			JSONObject parent = new JSONObject(res);
			JSONArray coupon_array = parent.getJSONArray("coupons");
			for (int i=0;i<coupon_array.length();i++)
			{
				JSONObject object = coupon_array.getJSONObject(i);
				Coupon coupon = new Coupon();
				if(!object.isNull("coupon_id"))
					coupon.setCoupon_id(object.getString("coupon_id"));
				else
					coupon.setCoupon_id(null);
				if(!object.isNull("name"))
					coupon.setName(object.getString("name"));
				else
					coupon.setName(null);
				if (!object.isNull("code"))
					coupon.setCode(object.getString("code"));
				else
					coupon.setCode(null);
				if (!object.isNull("discount"))
					coupon.setDiscount(object.getString("discount"));
				else
					coupon.setDiscount(null);
				if (!object.isNull("status"))
					coupon.setStatus(object.getString("status"));
				else
					coupon.setStatus(null);
				coupons.add(coupon);
			}
			// An empty "coupons" array still gives an empty, non-null list.
			return coupons;

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Reads "total_coupons" as an int using the same rules as getOrderTotalCount. Numeric text is
	 * accepted, fractions are truncated, and a missing key or any failure gives 0.
	 */
	public static int getCouponTotalCount(String res)
	{
		try {
			JSONObject parent = new JSONObject(res);
			if (!parent.isNull("total_coupons"))
			{
				return parent.getInt("total_coupons");
			}
			return 0;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * Builds the list of languages from "languages". The list is created before the try, so a
	 * missing or empty array returns it empty, while any failure replaces it with null. A missing
	 * language id becomes the text "0" rather than null.
	 */
	public static ArrayList<Language> getLanguage(String res)
	{
		ArrayList<Language> languages = new ArrayList<Language>();
		try
		{
			JSONObject parent = new JSONObject(res);
			if (!parent.isNull("languages"))
			{
				JSONArray jsonArray = parent.getJSONArray("languages");
				if(jsonArray!=null && jsonArray.length()>0)
				{
					for (int i=0;i<jsonArray.length();i++)
					{
						JSONObject object = jsonArray.getJSONObject(i);
						Language language = new Language();
						// The "0" fallback keeps language_id non-null, unlike most text fields in
						// this class.
						if (!object.isNull("language_id"))
							language.setLanguage_id(object.getString("language_id"));
						else
							language.setLanguage_id("0");

						if(!object.isNull("name"))
							language.setName(object.getString("name"));
						else
							language.setName(null);

						if(!object.isNull("code"))
							language.setCode(object.getString("code"));
						else
							language.setCode(null);

						// getBoolean accepts true or false and the texts "true" or "false" in any
						// letter case. A number such as 1 throws, and the whole result then
						// becomes null.
						if(!object.isNull("default"))
							language.setDefault(object.getBoolean("default"));
						else
							language.setDefault(false);
						languages.add(language);
					}
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// Setting the local to null, instead of returning, sends both the failure path and the
			// success path through the single return below.
			languages = null;
		}
		return languages;
	}

	/**
	 * Returns the totals entry first, followed by one entry per order. Index 0 is always a
	 * REPORT_TYPE_TOTAL holder, and every later index is a REPORT_TYPE_ORDER holder. For example,
	 * three orders give four entries. On success the list is never empty, even when "orders" is
	 * missing.
	 */
	public static ArrayList<Model_ReportOrderHolder> getReportOrderList(String res)
	{
		try
		{
			ArrayList<Model_ReportOrderHolder> orders = new ArrayList<Model_ReportOrderHolder>();
			JSONObject parent = new JSONObject(res);
			//Total Object
			Model_ReportOrderHolder totalHolder = new Model_ReportOrderHolder();
			// The type constant is what separates the summary entry from the order entries, since
			// both share the Model_ReportOrderHolder class.
			totalHolder.setType(Constant.REPORT_TYPE_TOTAL);
			if(!parent.isNull("total"))
			{
				// The order count and product count fall back to 0, while the amount falls back to
				// null. Code reading the totals entry must handle both kinds of fallback.
				totalHolder.setTotal_order(parent.getInt("total"));
			}
			else
				totalHolder.setTotal_order(0);
			if (!parent.isNull("total_order_amount"))
				totalHolder.setTotal_price(parent.getString("total_order_amount"));
			else
				totalHolder.setTotal_price(null);
			if(!parent.isNull("total_order_products"))
				totalHolder.setTotal_products(parent.getInt("total_order_products"));
			else
				totalHolder.setTotal_products(0);
			// The totals entry is added before it is complete. Because the list holds a reference
			// to it, the today, weekly and monthly values set after the loop still appear at index
			// 0.
			orders.add(totalHolder);
			if(!parent.isNull("orders"))
			{
				JSONArray orders_array = parent.getJSONArray("orders");
				
				for (int i=0;i<orders_array.length();i++)
				{
					JSONObject object = orders_array.getJSONObject(i);
					//Order List
					Model_ReportOrderHolder orderHolder = new Model_ReportOrderHolder();
					// Each order gets its own holder wrapping a Model_ReportSingleOrder. The
					// per-order fields below match getReportOrderListPaging one for one.
					orderHolder.setType(Constant.REPORT_TYPE_ORDER);
					//Order Detail
					Model_ReportSingleOrder order = new Model_ReportSingleOrder();
					if(!object.isNull("order_id"))
						order.setOrder_id(object.getString("order_id"));
					else
						order.setOrder_id(null);
					
					if (!object.isNull("customer"))
						order.setCustomerName(object.getString("customer"));
					else
						order.setCustomerName(null);
					
					if (!object.isNull("status"))
						order.setStatus(object.getString("status"));
					else
						order.setStatus(null);
					
					if (!object.isNull("products"))
						order.setProducts(object.getString("products"));
					else
						order.setProducts(null);
					
					if(!object.isNull("total"))
						order.setTotal(object.getString("total"));
					else
						order.setTotal(null);
					
					if (!object.isNull("date_added"))
						order.setDate_added(object.getString("date_added"));
					else
						order.setDate_added(null);
					
					if (!object.isNull("date_modified"))
						order.setDate_modified(object.getString("date_modified"));
					else
						order.setDate_modified(null);
					
					if (!object.isNull("date_delivery"))
						order.setDate_delivery(object.getString("date_delivery"));
					else
						order.setDate_delivery(null);
					
					if (!object.isNull("shipping_code"))
						order.setShipping_code(object.getString("shipping_code"));
					else
						order.setShipping_code(null);
					
					if (!object.isNull("payment_method"))
						order.setPayment_method(object.getString("payment_method"));
					else
						order.setPayment_method(null);

					if(!object.isNull("delivery_type"))
						order.setDelivery_type(object.getString("delivery_type"));
					else
						order.setDelivery_type(null);

					if (!object.isNull("order_type"))
						order.setOrder_type(object.getString("order_type"));
					else
						order.setOrder_type(null);

					if(!object.isNull("restaurant"))
						order.setRestaurant(object.getString("restaurant"));
					else
						order.setRestaurant(null);

					orderHolder.setOrderDetail(order);
					orders.add(orderHolder);
				}
			}
			//Again putting on total object after orders
			if(!parent.isNull("today_total"))
				totalHolder.setTodayTotal(parent.getString("today_total"));
			else
				totalHolder.setTodayTotal("0.00");
			
			// Unlike the per-order fields, the period figures never fall back to null. Keys ending
			// in _total fall back to "0.00" and keys ending in _sale fall back to "0".
			if(!parent.isNull("today_sale"))
				totalHolder.setTodayOrders(parent.getString("today_sale"));
			else
				totalHolder.setTodayOrders("0");
			
			if(!parent.isNull("weekly_total"))
				totalHolder.setWeekTotal(parent.getString("weekly_total"));
			else
				totalHolder.setWeekTotal("0.00");
			
			if(!parent.isNull("weekly_sale"))
				totalHolder.setWeekOrders(parent.getString("weekly_sale"));
			else
				totalHolder.setWeekOrders("0");
			
			if(!parent.isNull("monthly_total"))
				totalHolder.setMonthTotal(parent.getString("monthly_total"));
			else
				totalHolder.setMonthTotal("0.00");
			
			if(!parent.isNull("monthly_sale"))
				totalHolder.setMonthOrders(parent.getString("monthly_sale"));
			else
				totalHolder.setMonthOrders("0");
			
			// A failure at any point, including in the period figures after the loop, returns
			// null, and the totals entry built so far is lost.
			return orders;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Parses "orders" the same way as getReportOrderList but adds no totals entry, so every
	 * element is a REPORT_TYPE_ORDER holder and index 0 is the first order. A missing "orders" key
	 * gives an empty list. Any change to the per-order field mapping must be made in both methods
	 * to keep them consistent.
	 */
	public static ArrayList<Model_ReportOrderHolder> getReportOrderListPaging(String res)
	{
		try
		{
			ArrayList<Model_ReportOrderHolder> orders = new ArrayList<Model_ReportOrderHolder>();
			JSONObject parent = new JSONObject(res);

			if(!parent.isNull("orders"))
			{
				JSONArray orders_array = parent.getJSONArray("orders");

				for (int i=0;i<orders_array.length();i++)
				{
					JSONObject object = orders_array.getJSONObject(i);
					//Order List
					Model_ReportOrderHolder orderHolder = new Model_ReportOrderHolder();
					// Each holder still wraps its detail object, just as in the non-paging
					// version, so both lists can be handled by the same per-order code.
					orderHolder.setType(Constant.REPORT_TYPE_ORDER);
					//Order Detail
					Model_ReportSingleOrder order = new Model_ReportSingleOrder();
					if(!object.isNull("order_id"))
						order.setOrder_id(object.getString("order_id"));
					else
						order.setOrder_id(null);

					if (!object.isNull("customer"))
						order.setCustomerName(object.getString("customer"));
					else
						order.setCustomerName(null);

					if (!object.isNull("status"))
						order.setStatus(object.getString("status"));
					else
						order.setStatus(null);

					if (!object.isNull("products"))
						order.setProducts(object.getString("products"));
					else
						order.setProducts(null);

					if(!object.isNull("total"))
						order.setTotal(object.getString("total"));
					else
						order.setTotal(null);

					if (!object.isNull("date_added"))
						order.setDate_added(object.getString("date_added"));
					else
						order.setDate_added(null);

					if (!object.isNull("date_modified"))
						order.setDate_modified(object.getString("date_modified"));
					else
						order.setDate_modified(null);

					if (!object.isNull("date_delivery"))
						order.setDate_delivery(object.getString("date_delivery"));
					else
						order.setDate_delivery(null);

					if (!object.isNull("shipping_code"))
						order.setShipping_code(object.getString("shipping_code"));
					else
						order.setShipping_code(null);

					if (!object.isNull("payment_method"))
						order.setPayment_method(object.getString("payment_method"));
					else
						order.setPayment_method(null);

					if(!object.isNull("delivery_type"))
						order.setDelivery_type(object.getString("delivery_type"));
					else
						order.setDelivery_type(null);

					if (!object.isNull("order_type"))
						order.setOrder_type(object.getString("order_type"));
					else
						order.setOrder_type(null);

					if(!object.isNull("restaurant"))
						order.setRestaurant(object.getString("restaurant"));
					else
						order.setRestaurant(null);

					orderHolder.setOrderDetail(order);
					orders.add(orderHolder);
				}
			}
			return orders;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Builds one shipping report row per element of "orders". Each row holds its start date, end
	 * date, title, order count and total as text. A missing "orders" key gives an empty list, and
	 * any failure gives null.
	 */
	public static ArrayList<Model_ReportShipping> getReportShippingList(String res)
	{
		try{
			ArrayList<Model_ReportShipping> shippings = new ArrayList<Model_ReportShipping>();
			JSONObject parent = new JSONObject(res);
			if (!parent.isNull("orders"))
			{
				JSONArray orders_array = parent.getJSONArray("orders");
				for (int i=0;i<orders_array.length();i++)
				{
					JSONObject object = orders_array.getJSONObject(i);
					Model_ReportShipping shipping = new Model_ReportShipping();
					if(!object.isNull("date_start"))
						shipping.setDateStart(object.getString("date_start"));
					else
						shipping.setDateStart(null);
					
					if(!object.isNull("date_end"))
						shipping.setDateEnd(object.getString("date_end"));
					else
						shipping.setDateEnd(null);
					
					if(!object.isNull("title"))
						shipping.setTitle(object.getString("title"));
					else
						shipping.setTitle(null);
					
					// The row's own "orders" key is read as text, even when the server sends a
					// number. It is separate from the top-level "orders" array being looped over.
					if (!object.isNull("orders"))
						shipping.setOrders(object.getString("orders"));
					else
						shipping.setOrders(null);
					
					if (!object.isNull("total"))
						shipping.setTotal(object.getString("total"));
					else
						shipping.setTotal(null);

					shippings.add(shipping);
				}
			}

			return shippings;

		}catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Builds one commission row per element of "orders". The top-level "commission_total", or "0"
	 * when it is absent, is copied into every row. For example, five orders give five rows
	 * carrying the same total. If there are no orders, no row exists, so the total is not returned
	 * at all.
	 */
	public static ArrayList<Model_ReportCommission> getReportCommissionList(String res)
	{
		try {
			ArrayList<Model_ReportCommission> commissions = new ArrayList<Model_ReportCommission>();
			JSONObject parent = new JSONObject(res);
			if (!parent.isNull("orders"))
			{
				JSONArray orders_array = parent.getJSONArray("orders");
				for (int i=0;i<orders_array.length();i++)
				{
					JSONObject object = orders_array.getJSONObject(i);
					Model_ReportCommission modelReportCommission = new Model_ReportCommission();
					// The total is read from the parent on every pass, rather than from the
					// current order, so all rows share one value.
					if (!parent.isNull("commission_total"))
						modelReportCommission.setTotalCommission(parent.getString("commission_total"));
					else
						modelReportCommission.setTotalCommission("0");
					
					if (!object.isNull("order_id"))
						modelReportCommission.setOrder_id(object.getString("order_id"));
					else
						modelReportCommission.setOrder_id(null);
					
					if (!object.isNull("restaurant"))
						modelReportCommission.setRestaurant(object.getString("restaurant"));
					else
						modelReportCommission.setRestaurant(null);
					
					if (!object.isNull("commission"))
						modelReportCommission.setCommission(object.getString("commission"));
					else
						modelReportCommission.setCommission(null);
					
					if (!object.isNull("balance"))
						modelReportCommission.setBalance(object.getString("balance"));
					else
						modelReportCommission.setBalance(null);
					
					if(!object.isNull("total"))
						modelReportCommission.setTotal(object.getString("total"));
					else
						modelReportCommission.setTotal(null);
					
					commissions.add(modelReportCommission);
				}
			}
			return commissions;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Builds one row per element of "coupons", holding the coupon's name, code, order count and
	 * total as text. Unlike getCouponList, a missing "coupons" key gives an empty list rather than
	 * null.
	 */
	public static ArrayList<Model_ReportCoupon> getReportCouponList(String res)
	{
		try
		{
			ArrayList<Model_ReportCoupon> coupons = new ArrayList<Model_ReportCoupon>();
			JSONObject parent = new JSONObject(res);
			if (!parent.isNull("coupons"))
			{
				JSONArray coupons_array = parent.getJSONArray("coupons");	
				for (int i=0;i<coupons_array.length();i++)
				{
					JSONObject object = coupons_array.getJSONObject(i);
					Model_ReportCoupon modelReportCoupon = new Model_ReportCoupon();
					if (!object.isNull("name"))
						modelReportCoupon.setCoupon_name(object.getString("name"));
					else
						modelReportCoupon.setCoupon_name(null);
					
					if(!object.isNull("code"))
						modelReportCoupon.setCode(object.getString("code"));
					else
						modelReportCoupon.setCode(null);
					
					if (!object.isNull("orders"))
						modelReportCoupon.setOrders(object.getString("orders"));
					else
						modelReportCoupon.setOrders(null);
					
					if (!object.isNull("total"))
						modelReportCoupon.setTotal(object.getString("total"));
					else
						modelReportCoupon.setTotal(null);
					
					coupons.add(modelReportCoupon);
				}
			}
			return coupons;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Builds one row per element of "products", holding the name, quantity and total as text. A
	 * missing key gives an empty list, and a parse failure gives null.
	 */
	public static ArrayList<Model_ReportProducts> getReportProductsList(String res)
	{
		try
		{
			ArrayList<Model_ReportProducts> products = new ArrayList<Model_ReportProducts>();
			JSONObject parent = new JSONObject(res);
			if (!parent.isNull("products"))
			{
				JSONArray product_array = parent.getJSONArray("products");
				for (int i=0;i<product_array.length();i++)
				{
					JSONObject object = product_array.getJSONObject(i);
					Model_ReportProducts modelReportProducts = new Model_ReportProducts();	
					if (!object.isNull("name"))
						modelReportProducts.setProduct_name(object.getString("name"));
					else
						modelReportProducts.setProduct_name(null);
					
					if (!object.isNull("quantity"))
						modelReportProducts.setQuantity(object.getString("quantity"));
					else
						modelReportProducts.setQuantity(null);
					
					if (!object.isNull("total"))
						modelReportProducts.setTotal(object.getString("total"));
					else
						modelReportProducts.setTotal(null);
					products.add(modelReportProducts);
				}
			}

			return products;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * Reads the top-level "total" as an int, with 0 for a missing key or any failure. It differs
	 * from getOrderTotalCount only in printing the stack trace when parsing fails.
	 */
	public static int getTotalCount(String res)
	{
		try
		{
			JSONObject parent = new JSONObject(res);
			if (!parent.isNull("total"))
			{
				return parent.getInt("total");
			}
			return 0;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * Returns the order statuses for a picker. A placeholder entry with the localized select text
	 * and value "-1" comes first, so four server statuses give five entries. The activity is used
	 * only to read that string. If it is null, the call throws inside the try and returns null.
	 */
	public static ArrayList<Model_Status> getOrderStatusList(String res, Activity _act)
	{
		try
		{
			ArrayList<Model_Status> statusArr=new ArrayList<Model_Status>();
			Model_Status m = new Model_Status();
			m.setName(_act.getResources().getString(R.string.text_select));
			// "-1" is the placeholder's value, kept apart from the server ids, which come from
			// "order_status_id".
			m.setValue("-1");
			statusArr.add(m);
			JSONObject parent = new JSONObject(res);
			if (!parent.isNull("order_statuses"))
			{
				JSONArray jsonArray = parent.getJSONArray("order_statuses");
				for (int i=0;i<jsonArray.length();i++)
				{
					JSONObject topics = jsonArray.getJSONObject(i);
					Model_Status mModel_Status = new Model_Status();
					if(!topics.isNull("name"))
						mModel_Status.setName(topics.getString("name"));
					else
						mModel_Status.setName(null);
					
					if (!topics.isNull("order_status_id"))
						mModel_Status.setValue(topics.getString("order_status_id"));
					else
						mModel_Status.setValue(null);
					// Server entries follow the placeholder in array order. A missing name or id
					// is stored as null.
					statusArr.add(mModel_Status);
				}
			}
			return statusArr;

		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Returns the order statuses without a placeholder. The only change to the data is that a name
	 * equal to "received" in any letter case, such as "Received", is shown as "New". Names with
	 * extra characters, such as "Received " with a trailing space, are kept unchanged. An empty
	 * name is also kept as an empty string rather than null.
	 */
	public static ArrayList<Model_Status> getOrderStatusListHome(String res)
	{
		try
		{
			ArrayList<Model_Status> statusArr=new ArrayList<Model_Status>();
			JSONObject parent = new JSONObject(res);
			if (!parent.isNull("order_statuses"))
			{
				JSONArray jsonArray = parent.getJSONArray("order_statuses");
				for (int i=0;i<jsonArray.length();i++)
				{
					JSONObject topics = jsonArray.getJSONObject(i);
					Model_Status mModel_Status = new Model_Status();
					if(!topics.isNull("name"))
					{
						String name = topics.getString("name");
						if(name.length()>0)
						{
							// Lowercasing before the comparison makes "RECEIVED" and "received"
							// both match.
							if(name.toLowerCase().equals("received"))
								mModel_Status.setName("New");
							else
								mModel_Status.setName(name);
						}
						else
							mModel_Status.setName(name);
					}
					else
						mModel_Status.setName(null);
					
					if (!topics.isNull("order_status_id"))
						mModel_Status.setValue(topics.getString("order_status_id"));
					else
						mModel_Status.setValue(null);
					statusArr.add(mModel_Status);
				}
			}
			return statusArr;

		}
		catch(Exception e)
		{
			e.printStackTrace();
			return null;
		}

	}

	/**
	 * Builds the category list with integer ids and sort orders that fall back to 0. Numeric text
	 * such as "7" is accepted, while other text throws and makes the whole list null. A missing or
	 * empty "categories" gives an empty list.
	 */
	public static ArrayList<Model_Category>getCategoryList(String res)
	{
		try {
			ArrayList<Model_Category> categoryArr = new ArrayList<Model_Category>();
			JSONObject parent = new JSONObject(res);
			if (!parent.isNull("categories"))
			{
				JSONArray jsonArray = parent.getJSONArray("categories");
				if(jsonArray!=null && jsonArray.length()>0)
				{
					for(int i=0;i<jsonArray.length();i++)
					{
						JSONObject object = jsonArray.getJSONObject(i);
						Model_Category m = new Model_Category();
						if (!object.isNull("category_id"))
						{
							// A category id of 0 can mean either a missing id or a real id of 0,
							// because the fallback uses the same value.
							m.setCategoryId(object.getInt("category_id"));
						}
						else
							m.setCategoryId(0);
						
						if(!object.isNull("name"))
						{
							m.setCategoryName(object.getString("name"));
						}
						else
							m.setCategoryName(null);
						
						if(!object.isNull("sort_order"))
						{
							m.setCategorySortOrder(object.getInt("sort_order"));
						}
						else
							m.setCategorySortOrder(0);
						categoryArr.add(m);
					}
				}
			}
			return categoryArr;
			
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	
	}

	/**
	 * Reads the single object "category_info" into a Model_CategoryInfo. The three int fields fall
	 * back to 0 and the text fields fall back to null. Null is returned both when "category_info"
	 * is missing or JSON null and when parsing fails, so callers cannot tell the two cases apart.
	 */
	public static Model_CategoryInfo getCategoryInfo(String res)
	{
		try {
			JSONObject parent = new JSONObject(res);

			if (!parent.isNull("category_info"))
			{
				JSONObject mObj = parent.getJSONObject("category_info");
				if(mObj!=null)
				{
					Model_CategoryInfo info = new Model_CategoryInfo();
					if(!mObj.isNull("category_id"))
					{
						info.setCategoryId(mObj.getInt("category_id"));
					}
					else
						info.setCategoryId(0);
					
					if (!mObj.isNull("image"))
					{
						info.setImage(mObj.getString("image"));
					}
					else
						info.setImage(null);
					
					if(!mObj.isNull("image_thumb"))
					{
						info.setThumpImage(mObj.getString("image_thumb"));
					}
					else
						info.setThumpImage(null);
					
					if (!mObj.isNull("parent_id"))
					{
						info.setParentId(mObj.getInt("parent_id"));
					}
					else
						info.setParentId(0);
					
					if(!mObj.isNull("sort_order"))
					{
						info.setSortOrder(mObj.getInt("sort_order"));
					}
					else
						info.setSortOrder(0);
					
					if(!mObj.isNull("status"))
					{
						info.setStatus(mObj.getInt("status"));
					}
					else
						info.setStatus(0);

					if(!mObj.isNull("name"))
					{
						info.setName(mObj.getString("name"));
					}
					else
						info.setName(null);

					if (!mObj.isNull("description"))
					{
						info.setDescription(mObj.getString("description"));
					}
					else
						info.setDescription(null);
					
					if(!mObj.isNull("meta_title"))
					{
						info.setMetaTitle(mObj.getString("meta_title"));
					}
					else
						info.setMetaTitle(null);

					if(!mObj.isNull("meta_description"))
					{
						info.setMetaDescription(mObj.getString("meta_description"));
					}
					else
						info.setMetaDescription(null);
					
					if (!mObj.isNull("meta_keyword"))
					{
						info.setMetaKeyword(mObj.getString("meta_keyword"));
					}
					else
						info.setMetaKeyword(null);

					if (!mObj.isNull("path"))
					{
						info.setPath(mObj.getString("path"));
					}
					else
						info.setPath(null);
					
					if(!mObj.isNull("keyword"))
					{
						info.setKeyword(mObj.getString("keyword"));
					}
					else
						info.setKeyword(null);
					return info;
				}
			}
		} catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		// Reached only when "category_info" was missing or JSON null, because the success path
		// returns inside the block.
		return null;
	}

	/**
	 * Builds the option list from "options". The id, sort order and "option_value" are read as
	 * ints that fall back to 0. A missing or empty array gives an empty list, and a non-numeric
	 * int field makes the whole result null.
	 */
	public static ArrayList<Model_Option> getOptionList(String res)
	{
		try
		{
			ArrayList<Model_Option> option_list = new ArrayList<Model_Option>();
			JSONObject parent = new JSONObject(res);
			if (!parent.isNull("options"))
			{
				JSONArray jsonArray = parent.getJSONArray("options");
				if (jsonArray!=null && jsonArray.length()>0)
				{
					for(int i=0;i<jsonArray.length();i++)
					{
						JSONObject object = jsonArray.getJSONObject(i);
						Model_Option m = new Model_Option();
						if (!object.isNull("option_id"))
						{
							m.setOptionId(object.getInt("option_id"));
						}
						else
							m.setOptionId(0);
						
						if(!object.isNull("name"))
						{
							m.setOptionName(object.getString("name"));
						}
						else
							m.setOptionName(null);
						
						if(!object.isNull("sort_order"))
						{
							m.setSortOrder(object.getInt("sort_order"));
						}
						else
							m.setSortOrder(0);
						
						if(!object.isNull("option_value"))
						{
							// "option_value" is read as a number here, while getOptionValueList
							// reads option values from a separate "option_values" array of
							// objects.
							m.setOptionValue(object.getInt("option_value"));
						}
						else
							m.setOptionValue(0);
						option_list.add(m);
					}
				}
			}
			return option_list;
						
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	
	}

	/**
	 * Reads "option_info" into one Model_OptionDetail and returns null when that key is missing or
	 * the parse fails. The option's name is stored through setOptionValue, so the same field holds
	 * names here and value names in getOptionValueList.
	 */
	public static Model_OptionDetail getOptionInfo(String res)
	{
		try{
			JSONObject parent = new JSONObject(res);
			if (!parent.isNull("option_info"))
			{
				JSONObject optionInfo = parent.getJSONObject("option_info");
				if(optionInfo!=null)
				{
					Model_OptionDetail m = new Model_OptionDetail();
					if(!optionInfo.isNull("option_id"))
						m.setOptionId(optionInfo.getInt("option_id"));
					else
						m.setOptionId(0);
					if (!optionInfo.isNull("sort_order"))
						m.setSortOrder(optionInfo.getInt("sort_order"));
					else
						m.setSortOrder(0);
					if(!optionInfo.isNull("name"))
						m.setOptionValue(optionInfo.getString("name"));
					else
						m.setOptionValue(null);
					// Entries built here are tagged with the type "OptionName" and those from
					// getOptionValueList with "OptionValue". The tag is the only field that
					// records which parser filled an entry.
					m.setType("OptionName");
					m.setPostType(false);
					return m;
				}
			}
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
		return null;
	}

	/**
	 * Builds one Model_OptionDetail per element of "option_values". Each entry holds a name, an
	 * image, an integer value id and a sort order, and is tagged "OptionValue" with postType
	 * false. A missing or empty array gives an empty list, and any failure gives null.
	 */
	public static ArrayList<Model_OptionDetail>getOptionValueList(String res)
	{
		try
		{
			JSONObject parent = new JSONObject(res);
			ArrayList<Model_OptionDetail> optionDetail_list=new ArrayList<Model_OptionDetail>();
			if (!parent.isNull("option_values"))
			{
				JSONArray jsonArray = parent.getJSONArray("option_values");
				if(jsonArray!=null && jsonArray.length()>0)
				{
					for(int i=0;i<jsonArray.length();i++)
					{
						JSONObject object = jsonArray.getJSONObject(i);
						if(object!=null)
						{
							Model_OptionDetail m = new Model_OptionDetail();
							if(!object.isNull("name"))
								m.setOptionValue(object.getString("name"));
							else
								m.setOptionValue(null);
							if(!object.isNull("image"))
								m.setImage(object.getString("image"));
							else
								m.setImage(null);
							if (!object.isNull("option_value_id"))
								m.setOptionValueId(object.getInt("option_value_id"));
							else
								m.setOptionValueId(0);
							
							if (!object.isNull("sort_order"))
								m.setSortOrder(object.getInt("sort_order"));
							else
								m.setSortOrder(0);
							// Both option parsers set postType to false, so every freshly parsed
							// entry starts in the same state.
							m.setType("OptionValue");
							m.setPostType(false);
							optionDetail_list.add(m);
						}
					}
				}
			}
			return optionDetail_list;
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	
	}

	/**
	 * Builds the product list, and for each product its nested "option_values". Ids and quantities
	 * are ints that fall back to 0, and prices are doubles that fall back to 0.0. A product whose
	 * option array is missing or empty never has setOptionList called, so its option list keeps
	 * whatever value the model starts with.
	 */
	public static ArrayList<Model_ProductDetail> getProductList(String res)
	{
		try
		{
			ArrayList<Model_ProductDetail> product_list = new ArrayList<Model_ProductDetail>();
			JSONObject parent = new JSONObject(res);
			if (!parent.isNull("products"))
			{
				JSONArray jsonArray = parent.getJSONArray("products");
				if (jsonArray!=null && jsonArray.length()>0)
				{
					for(int i=0;i<jsonArray.length();i++)
					{
						JSONObject object = jsonArray.getJSONObject(i);
						Model_ProductDetail m = new Model_ProductDetail();
						if (!object.isNull("product_id"))
							m.setProductId(object.getInt("product_id"));
						else
							m.setProductId(0);
						
						if(!object.isNull("name"))
							m.setProductName(object.getString("name"));
						else
							m.setProductName(null);
						
						if(!object.isNull("featured_status"))
							m.setFeatureStatus(object.getInt("featured_status"));
						else
							m.setFeatureStatus(0);
						
						if (!object.isNull("image"))
							m.setProductImage(object.getString("image"));
						else
							m.setProductImage(null);
						
						if(!object.isNull("status"))
							m.setProductStatus(object.getString("status"));
						else
							m.setProductStatus(null);
						
						if(!object.isNull("option_values"))
						{
							// A nested "option_values" value that is not an array throws. That
							// discards the whole product list, not just this product.
							JSONArray optionArr = object.getJSONArray("option_values");
							if (optionArr!=null && optionArr.length()>0)
							{
								ArrayList<Model_ProductDetailOption> option_list = new ArrayList<Model_ProductDetailOption>();
								for (int j=0;j<optionArr.length();j++)
								{
									JSONObject optionObj = optionArr.getJSONObject(j);
									Model_ProductDetailOption mm = new Model_ProductDetailOption();
									// The ids map crosswise: "option_value_id" fills the product
									// option id and "product_option_value_id" fills the product
									// option value id.
									if(!optionObj.isNull("option_value_id"))
										mm.setProductOptionId(optionObj.getInt("option_value_id"));
									else
										mm.setProductOptionId(0);
									
									if(!optionObj.isNull("product_option_value_id"))
										mm.setProductOptionValueId(optionObj.getInt("product_option_value_id"));
									else
										mm.setProductOptionValueId(0);
									
									if(!optionObj.isNull("name"))
										mm.setProductOptionName(optionObj.getString("name"));
									else
										mm.setProductOptionName(null);
									
									if (!optionObj.isNull("image"))
										mm.setProductOptionImage(optionObj.getString("image"));
									else
										mm.setProductOptionImage(null);
									
									if(!optionObj.isNull("quantity"))
										mm.setProductOptionQuatity(optionObj.getInt("quantity"));
									else
										mm.setProductOptionQuatity(0);
									
									// getDouble accepts numeric text, so "9.50" becomes 9.5. A
									// missing price and a price of 0 both end up as 0.0.
									if(!optionObj.isNull("price"))
										mm.setProductOptionPrice(optionObj.getDouble("price"));
									else
										mm.setProductOptionPrice(0.0);
									
									if (!optionObj.isNull("offer_price"))
										mm.setProductOptionOfferPrice(optionObj.getDouble("offer_price"));
									else
										mm.setProductOptionOfferPrice(0.0);
									
									option_list.add(mm);
								}
								// The option list is attached only once it is complete, so a
								// product never carries a partly built list.
								m.setOptionList(option_list);
							}
						}
						product_list.add(m);
					}
				}
			}
			return product_list;
		
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		
	}

	/**
	 * Reads "product_info" into a Model_ProductDetail. Compared with getProductList, it adds the
	 * sort order, description and delivery note, and it reads no options. When "product_info" is
	 * missing, it returns a blank model instead of null, unlike getCategoryInfo. Null is returned
	 * only when parsing fails.
	 */
	public static Model_ProductDetail getProductDetails(String res)
	{
		try {
			Model_ProductDetail m = new Model_ProductDetail();
			JSONObject parent = new JSONObject(res);
			if (!parent.isNull("product_info"))
			{
				JSONObject object = parent.getJSONObject("product_info");
				if(!object.isNull("product_id"))
					m.setProductId(object.getInt("product_id"));
				else
					m.setProductId(0);
				
				if(!object.isNull("name"))
					m.setProductName(object.getString("name"));
				else
					m.setProductName(null);
				
				if(!object.isNull("featured_status"))
					m.setFeatureStatus(object.getInt("featured_status"));
				else
					m.setFeatureStatus(0);
				
				if(!object.isNull("image"))
					m.setProductImage(object.getString("image"));
				else
					m.setProductImage(null);
				
				if(!object.isNull("status"))
					m.setProductStatus(object.getString("status"));
				else
					m.setProductStatus(null);
				
				if(!object.isNull("sort_order"))
					m.setSortOrder(object.getInt("sort_order"));
				else
					m.setSortOrder(0);

				if(!object.isNull("description"))
					m.setProductDescription(object.getString("description"));
				else
					m.setProductDescription(null);
				if(!object.isNull("delivery_note"))
					m.setDeliveryNote(object.getString("delivery_note"));
				else
					m.setDeliveryNote(null);
			}
			// A blank model here has had no setters called, so its fields hold whatever defaults
			// the model class gives them.
			return m;

		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	
	}

	/**
	 * Builds the chat panel list from "panel" and returns it only when it has at least one entry.
	 * Null is returned for a null or empty res, a missing or empty "panel", or any exception, and
	 * nothing is logged. So an empty result never appears as an empty list.
	 */
	public static ArrayList<Model_ChatPanel> getPanelList(String res)
	{
		try{
			ArrayList<Model_ChatPanel> chatPanels_list = new ArrayList<Model_ChatPanel>();
			// The length check means an empty string goes to the null return below without the
			// parser being tried.
			if (res!=null && res.length()>0)
			{
				JSONObject parent = new JSONObject(res);
				if(!parent.isNull("panel"))
				{
					JSONArray jsonArray = parent.getJSONArray("panel");
					if(jsonArray!=null && jsonArray.length()>0)
					{
						for(int i=0;i<jsonArray.length();i++)
						{
							JSONObject object = jsonArray.getJSONObject(i);
							if (object!=null)
							{
								Model_ChatPanel m = new Model_ChatPanel();
								if(!object.isNull("sender"))
									m.setSender(object.getString("sender"));
								else
									m.setSender(null);
								
								// "receiver" is read as an int that falls back to 0, while
								// "sender" is kept as text.
								if(!object.isNull("receiver"))
									m.setReceiver(object.getInt("receiver"));
								else
									m.setReceiver(0);
								
								if (!object.isNull("message_id"))
									m.setMessageId(object.getInt("message_id"));
								else
									m.setMessageId(0);
								
								if (!object.isNull("message"))
									m.setMessage(object.getString("message"));
								else
									m.setMessage(null);
								
								if (!object.isNull("sender_name"))
									m.setSenderName(object.getString("sender_name"));
								else
									m.setSenderName(null);
								
								if (!object.isNull("sent_date"))
									m.setSentDate(object.getString("sent_date"));
								else
									m.setSentDate(null);
								
								chatPanels_list.add(m);
							}
						}
						// The return sits inside the non-empty branch. Every other path falls
						// through to the null return.
						return chatPanels_list;
					}
				}
			}
			// No panels in the response
			return null;

		}catch (Exception e) {
			// Exceptions are swallowed without a stack trace, unlike most methods in this class,
			// so a bad reply looks the same as an empty one.
			return null;
		}
	
	}

	/**
	 * Builds the vendor chat messages from "chats" and follows the same rules as getPanelList. A
	 * list is returned only when the array has entries. A null or empty res, a missing or empty
	 * array, and any exception all give null without logging.
	 */
	public static ArrayList<Model_ChatMessage> getVendorMessageList(String res)
	{
		try{
			ArrayList<Model_ChatMessage> chat_list = new ArrayList<Model_ChatMessage>();
			if (res!=null && res.length()>0)
			{
				JSONObject parent = new JSONObject(res);
				if(!parent.isNull("chats"))
				{
					JSONArray jsonArray = parent.getJSONArray("chats");
					if(jsonArray!=null && jsonArray.length()>0)
					{
						for(int i=0;i<jsonArray.length();i++)
						{
							JSONObject object = jsonArray.getJSONObject(i);
							if(object!=null)
							{
								Model_ChatMessage m = new Model_ChatMessage();
								if(!object.isNull("message_id"))
								{
									m.setMessageId(object.getInt("message_id"));
								}
								else
									m.setMessageId(0);
								
								if (!object.isNull("sender_name"))
								{
									m.setSenderName(object.getString("sender_name"));
								}
								else
									m.setSenderName(null);
								
								if(!object.isNull("message"))
								{
									m.setMessage(object.getString("message"));
								}
								else
									m.setMessage(null);
								
								if(!object.isNull("type"))
								{
									// The message type is an int that falls back to 0, so a
									// missing type is indistinguishable from a type of 0.
									m.setType(object.getInt("type"));
								}
								else
									m.setType(0);
								
								if(!object.isNull("sent_date"))
								{
									m.setSentDate(object.getString("sent_date"));
								}
								else
									m.setSentDate(null);

								chat_list.add(m);
							}
						}
						// Messages keep the server's array order. No sorting by sent date happens
						// here.
						return chat_list;
					}
				}
			}
			// No chats in the response
			return null;

		}catch (Exception e) {
			return null;
		}
	}
}
