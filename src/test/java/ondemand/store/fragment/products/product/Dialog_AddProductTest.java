/*
 * Tests for Dialog_AddProduct, the product form opened from the product list in the container,
 * using helpers from Fragment_ProductListTest. In add mode a test fills the fields, chooses a
 * status, picks categories and related products in multi-select pickers, and submits. An option
 * page WebView then opens at PRODUCT_OPTION_URL plus the returned product id. In edit mode product
 * 12 is loaded through the info route in the default language, and reloading it in another
 * language must not duplicate images or ids. Other tests cover an additional image row after an
 * earlier row is removed, camera and gallery permission requests, and the related-product picker
 * retrying a failed page.
 */
package ondemand.store.fragment.products.product;

import static ondemand.store.fragment.products.product.Fragment_ProductListTest.LIST;
import static ondemand.store.fragment.products.product.Fragment_ProductListTest.layout;
import static ondemand.store.fragment.products.product.Fragment_ProductListTest.open;
import static ondemand.store.fragment.products.product.Fragment_ProductListTest.products;
import static ondemand.store.fragment.products.product.Fragment_ProductListTest.row;
import static ondemand.store.fragment.products.product.Fragment_ProductListTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import okhttp3.mockwebserver.RecordedRequest;
import ondemand.store.ApiTestServer;
import ondemand.store.R;
import ondemand.store.activity.Activity_BackBtn_Container;
import ondemand.store.common.Constant;
import ondemand.store.fragment.image_selection.Dialog_ImageSelection;

/** The add/edit product form opened from the product list, with its pickers and the option page shown after saving. */
@RunWith(RobolectricTestRunner.class)
public class Dialog_AddProductTest {
    /**
     * The route that edit mode loads a product from; each language change asks it again.
     */
    private static final String INFO = "appstore/product/info";
    private static final String UPLOAD = "appstore/upload/upload";
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    /**
     * Base64 bytes served as the content of the picked URI in the image test.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=";
    /**
     * Product 12, with additional images a.png (sort 1) and b.png (sort 2), related products 5
     * (Milk) and 40 (Honey), and categories 3 (Teas) and 8 (Drinks); these ids reappear in the
     * expected edit bodies.
     */
    private static final String PRODUCT_INFO = "{\"product_info\":{\"product_id\":12,\"name\":\"Tea\",\"status\":\"1\",\"sort_order\":2,"
            + "\"description\":\"Hot\",\"delivery_note\":\"Fast\",\"image\":\"catalog/tea.png\","
            + "\"product_images\":[{\"image\":\"catalog/a.png\",\"sort_order\":\"1\"},{\"image\":\"catalog/b.png\",\"sort_order\":\"2\"}],"
            + "\"product_relateds\":[{\"product_id\":5,\"name\":\"Milk\"},{\"product_id\":40,\"name\":\"Honey\"}],"
            + "\"product_categories\":[{\"category_id\":3,\"name\":\"Teas\"},{\"category_id\":8,\"name\":\"Drinks\"}]}}";

    @Before
    public void setUp() throws Exception {
        ApiTestServer.start();
        Constant.DataStoreValue(RuntimeEnvironment.getApplication(), Constant.Token, "token-1");
    }

