/*
 * Tests for Dialog_ModifyCategory, the category form that opens as a child fragment of the
 * category list in the "Category" container, using the list test's open, layout, row and text
 * helpers. Each test opens the list with two categories, Fruit (3) and Milk (7), then opens the
 * form through Add or a row's edit button. It fills the form, picks a parent from the nested
 * Dialog_CategoryList, and may pick an image through Dialog_ImageSelection. The gallery path
 * requests READ_EXTERNAL_STORAGE on the activity with request code 120, and the picked image is
 * posted to the upload route before the form is sent. The add or edit body must carry the path
 * that the upload returned, and bodies are parsed with org.json so each field is checked by name.
 */
package ondemand.store.fragment.products.category;

import static ondemand.store.fragment.products.category.Fragment_CategoryListTest.LIST;
import static ondemand.store.fragment.products.category.Fragment_CategoryListTest.layout;
import static ondemand.store.fragment.products.category.Fragment_CategoryListTest.open;
import static ondemand.store.fragment.products.category.Fragment_CategoryListTest.row;
import static ondemand.store.fragment.products.category.Fragment_CategoryListTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayInputStream;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import okhttp3.mockwebserver.RecordedRequest;
import ondemand.store.ApiTestServer;
import ondemand.store.R;
import ondemand.store.activity.Activity_BackBtn_Container;
import ondemand.store.common.Constant;
import ondemand.store.fragment.image_selection.Dialog_ImageSelection;

/** The add/edit form opened from the category list, with its parent picker and image picker. */
@RunWith(RobolectricTestRunner.class)
public class Dialog_ModifyCategoryTest {
    private static final String UPLOAD = "appstore/upload/upload";
    /**
     * The storage permission that both gallery tests request and grant.
     */
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    /**
     * Base64 bytes served as the content of the picked URI; the test checks only that the uploaded
     * "file" field is not empty.
     */
    private static final String PNG = "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAQAAAC1HAwCAAAAC0lEQVR42mNkYAAAAAYAAjCB0C8AAAAASUVORK5CYII=";
    /**
     * Row 0 is Fruit (id 3) and row 1 is Milk (id 7); Milk's id 7 is the parent_id expected after
     * picking it, and the edit test edits Milk.
     */
    private static final String TWO = "{\"categories\":[{\"category_id\":\"3\",\"name\":\"Fruit\",\"sort_order\":\"1\"},"
            + "{\"category_id\":\"7\",\"name\":\"Milk\",\"sort_order\":\"2\"}],\"total\":1}";

    @Before
    public void setUp() throws Exception {
        ApiTestServer.start();
        Constant.DataStoreValue(RuntimeEnvironment.getApplication(), Constant.Token, "token-1");
    }