    /**
     * The form and its pickers live in the child manager of the fragment in back_btn_loader, where
     * their tags are looked up.
     */
    private static FragmentManager listFragments(Activity_BackBtn_Container a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.back_btn_loader).getChildFragmentManager();
    }

    /**
     * Taps Add and returns the dialog tagged "NewProduct" once it exists.
     */
    private static Dialog_AddProduct openNew(Activity_BackBtn_Container a) {
        a.findViewById(R.id.btn_add_new).performClick();
        ApiTestServer.waitFor(() -> listFragments(a).findFragmentByTag("NewProduct") != null);
        return (Dialog_AddProduct) listFragments(a).findFragmentByTag("NewProduct");
    }

    /** Edit of product 12 (the list's second row), loaded in the default language English. */
    private static Dialog_AddProduct openEdit(Activity_BackBtn_Container a) {
        // The list is laid out first so that row 1 is bound; the language reply marks English (1)
        // as default, which makes language_id 1 the first info request.
        RecyclerView rv = layout(a.findViewById(R.id.rc_product_list));
        ApiTestServer.reply("appstore/local/language", "{\"languages\":[{\"language_id\":\"1\",\"name\":\"English\",\"code\":\"en\",\"default\":true},"
                + "{\"language_id\":\"2\",\"name\":\"Arabic\",\"code\":\"ar-AE\",\"default\":false}]}");
        ApiTestServer.reply(INFO, PRODUCT_INFO);
        row(rv, 1).findViewById(R.id.ib_product_edit).performClick();
        ApiTestServer.waitFor(() -> listFragments(a).findFragmentByTag("EditProduct") != null);
        Dialog_AddProduct d = (Dialog_AddProduct) listFragments(a).findFragmentByTag("EditProduct");
        // The name "Tea" and a hidden loader together mark the info reply as applied.
        ApiTestServer.waitFor(() -> d.getView() != null && text(d.getView(), R.id.ed_product_name).equals("Tea")
                && d.getView().findViewById(R.id.pb_loader_add_product).getVisibility() == View.GONE);
        // The language spinner may ask for the product twice; a late second reply refills the form.
        ApiTestServer.settle();
        return d;
    }

    /** Opens a picker (its rows in rc_category_list), taps the given rows and presses Add. */
    private static void pick(Dialog_AddProduct d, int opener, String tag, int... rows) {
        // Layout runs before each tap so the tapped row's holder is bound; with no rows given, the
        // picker is only opened and confirmed, which keeps its current selection.
        d.getView().findViewById(opener).performClick();
        ApiTestServer.waitFor(() -> d.getChildFragmentManager().findFragmentByTag(tag) != null);
        View picker = d.getChildFragmentManager().findFragmentByTag(tag).getView();
        RecyclerView rv = picker.findViewById(R.id.rc_category_list);
        ApiTestServer.waitFor(() -> rv.getAdapter() != null);
        for (int r : rows) {
            layout(rv);
            row(rv, r).performClick();
        }
        layout(rv);
        picker.findViewById(R.id.tv_dialog_category_add).performClick();
        ApiTestServer.waitFor(() -> d.getChildFragmentManager().findFragmentByTag(tag) == null);
    }

    private static void set(View form, int id, String value) {
        ((EditText) form.findViewById(id)).setText(value);
    }

    /** Chooses a spinner entry; the selection is reported when the spinner is laid out. */
    private static void choose(View form, int id, int position) {
        Spinner s = form.findViewById(id);
        // Setting the selection alone does not report it; the measure and layout below make the
        // spinner deliver it to its listener.
        s.setSelection(position);
        s.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY));
        s.layout(s.getLeft(), s.getTop(), s.getLeft() + 400, s.getTop() + 60);
        ApiTestServer.waitFor(() -> !s.isLayoutRequested());
    }

    /** Submits the form; returns the JSON body sent (with "/" unescaped). */
    private static String submit(Dialog_AddProduct d, String route, String reply) {
        // Waiting for a count of exactly 1 assumes the route has not been called earlier in the
        // test; !isAdded marks the form as closed after the reply.
        ApiTestServer.reply(route, reply);
        d.getView().findViewById(R.id.btn_submit).performClick();
        ApiTestServer.waitFor(() -> ApiTestServer.count(route) == 1 && !d.isAdded());
        // The sent JSON escapes "/" as "\/", so it is replaced to let catalog paths be compared as
        // written.
        return ApiTestServer.last(route).getBody().readUtf8().replace("\\/", "/");
    }

    @Test
    public void addSendsTheFormWithThePickedItemsThenOpensTheOptionPage() {
        Activity_BackBtn_Container a = open(products(1, 1, 0));
        Dialog_AddProduct d = openNew(a);
        View form = d.getView();
        // The language spinner is hidden when adding.
        assertEquals(View.GONE, form.findViewById(R.id.s_language_loader).getVisibility());
        set(form, R.id.ed_product_name, "Tea");
        set(form, R.id.ed_description, "Hot");
        set(form, R.id.ed_delivery_note, "Fast");
        set(form, R.id.ed_sort_order, "3");
        // Position 1 of the status spinner goes out as status "1" in the body below.
        choose(form, R.id.sp_status, 1);

        // Teas (3) and Drinks (8) are the picker rows 0 and 1.
        ApiTestServer.reply("appstore/category/categories", "{\"categories\":[{\"category_id\":3,\"name\":\"Teas\"},{\"category_id\":8,\"name\":\"Drinks\"}],\"total\":1}");
        pick(d, R.id.tv_product_category, "DialogCategory", 0, 1);
        // Picked names are joined by newlines with no trailing one; the edit form's filled text in
        // contrast ends with "\n".
        assertEquals("Teas\nDrinks", text(form, R.id.tv_product_category));
        // Opened again, a picker shows both checked; Add keeps them once each.
        pick(d, R.id.tv_product_category, "DialogCategory");
        assertEquals("Teas\nDrinks", text(form, R.id.tv_product_category));

        // Milk (5) and Sugar (9) are the related-product picker rows 0 and 1.
        ApiTestServer.reply(LIST, "{\"products\":[{\"product_id\":5,\"name\":\"Milk\",\"status\":\"1\"},{\"product_id\":9,\"name\":\"Sugar\",\"status\":\"1\"}]}");
        pick(d, R.id.tv_product_related_product, "DialogProduct", 0, 1);
        assertEquals("Milk\nSugar", text(form, R.id.tv_product_related_product));
        pick(d, R.id.tv_product_related_product, "DialogProduct");
        assertEquals("Milk\nSugar", text(form, R.id.tv_product_related_product));

        String sent = submit(d, "appstore/product/add", "{\"product_id\":31}");
        // No additional images gives "product_image":{}; picked ids go out as objects keyed "0",
        // "1" in pick order, and language_id is the number 1.
        assertEquals("{\"name\":\"Tea\",\"description\":\"Hot\",\"delivery_note\":\"Fast\",\"status\":\"1\",\"sort_order\":\"3\","
                + "\"product_image\":{},\"product_related\":{\"0\":5,\"1\":9},\"product_category\":{\"0\":3,\"1\":8},\"language_id\":1}", sent);
        assertEquals("token-1", ApiTestServer.last("appstore/product/add").getHeader("Store-Authorization"));

        // The option page of product 31; closing it reloads the list's first page.
        ApiTestServer.waitFor(() -> a.getFragmentManager().findFragmentByTag("AddProduct") != null);
        View page = a.getFragmentManager().findFragmentByTag("AddProduct").getView();
        // 31 is the product_id from the add reply, appended to the option URL.
        assertEquals(Constant.PRODUCT_OPTION_URL + 31, shadowOf((WebView) page.findViewById(R.id.wv_product_option)).getLastLoadedUrl());
        // The count before closing lets the reload show up as exactly one more list request.
        int lists = ApiTestServer.count(LIST);
        page.findViewById(R.id.tv_product_option_close).performClick();
        ApiTestServer.waitFor(() -> ApiTestServer.count(LIST) == lists + 1);
        assertEquals("1", ApiTestServer.last(LIST).getRequestUrl().queryParameter("page"));
    }

    @Test
    public void editFillsTheFormAndSavesTheLoadedValuesInTheChosenLanguage() {
        Activity_BackBtn_Container a = open(products(1, 2, 0));
        Dialog_AddProduct d = openEdit(a);
        View form = d.getView();
        RecordedRequest info = ApiTestServer.last(INFO);
        // The three values are joined into one string so one assertion checks product id 12,
        // language 1 and the token.
        assertEquals("12 1 token-1", info.getRequestUrl().queryParameter("product_id") + " "
                + info.getRequestUrl().queryParameter("language_id") + " " + info.getHeader("Store-Authorization"));
        assertEquals("Hot", text(form, R.id.ed_description));
        assertEquals("Fast", text(form, R.id.ed_delivery_note));
        assertEquals("2", text(form, R.id.ed_sort_order));
        assertEquals(a.getString(R.string.enable), ((Spinner) form.findViewById(R.id.sp_status)).getSelectedItem());
        // Filled from the info reply, each name ends with a newline, unlike names added through a
        // picker.
        assertEquals("Teas\nDrinks\n", text(form, R.id.tv_product_category));
        assertEquals("Milk\nHoney\n", text(form, R.id.tv_product_related_product));
        RecyclerView images = form.findViewById(R.id.rc_additional_image_list);
        // Both product_images from the info reply are in the additional image list.
        assertEquals(2, images.getAdapter().getItemCount());

        // Arabic loads the same product again: its images and ids are not added twice.
        int loads = ApiTestServer.count(INFO);
        // Index 1 is Arabic, language 2.
        choose(form, R.id.s_language_loader, 1);
        ApiTestServer.waitFor(() -> ApiTestServer.count(INFO) > loads
                && form.findViewById(R.id.pb_loader_add_product).getVisibility() == View.GONE);
        assertEquals("2", ApiTestServer.last(INFO).getRequestUrl().queryParameter("language_id"));
        // Still 2: the Arabic reload does not append the same images a second time.
        assertEquals(2, images.getAdapter().getItemCount());

        String sent = submit(d, "appstore/product/edit", "{\"success\":\"ok\"}");
        // The edit body keeps the loaded image and additional images as objects keyed "0" and "1",
        // the loaded related ids 5 and 40 and categories 3 and 8, and carries language_id 2 from
        // the spinner.
        assertEquals("{\"product_id\":12,\"name\":\"Tea\",\"description\":\"Hot\",\"delivery_note\":\"Fast\",\"status\":\"1\",\"sort_order\":\"2\","
                + "\"image\":\"catalog/tea.png\",\"product_image\":{\"0\":{\"image\":\"catalog/a.png\",\"sort_order\":\"1\"},"
                + "\"1\":{\"image\":\"catalog/b.png\",\"sort_order\":\"2\"}},\"product_related\":{\"0\":5,\"1\":40},\"product_category\":{\"0\":3,\"1\":8},\"language_id\":2}", sent);
        // After an edit, the option page is tagged "EditProduct" and opens for product 12.
        ApiTestServer.waitFor(() -> a.getFragmentManager().findFragmentByTag("EditProduct") != null);
        assertEquals(Constant.PRODUCT_OPTION_URL + 12, shadowOf((WebView) a.getFragmentManager().findFragmentByTag("EditProduct")
                .getView().findViewById(R.id.wv_product_option)).getLastLoadedUrl());
    }

    @Test
    public void thePickersKeepPreselectedItemsTheyNeverDrewOrLoadedUntilUnchecked() {
        Activity_BackBtn_Container a = open(products(1, 2, 0));
        Dialog_AddProduct d = openEdit(a);
        View form = d.getView();
        // Honey (40, the picker's "Product 30") is loaded but its row is not drawn; Milk (5) and Drinks (8) are not loaded.
        ApiTestServer.reply(LIST, products(1, 30, 0));
        ApiTestServer.reply("appstore/category/categories", "{\"categories\":[{\"category_id\":3,\"name\":\"Teas\"}]}");
        form.findViewById(R.id.tv_product_related_product).performClick();
        ApiTestServer.waitFor(() -> d.getChildFragmentManager().findFragmentByTag("DialogProduct") != null);
        View picker = d.getChildFragmentManager().findFragmentByTag("DialogProduct").getView();
        RecyclerView rv = picker.findViewById(R.id.rc_category_list);
        ApiTestServer.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 30);
        // Row 29 is loaded but has no bound holder, so it was never drawn.
        assertEquals(null, rv.findViewHolderForAdapterPosition(29));
        // Confirming with no taps must still keep every preselected item.
        picker.findViewById(R.id.tv_dialog_category_add).performClick();
        ApiTestServer.waitFor(() -> d.getChildFragmentManager().findFragmentByTag("DialogProduct") == null);
        // The loaded but undrawn preselection comes first, under the picker's name "Product 30",
        // followed by Milk, which the picker never loaded, under its stored name.
        assertEquals("Product 30\nMilk", text(form, R.id.tv_product_related_product));

        // Unchecking Teas drops Teas alone.
        pick(d, R.id.tv_product_category, "DialogCategory", 0);
        // Drinks, preselected but absent from the picker, survives unchecking Teas, and the text
        // has no trailing newline.
        assertEquals("Drinks", text(form, R.id.tv_product_category));
        String sent = submit(d, "appstore/product/edit", "{\"success\":\"ok\"}");
        // Related ids follow the displayed order, 40 and then 5; only category 8 is left.
        assertTrue(sent, sent.contains("\"product_related\":{\"0\":40,\"1\":5},\"product_category\":{\"0\":8},"));
    }

    @Test
    public void anAdditionalImageRowActsOnItsPlaceAfterAnEarlierRowIsRemoved() throws Exception {
        Activity_BackBtn_Container a = open(products(1, 2, 0));
        Dialog_AddProduct d = openEdit(a);
        RecyclerView images = d.getView().findViewById(R.id.rc_additional_image_list);
        layout(images);
        // Removes the first additional image, a.png.
        row(images, 0).findViewById(R.id.ib_close).performClick();
        layout(images);
        View left = row(images, 0);
        // The row now at position 0 is the former second row, so it shows sort order "2".
        assertEquals("2", text(left, R.id.et_sort_order));
        set(left, R.id.et_sort_order, "7");

        // Its picture is replaced from the gallery: uploaded as slot 1, the returned path goes out.
        shadowOf(a.getApplication()).grantPermissions(READ);
        // READ is already granted, so the gallery starts without asking for permission.
        left.findViewById(R.id.ib_additional_image).performClick();
        ApiTestServer.waitFor(() -> d.getChildFragmentManager().findFragmentByTag("ImageSelection") != null);
        ((Dialog_ImageSelection) d.getChildFragmentManager().findFragmentByTag("ImageSelection")).getView().findViewById(R.id.ib_by_gallery).performClick();
        ShadowActivity sa = shadowOf(a);
        ApiTestServer.waitFor(() -> sa.peekNextStartedActivityForResult() != null);
        Uri picked = Uri.parse("content://media/external/images/media/5");
        shadowOf(a.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(Base64.decode(PNG, Base64.DEFAULT)));
        ApiTestServer.reply(UPLOAD, "{\"filepath\":\"catalog/new.png\"}");
        // The started request is answered directly with the picked URI.
        sa.receiveResult(sa.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picked));
        View pb = d.getView().findViewById(R.id.pb_loader_add_product);
        ApiTestServer.waitFor(() -> ApiTestServer.count(UPLOAD) == 1 && pb.getVisibility() == View.GONE);
        // The upload name carries product id 12 and slot 1, even though the row now sits at
        // position 0.
        assertEquals("product_12_1.png", new org.json.JSONObject(ApiTestServer.last(UPLOAD).getBody().readUtf8()).getString("filename"));

        String sent = submit(d, "appstore/product/edit", "{\"success\":\"ok\"}");
        // Only one image is left, with the uploaded path and the edited sort order "7".
        assertTrue(sent, sent.contains("\"product_image\":{\"0\":{\"image\":\"catalog/new.png\",\"sort_order\":\"7\"}},"));
    }

    @Test
    public void cameraAsksForBothPermissionsWhenOnlyStorageIsGranted() {
        Activity_BackBtn_Container a = open(products(1, 1, 0));
        Dialog_AddProduct d = openNew(a);
        // Only storage is granted; the camera request still lists READ and then CAMERA.
        shadowOf(a.getApplication()).grantPermissions(READ);
        d.getView().findViewById(R.id.ib_image).performClick();
        ApiTestServer.waitFor(() -> d.getChildFragmentManager().findFragmentByTag("ImageSelection") != null);
        d.getChildFragmentManager().findFragmentByTag("ImageSelection").getView().findViewById(R.id.ib_by_photo).performClick();
        ApiTestServer.waitFor(() -> shadowOf(a).getLastRequestedPermission() != null);
        assertEquals(Arrays.asList(READ, Manifest.permission.CAMERA), Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void galleryAsksForStorageOnceThenOpensOnTheGrant() {
        Activity_BackBtn_Container a = open(products(1, 1, 0));
        Dialog_AddProduct d = openNew(a);
        // With the rationale shown, storage is asked once; the container hands the grant on (120).
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(READ, true);
        // A one-element array lets the anonymous delegate below increase the count.
        int[] asked = {0};
        // The delegate counts each ActivityCompat.requestPermissions call; returning false lets
        // the normal request go ahead.
        ActivityCompat.setPermissionCompatDelegate(new ActivityCompat.PermissionCompatDelegate() {
            @Override
            public boolean requestPermissions(Activity activity, String[] permissions, int requestCode) {
                asked[0]++;
                return false;
            }

            @Override
            public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                return false;
            }
        });
        try {
            d.getView().findViewById(R.id.ib_image).performClick();
            ApiTestServer.waitFor(() -> d.getChildFragmentManager().findFragmentByTag("ImageSelection") != null);
            d.getChildFragmentManager().findFragmentByTag("ImageSelection").getView().findViewById(R.id.ib_by_gallery).performClick();
        } finally {
            ActivityCompat.setPermissionCompatDelegate(null);
        }
        // Even with the rationale shown, storage is requested exactly once.
        assertEquals(1, asked[0]);
        // Request code 120 is passed to the container, which hands the grant on so that the
        // gallery opens.
        a.onRequestPermissionsResult(120, new String[]{READ}, new int[]{PackageManager.PERMISSION_GRANTED});
        ApiTestServer.waitFor(() -> shadowOf(a).peekNextStartedActivityForResult() != null);
    }

    @Test
    public void theProductPickerAsksAFailedPageAgain() {
        Activity_BackBtn_Container a = open(products(1, 1, 0));
        Dialog_AddProduct d = openNew(a);
        // 20 rows: the dialog shows too few of them to ask page 2 by itself.
        ApiTestServer.reply(LIST, products(1, 20, 40));
        d.getView().findViewById(R.id.tv_product_related_product).performClick();
        ApiTestServer.waitFor(() -> d.getChildFragmentManager().findFragmentByTag("DialogProduct") != null);
        RecyclerView rv = d.getChildFragmentManager().findFragmentByTag("DialogProduct").getView().findViewById(R.id.rc_category_list);
        ApiTestServer.waitFor(() -> rv.getAdapter() != null);
        // Page 2 fails; the next scroll asks it again.
        ApiTestServer.reply(LIST, 500, "{}");
        layout(rv);
        // The third request on this route is the failed page-2 request.
        ApiTestServer.waitFor(() -> ApiTestServer.count(LIST) == 3);
        // The failure is handled before the good page is scripted, so the retry, not the failed
        // call, receives it.
        ApiTestServer.settle();
        ApiTestServer.reply(LIST, products(21, 2, 40));
        layout(rv, 700);
        // 20 rows plus the 2 from the retried page give 22.
        ApiTestServer.waitFor(() -> rv.getAdapter().getItemCount() == 22);
        // The retry asks for page 2 again rather than moving on to page 3.
        assertEquals("2", ApiTestServer.last(LIST).getRequestUrl().queryParameter("page"));
    }
}