    /**
     * The form and the list's own dialogs are added to the child manager of the fragment in
     * back_btn_loader, so their tags must be looked up there rather than in the activity's
     * manager.
     */
    private static FragmentManager listFragments(Activity_BackBtn_Container a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.back_btn_loader).getChildFragmentManager();
    }

    /**
     * Taps Add and returns the dialog tagged "NewCategory" once it exists.
     */
    private static Dialog_ModifyCategory openNew(Activity_BackBtn_Container a) {
        a.findViewById(R.id.btn_add_new).performClick();
        ApiTestServer.waitFor(() -> listFragments(a).findFragmentByTag("NewCategory") != null);
        return (Dialog_ModifyCategory) listFragments(a).findFragmentByTag("NewCategory");
    }

    /**
     * Sets an EditText's text directly, bypassing any focus handling.
     */
    private static void set(View form, int id, String value) {
        ((EditText) form.findViewById(id)).setText(value);
    }

    /**
     * Taps the form's image button, then the given source button inside the "ImageSelection" child
     * dialog, and returns the form view for further lookups.
     */
    private static View chooseImageSource(Dialog_ModifyCategory d, int button) {
        d.getView().findViewById(R.id.ib_image).performClick();
        ApiTestServer.waitFor(() -> d.getChildFragmentManager().findFragmentByTag("ImageSelection") != null);
        Dialog_ImageSelection selection = (Dialog_ImageSelection) d.getChildFragmentManager().findFragmentByTag("ImageSelection");
        selection.getView().findViewById(button).performClick();
        ApiTestServer.waitFor(() -> true);
        return d.getView();
    }

    /**
     * readUtf8 consumes the request buffer, so call this only once per recorded request.
     */
    private static JSONObject body(RecordedRequest r) throws Exception {
        return new JSONObject(r.getBody().readUtf8());
    }

    @Test
    public void addSendsTheFormWithThePickedParentAndTheUploadedImage() throws Exception {
        Activity_BackBtn_Container a = open(TWO);
        Dialog_ModifyCategory d = openNew(a);
        View form = d.getView();
        // The language spinner is hidden in add mode.
        assertEquals(View.GONE, form.findViewById(R.id.s_language_loader).getVisibility());
        set(form, R.id.et_category_name_value, "Juice");
        set(form, R.id.et_meta_tag_value, "Juice title");
        set(form, R.id.et_sort_order_value, "5");

        // Parent picker: the second row is chosen.
        form.findViewById(R.id.tv_parent_value).performClick();
        // The parent picker is a child of the form, not of the list, under the tag
        // "DialogCategory".
        ApiTestServer.waitFor(() -> d.getChildFragmentManager().findFragmentByTag("DialogCategory") != null);
        Dialog_CategoryList picker = (Dialog_CategoryList) d.getChildFragmentManager().findFragmentByTag("DialogCategory");
        RecyclerView rv = picker.getView().findViewById(R.id.rc_category_list);
        ApiTestServer.waitFor(() -> rv.getAdapter() != null);
        // Binds the picker's rows so that row 1 has a holder to read and tap.
        layout(rv);
        assertEquals("Milk", text(row(rv, 1), R.id.tv_category_title));
        row(rv, 1).performClick();
        // Tapping a row both sets the parent and closes the picker.
        ApiTestServer.waitFor(() -> d.getChildFragmentManager().findFragmentByTag("DialogCategory") == null);
        assertEquals("Milk", text(form, R.id.tv_parent_value));

        // Gallery without storage access: asked on the activity (120); the gallery opens on the grant.
        ShadowActivity sa = shadowOf(a);
        // READ is not granted yet, so picking the gallery must request it.
        chooseImageSource(d, R.id.ib_by_gallery);
        assertEquals(120, sa.getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{READ}, sa.getLastRequestedPermission().requestedPermissions);
        sa.getNextStartedActivityForResult(); // the permission request itself: no gallery yet
        assertNull(sa.peekNextStartedActivityForResult());
        // Robolectric records the permission request but sends no answer, so the grant is set on
        // the shadow and the result is passed to the activity by hand.
        shadowOf(a.getApplication()).grantPermissions(READ);
        a.onRequestPermissionsResult(120, new String[]{READ}, new int[]{PackageManager.PERMISSION_GRANTED});
        ApiTestServer.waitFor(() -> sa.peekNextStartedActivityForResult() != null);
        // The started intent is a chooser; the actual GET_CONTENT request travels inside it as
        // EXTRA_INTENT.
        Intent chooser = sa.getNextStartedActivityForResult().intent;
        Intent gallery = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        assertEquals("image/*", gallery.getType());

        // The picked image is uploaded; its returned path goes out with the form.
        Uri picked = Uri.parse("content://media/external/images/media/5");
        // Registering the stream lets the form read the picked URI's bytes through the content
        // resolver.
        shadowOf(a.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(Base64.decode(PNG, Base64.DEFAULT)));
        ApiTestServer.reply(UPLOAD, "{\"filepath\":\"catalog/category_0.png\"}");
        // Answers the chooser request with RESULT_OK and the picked URI, which starts the upload.
        sa.receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        View pb = form.findViewById(R.id.pb_loader_category);
        // The form may be submitted only after the upload reply has been handled, which the hidden
        // loader marks.
        ApiTestServer.waitFor(() -> ApiTestServer.count(UPLOAD) == 1 && pb.getVisibility() == View.GONE);
        RecordedRequest upload = ApiTestServer.last(UPLOAD);
        JSONObject file = body(upload);
        // The uploaded name follows the category_N pattern checked here; the type value "2" is
        // what the form sends for categories.
        assertEquals("category_0.png", file.getString("filename"));
        assertEquals("2", file.getString("type"));
        assertTrue(file.getString("file").length() > 0);

        // Recording the count before submitting lets the reload that follows the closed dialog
        // show up as an increase.
        int lists = ApiTestServer.count(LIST);
        ApiTestServer.reply("appstore/category/add", "{\"success\":\"ok\"}");
        form.findViewById(R.id.btn_submit_category).performClick();
        ApiTestServer.waitFor(() -> listFragments(a).findFragmentByTag("NewCategory") == null);
        RecordedRequest add = ApiTestServer.last("appstore/category/add");
        assertEquals("token-1", add.getHeader("Store-Authorization"));
        JSONObject sent = body(add);
        assertEquals("Juice", sent.getString("name"));
        assertEquals("Juice title", sent.getString("meta_title"));
        // The form shows the parent's name "Milk", but the body carries its id, 7, as an integer.
        assertEquals(7, sent.getInt("parent_id"));
        // The status spinner was never touched, so 1 is the add form's default.
        assertEquals(1, sent.getInt("status"));
        assertEquals("5", sent.getString("sort_order"));
        assertEquals("catalog/category_0.png", sent.getString("image"));
        ApiTestServer.waitFor(() -> ApiTestServer.count(LIST) > lists); // the reload is asked after the dialog closes
    }

    @Test
    public void editLoadsTheRowInTheDefaultLanguageAndSendsItsIds() throws Exception {
        Activity_BackBtn_Container a = open(TWO);
        RecyclerView rv = a.findViewById(R.id.rc_category_list);
        layout(rv);
        // Arabic (2) is flagged as default although it is listed second, so the info request must
        // use language 2, not the first entry.
        ApiTestServer.reply("appstore/local/language", "{\"languages\":[{\"language_id\":\"1\",\"name\":\"English\",\"code\":\"en\",\"default\":false},"
                + "{\"language_id\":\"2\",\"name\":\"Arabic\",\"code\":\"ar-AE\",\"default\":true}]}");
        ApiTestServer.reply("appstore/category/info", "{\"category_info\":{\"category_id\":\"7\",\"name\":\"Milk\",\"meta_title\":\"Milk title\","
                + "\"parent_id\":\"3\",\"path\":\"Fruit\",\"sort_order\":\"2\",\"status\":\"1\",\"image\":\"catalog/milk.png\"}}");
        // Row 1 is Milk, whose id 7 is expected in the info request.
        row(rv, 1).findViewById(R.id.ib_category_edit).performClick();
        ApiTestServer.waitFor(() -> listFragments(a).findFragmentByTag("EditCategory") != null);
        View form = listFragments(a).findFragmentByTag("EditCategory").getView();
        // The name field being filled marks the info reply as applied to the form.
        ApiTestServer.waitFor(() -> text(form, R.id.et_category_name_value).equals("Milk"));

        RecordedRequest info = ApiTestServer.last("appstore/category/info");
        assertEquals("7", info.getRequestUrl().queryParameter("category_id"));
        assertEquals("2", info.getRequestUrl().queryParameter("language_id"));
        assertEquals("token-1", info.getHeader("Store-Authorization"));
        assertEquals("Milk title", text(form, R.id.et_meta_tag_value));
        assertEquals("2", text(form, R.id.et_sort_order_value));
        // The parent is shown by its path "Fruit", while parent_id 3 is kept for the body.
        assertEquals("Fruit", text(form, R.id.tv_parent_value));
        assertEquals("Arabic", ((Spinner) form.findViewById(R.id.s_language_loader)).getSelectedItem());
        // A status of "1" in the info reply maps to the "enable" spinner entry.
        assertEquals(a.getString(R.string.enable), ((Spinner) form.findViewById(R.id.s_status)).getSelectedItem());

        ApiTestServer.reply("appstore/category/edit", "{\"success\":\"ok\"}");
        form.findViewById(R.id.btn_submit_category).performClick();
        ApiTestServer.waitFor(() -> listFragments(a).findFragmentByTag("EditCategory") == null);
        JSONObject sent = body(ApiTestServer.last("appstore/category/edit"));
        assertEquals(7, sent.getInt("category_id"));
        assertEquals(2, sent.getInt("language_id"));
        assertEquals(1, sent.getInt("status"));
        // Unchanged values from the info reply are sent back: parent 3 and the existing image
        // path.
        assertEquals(3, sent.getInt("parent_id"));
        assertEquals("catalog/milk.png", sent.getString("image"));
    }

    @Test
    public void cameraAsksForBothPermissionsWhenOnlyStorageIsGranted() {
        Activity_BackBtn_Container a = open(TWO);
        // Only storage is granted, yet picking the camera requests READ and CAMERA together, in
        // that order.
        shadowOf(a.getApplication()).grantPermissions(READ);
        chooseImageSource(openNew(a), R.id.ib_by_photo);
        assertEquals(Arrays.asList(READ, Manifest.permission.CAMERA),
                Arrays.asList(shadowOf(a).getLastRequestedPermission().requestedPermissions));
    }

    @Test
    public void galleryAsksForStorageOnceWhenTheReasonIsShown() {
        Activity_BackBtn_Container a = open(TWO);
        // With the rationale flag set, the gallery path takes the branch that shows a reason
        // before requesting.
        shadowOf(a.getPackageManager()).setShouldShowRequestPermissionRationale(READ, true);
        chooseImageSource(openNew(a), R.id.ib_by_gallery);
        // A second request while the first is open is refused at once, which read as a denial.
        assertEquals(a.getString(R.string.permission_to_read_external_memory), ShadowToast.getTextOfLatestToast());
    }
}
