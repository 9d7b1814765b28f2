/*
 * A full-screen dialog that creates a product or edits an existing one. It reads a type and a
 * product id from its arguments. In edit mode it first fetches the language list, and the language
 * picked there loads that product's texts, images, related products and categories into the form.
 * A main or additional image goes through an image-source dialog and then a camera or gallery
 * intent; the bitmap is base64-encoded and uploaded, and the returned server path is kept for
 * submit. Submit builds one JSON body, posts it to the add or edit endpoint, then opens the
 * product-option web-view dialog for that product and dismisses itself.
 */
package ondemand.store.fragment.products.product;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Objects;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import ondemand.store.Api.ApiClient;
import ondemand.store.Api.ApiInterface;
import ondemand.store.R;
import ondemand.store.common.AppLanguageSupport;
import ondemand.store.common.Constant;
import ondemand.store.common.ContentJsonParser;
import ondemand.store.common.instant_transfer.ImageSelectionType;
import ondemand.store.common.instant_transfer.MultiCategoryParentSelection;
import ondemand.store.common.instant_transfer.ProductOptionUpdate;
import ondemand.store.common.instant_transfer.Refresher;
import ondemand.store.fragment.image_selection.Dialog_ImageSelection;
import ondemand.store.model.Additional_Image;
import ondemand.store.model.Language;
import ondemand.store.model.Model_Category;
import ondemand.store.model.Model_ProductDetail;
import ondemand.store.model.Model_Status;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The class implements all three callback interfaces itself and passes `this` to the child
 * dialogs. The image-source dialog calls back into type(), and the category and product pickers
 * call back into categoryList() and productList().
 */
public class Dialog_AddProduct extends DialogFragment implements MultiCategoryParentSelection, ImageSelectionType,ProductOptionUpdate {

    /**
     * Root of the inflated layout. load() finds every child view through it, so load() can only
     * run after onCreateView has inflated it.
     */
    private View v_AddProductView;
    /**
     * Shown before each network call and hidden again in that call's response and failure
     * callbacks.
     */
    ProgressBar pb_LoaderProduct;
    /**
     * Set in onAttach. It is used as the context for toasts, adapters, views and token lookup, and
     * its fragment manager shows the dialog opened after a save.
     */
    Activity activity;
    /**
     * Set through setRefresher. It is handed to the option web-view dialog after a save and is
     * called by refresh().
     */
    Refresher refresher;
    /**
     * Built in onCreateView; loadUploadImage builds a fresh one before each upload.
     */
    private ApiInterface apiInterface;

    private ImageView iv_Image;
    private ImageButton ib_AddImage;

    private ScrollView sv_ModifyProduct;
    private EditText et_ProductName;
    private EditText et_SortOrder;
    private EditText et_Description;
    private EditText et_DescriptionNote;

    private Spinner s_Status;
    private Spinner s_LanguageLoader;
    private TextView tv_Category;
    private TextView tv_Product;
    private RecyclerView additional_image_list;
    private ImageButton ib_add_additional_image;
    private Button btn_submit;

    // 0 is the main image, n is the additional image at index n - 1
    private int currentImage;
    /**
     * Server path of the main image. It comes from an upload response or, in edit mode, from
     * LoadProductInfo. Submit sends it as "image" only when it is non-null and non-empty.
     */
    private String imagePath;
    /**
     * Adapter for the horizontal additional-image list; it reads additional_images directly.
     */
    private AdditionalImageAdapter additionalImageAdapter;


    /**
     * Zero means no existing product. It is sent as "product_id" only when non-zero and is part of
     * each upload filename.
     */
    int productId = 0;
    /**
     * Rows of the additional-image list. Each row can hold a thumbnail URL for display (image), a
     * server path for submit (imagePath), a sort order, and a locally picked bitmap.
     */
    private ArrayList<Additional_Image> additional_images = new ArrayList<>();

    /**
     * Set by the status spinner to 1 or 0. Its default is 0, so a submit made without any status
     * choice sends "0".
     */
    private int status;
    /**
     * "NEW" unless the TYPE argument gives another value; any value other than "NEW" selects edit
     * mode throughout the class.
     */
    private String type = "NEW";

    /**
     * Comma-joined ids of related products, for example "12,40", with "0" meaning none. It is
     * rebuilt by LoadProductInfo and productList and split again on submit.
     */
    private String productIds = "0";
    /**
     * Comma-joined ids of chosen categories in the same form as productIds, with "0" meaning none.
     */
    private String categoryIds = "0";
    /**
     * Language whose texts are shown and saved. getLanguageList sets it to the default language,
     * or to 0 when no languages arrive. Submit sends it as "language_id".
     */
    private int selectedLanguageId = 1;
    private ArrayList<Language> languageList = new ArrayList<>();
    /**
     * Categories known by id and name. The picker result is merged against this list so that items
     * without a name keep their earlier name.
     */
    private ArrayList<Model_Category> categoryList = new ArrayList<>();
    /**
     * Related products known by id and name, used for the same name merge in productList.
     */
    private ArrayList<Model_ProductDetail> productDetailList = new ArrayList<>();
    private Model_ProductDetail productDetail = new Model_ProductDetail();


    /**
     * These three fields each hold `this`. They are passed as callback handlers to the child
     * dialogs.
     */
    private MultiCategoryParentSelection multiCategoryParentSelection;
    private ImageSelectionType imageSelectionType;
    private ProductOptionUpdate productOptionUpdate;
    private Uri imageUri;
    /**
     * Request code for the camera intent. The gallery chooser uses request code 1.
     */
    protected final static int CAMERA_REQUEST = 10;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are optional. Without them the dialog opens in "NEW" mode with productId 0.
        Bundle bundle = getArguments();

        if (bundle != null) {
            if (bundle.getString(Constant.TYPE) != null) {
                type = bundle.getString(Constant.TYPE);
            }
            // Bundle.getInt returns 0 for a missing key, so a missing id leaves productId at 0.
            if (bundle.getInt(Constant.PRODUCT_ID) != 0) {
                productId = bundle.getInt(Constant.PRODUCT_ID);
            }
        }
    }

    /**
     * The fragment framework needs a public no-argument constructor to recreate the dialog; all
     * input comes through arguments and setters.
     */
    public Dialog_AddProduct() {
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // The context is passed through AppLanguageSupport ("en" when no language is stored)
        // before the superclass sees it.
        super.onAttach(AppLanguageSupport.onAttach(context, "en"));
        // The cast requires the host context to be an Activity.
        this.activity = (Activity) context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        v_AddProductView = inflater.inflate(R.layout.fragment_products_add_product, container, false);
        apiInterface = ApiClient.getClient().create(ApiInterface.class);
        // These assignments must run before load(), because the click listeners set up there pass
        // these fields to child dialogs.
        multiCategoryParentSelection = this;
        imageSelectionType = this;
        productOptionUpdate =  this;
        load();
        return v_AddProductView;
    }


    /**
     * Binds all views and installs every click listener. In edit mode it also starts the language
     * and product loading chain.
     */
    private void load() {

        TextView tv_TitleName;

        tv_TitleName = v_AddProductView.findViewById(R.id.tv_product_title);
        et_ProductName = v_AddProductView.findViewById(R.id.ed_product_name);
        et_Description = v_AddProductView.findViewById(R.id.ed_description);
        et_DescriptionNote = v_AddProductView.findViewById(R.id.ed_delivery_note);
        pb_LoaderProduct = v_AddProductView.findViewById(R.id.pb_loader_add_product);
        sv_ModifyProduct = v_AddProductView.findViewById(R.id.scrollView);

        s_Status = v_AddProductView.findViewById(R.id.sp_status);
        et_SortOrder = v_AddProductView.findViewById(R.id.ed_sort_order);
        s_LanguageLoader = v_AddProductView.findViewById(R.id.s_language_loader);
        tv_Category = v_AddProductView.findViewById(R.id.tv_product_category);
        tv_Product = v_AddProductView.findViewById(R.id.tv_product_related_product);
        additional_image_list = v_AddProductView.findViewById(R.id.rc_additional_image_list);
        ib_add_additional_image = v_AddProductView.findViewById(R.id.ib_add_additional_image);
        ib_AddImage = v_AddProductView.findViewById(R.id.ib_image);
        iv_Image = v_AddProductView.findViewById(R.id.iv_image);

        // Additional images scroll horizontally below the main image.
        additional_image_list.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        additionalImageAdapter = new AdditionalImageAdapter();
        additional_image_list.setAdapter(additionalImageAdapter);

        btn_submit = v_AddProductView.findViewById(R.id.btn_submit);

        // The status spinner gets its adapter before any product data can arrive, so that
        // LoadProductInfo can select position 1 or 2 on it.
        LoadStatus();

        // New products skip the language spinner and load nothing. Edit mode fills the form
        // through getLanguageList and then LoadProductInfo.
        if (type.equals("NEW")) {
            tv_TitleName.setText(getString(R.string.txt_product_add));
            s_LanguageLoader.setVisibility(View.GONE);
        } else {
            tv_TitleName.setText(getString(R.string.txt_product_edit));
            s_LanguageLoader.setVisibility(View.VISIBLE);
            getLanguageList();
        }

        // Adds a blank row. Its empty image string makes onBindViewHolder fall back to a local
        // bitmap, and there is none until the user picks one through the row's edit button.
        ib_add_additional_image.setOnClickListener(v -> {
            Additional_Image additional_image = new Additional_Image();
            additional_image.setImage("");
            additional_image.setSort_order("");
            additional_images.add(additional_image);
            additionalImageAdapter.notifyDataSetChanged();
            sendScroll();
        });

        // currentImage 0 sends the next picked image and its upload result to the main image, not
        // to a row.
        ib_AddImage.setOnClickListener(v -> {
            currentImage = 0;
            Dialog_ImageSelection fragment = new Dialog_ImageSelection();
            fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            fragment.setImageSelectionHandler(imageSelectionType);
            fragment.show(getChildFragmentManager(), "ImageSelection");
        });

        btn_submit.setOnClickListener(v -> {
            // The name is the only field checked; an empty name shows a toast and sends nothing.
            if (et_ProductName.getText().toString().length() > 0) {
                try {
                    JSONObject obj_product_related = new JSONObject();

                    // Each id becomes an indexed entry. "12,40" gives {"0":12,"1":40}. A part that
                    // does not parse as an integer is logged and skipped, and later parts keep
                    // their own index.
                    if (!productIds.equals("0")) {

                        String[] ids = productIds.split(",");
                        for (int i = 0; i < ids.length; i++) {
                            try {
                                obj_product_related.put(String.valueOf(i), Integer.valueOf(ids[i]));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }


                    JSONObject obj_product_category = new JSONObject();

                    // Category ids are turned into an indexed object the same way; "0" sends an
                    // empty object.
                    if (!categoryIds.equals("0")) {
                        String[] ids = categoryIds.split(",");
                        for (int i = 0; i < ids.length; i++) {
                            try {
                                obj_product_category.put(String.valueOf(i), Integer.valueOf(ids[i]));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }


                    JSONObject obj_product_additional_images = new JSONObject();

                    // Each row becomes {"image": server path, "sort_order": value} under its list
                    // index. The Android JSONObject.put removes the key when given null, so a row
                    // with no uploaded path has no "image" entry.
                    if (additional_images != null && additional_images.size() > 0) {
                        for (int i = 0; i < additional_images.size(); i++) {
                            try {
                                JSONObject obj_product_images = new JSONObject();
                                obj_product_images.put("image", additional_images.get(i).getImagePath());
                                obj_product_images.put("sort_order", additional_images.get(i).getSort_order());

                                obj_product_additional_images.put(String.valueOf(i), obj_product_images);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    JSONObject obj_update = new JSONObject();

                    // Only an existing product sends its id. A new product's body has no
                    // "product_id" at all.
                    if (productId != 0) {
                        obj_update.put("product_id", productId);
                    }

                    obj_update.put("name", et_ProductName.getText().toString());
                    obj_update.put("description", et_Description.getText().toString());
                    obj_update.put("delivery_note", et_DescriptionNote.getText().toString());
                    // The status is sent as a string, "1" or "0".
                    obj_update.put("status", String.valueOf(status));
                    obj_update.put("sort_order", et_SortOrder.getText().toString());
                    // Omitting "image" when there is no path keeps the body free of an empty image
                    // value.
                    if (imagePath != null && imagePath.length() > 0) {
                        obj_update.put("image", imagePath);
                    }
                    obj_update.put("product_image", obj_product_additional_images);
                    obj_update.put("product_related", obj_product_related);
                    obj_update.put("product_category", obj_product_category);
                    // The texts belong to the language the form was loaded in.
                    obj_update.put("language_id", selectedLanguageId);


                    try {
                        // Uses the OkHttp 3 form RequestBody.create(MediaType, String) to send the
                        // JSON text as the request body.
                        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), obj_update.toString());

                        if (type.equals("NEW")) {

                            pb_LoaderProduct.setVisibility(View.VISIBLE);
                            // The saved login token from Constant.DataGetValue goes with the add
                            // call.
                            apiInterface.addProduct(Constant.DataGetValue(activity, Constant.Token), requestBody).enqueue(new Callback<String>() {
                                @Override
                                public void onResponse(Call<String> call, Response<String> response) {
                                    pb_LoaderProduct.setVisibility(View.GONE);

                                    if (response.isSuccessful()) {
                                        try {
                                            JSONObject jsonObject = new JSONObject(response.body());

                                            // The option dialog opens only when the response names
                                            // the new product's id. Otherwise the progress bar
                                            // hides and this dialog stays open.
                                            if (!jsonObject.isNull("product_id")) {

                                                Dialog_ProductOptionWebView fragment = new Dialog_ProductOptionWebView();
                                                Bundle bundle = new Bundle();
                                                bundle.putInt(Constant.PRODUCT_ID, jsonObject.getInt("product_id"));
                                                fragment.setArguments(bundle);
                                                fragment.setProductRefresher(refresher);
                                                fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                                                // It is shown on the activity's fragment manager,
                                                // not this dialog's child manager, so it stays up
                                                // after dismiss() removes this dialog.
                                                fragment.show(activity.getFragmentManager(), "AddProduct");
                                                dismiss();
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Call<String> call, Throwable t) {
                                    pb_LoaderProduct.setVisibility(View.GONE);
                                }
                            });

                        } else {
                            pb_LoaderProduct.setVisibility(View.VISIBLE);
                            // The edit response body is not read. On success the option dialog
                            // opens for the productId already held.
                            apiInterface.editProduct(Constant.DataGetValue(activity, Constant.Token), requestBody).enqueue(new Callback<String>() {
                                @Override
                                public void onResponse(Call<String> call, Response<String> response) {
                                    pb_LoaderProduct.setVisibility(View.GONE);
                                    if (response.isSuccessful()) {
                                        Dialog_ProductOptionWebView fragment = new Dialog_ProductOptionWebView();
                                        Bundle bundle = new Bundle();
                                        bundle.putInt(Constant.PRODUCT_ID, productId);
                                        fragment.setArguments(bundle);
                                        fragment.setProductRefresher(refresher);
                                        fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                                        fragment.show(activity.getFragmentManager(), "EditProduct");
                                        dismiss();
                                    }
                                }

                                @Override
                                public void onFailure(Call<String> call, Throwable t) {
                                    pb_LoaderProduct.setVisibility(View.GONE);

                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else {
                Constant.loadToastMessage(activity, getString(R.string.txt_filter_enter_value));
            }
        });

        tv_Category.setOnClickListener(v -> {
            Dialog_CategoryList fragment = new Dialog_CategoryList();
            Bundle bundle = new Bundle();
            bundle.putString(Constant.SELECTED_CATEGORY_LIST, categoryIds);
            fragment.setArguments(bundle);
            fragment.setParentCategoryTransfer(multiCategoryParentSelection);
            fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            fragment.show(getChildFragmentManager(), "DialogCategory");
        });

        tv_Product.setOnClickListener(v -> {
            Dialog_ProductList fragment = new Dialog_ProductList();
            Bundle bundle = new Bundle();
            bundle.putString(Constant.SELECTED_PRODUCT_LIST, productIds);
            fragment.setArguments(bundle);
            fragment.setParentCategoryTransfer(multiCategoryParentSelection);
            fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            fragment.show(getChildFragmentManager(), "DialogProduct");
        });

    }

    @Override
    public void onStart() {
        // After the dialog window exists, its layout is stretched to match the parent in both
        // directions.
        super.onStart();
        // fix for fullscreen dialog
        if (getDialog() == null)
            return;
        int width = ViewGroup.LayoutParams.MATCH_PARENT;
        int height = ViewGroup.LayoutParams.MATCH_PARENT;
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(width, height);
        }
    }

    /**
     * Fetches the language list in the app's current language. It fills the language spinner, and
     * the spinner selection then triggers LoadProductInfo.
     */
    private void getLanguageList() {
        pb_LoaderProduct.setVisibility(View.VISIBLE);
        apiInterface.getLanguage(Constant.current_language_id(), Constant.current_language_code()).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                pb_LoaderProduct.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    languageList = ContentJsonParser.getLanguage(response.body());

                    if (languageList != null) {

                        if (languageList.size() > 0) {
                            int selectedIndex = 0;
                            // If more than one language is marked default, the last one wins. If
                            // none is, index 0 stays selected.
                            for (int i = 0; i < languageList.size(); i++) {
                                if (languageList.get(i).isDefault()) {
                                    // Language ids arrive as strings and are parsed here; a
                                    // non-numeric id would throw inside the callback.
                                    selectedLanguageId = Integer.valueOf(languageList.get(i).getLanguage_id());
                                    selectedIndex = i;
                                }
                            }

                            s_LanguageLoader.setAdapter(new SpinnerLanguageAdapter());
                            s_LanguageLoader.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                                    // Each selection reloads the form in that language, so
                                    // switching languages replaces the texts shown.
                                    if (languageList != null) {
                                        if (languageList.get(position).getName() != null) {
                                            selectedLanguageId = Integer.valueOf(languageList.get(position).getLanguage_id());
                                            LoadProductInfo();
                                        }
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });

                            // The item listener is installed before this call. Setting the
                            // selection fires onItemSelected, which calls LoadProductInfo, and
                            // that is how edit mode fills the form.
                            s_LanguageLoader.setSelection(selectedIndex);

                        } else {
                            // With no languages the spinner is hidden and no listener is
                            // installed, so LoadProductInfo never runs and the form stays empty.
                            selectedLanguageId = 0;
                            s_LanguageLoader.setVisibility(View.GONE);
                        }
                    } else {
                        // A null parse result is treated like an empty list: the spinner is hidden
                        // and nothing loads.
                        selectedLanguageId = 0;
                        s_LanguageLoader.setVisibility(View.GONE);
                    }
                } else {
                    // On an unsuccessful response the language id becomes 0, the spinner stays
                    // visible without an adapter, and no product data is loaded.
                    selectedLanguageId = 0;
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                pb_LoaderProduct.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Fetches the product for productId in selectedLanguageId. Plain fields are filled through
     * ContentJsonParser, and then the raw JSON is parsed again for the image, additional images,
     * related products and categories.
     */
    private void LoadProductInfo() {

        pb_LoaderProduct.setVisibility(View.VISIBLE);
        apiInterface.getProductInfo(Constant.DataGetValue(activity, Constant.Token), productId, selectedLanguageId).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {

                pb_LoaderProduct.setVisibility(View.GONE);
                if (response.isSuccessful()) {

                    productDetail = ContentJsonParser.getProductDetails(response.body());

                    if (productDetail != null) {
                        // Each field is set only when the parsed value is non-null, so missing
                        // values keep whatever text the field already has.
                        if (productDetail.getProductName() != null) {
                            et_ProductName.setText(productDetail.getProductName());
                        }

                        if (productDetail.getDeliveryNote() != null) {
                            et_DescriptionNote.setText(productDetail.getDeliveryNote());
                        }

                        if (productDetail.getProductDescription() != null) {
                            et_Description.setText(productDetail.getProductDescription());
                        }

                        if (productDetail.getSortOrder() != null) {
                            et_SortOrder.setText(String.valueOf(productDetail.getSortOrder()));
                        }


                        if (productDetail.getProductStatus() != null) {

                            // "1" selects position 1 (enable) and "0" selects position 2
                            // (disable), matching the order in LoadStatus. Any other value leaves
                            // the spinner unchanged.
                            if (productDetail.getProductStatus().equals("1")) {
                                s_Status.setSelection(1);
                            } else if (productDetail.getProductStatus().equals("0")) {
                                s_Status.setSelection(2);
                            }
                        }
                    }


                    try {
                        String categoryName = "";
                        JSONObject obj = new JSONObject(response.body());
                        if (!obj.isNull("product_info")) {
                            JSONObject productJsonObj = obj.getJSONObject("product_info");

                            // The stored server path is kept so that a submit without a new main
                            // image sends the current one back.
                            if (!type.equals("NEW")) {
                                if (!productJsonObj.isNull("image")) {
                                    imagePath = productJsonObj.getString("image");
                                }
                            }

                            if (!productJsonObj.isNull("image_thumb")) {
                                // Only the thumbnail is displayed; the full path is kept in
                                // imagePath.
                                Constant.glide_image_loader(productJsonObj.getString("image_thumb"), iv_Image);
                            }

                            if (!productJsonObj.isNull("product_images")) {
                                JSONArray imageArray = productJsonObj.getJSONArray("product_images");

                                // The list is cleared only when the response has at least one
                                // image. An empty array leaves the rows loaded earlier, for
                                // example by another language.
                                if (imageArray != null && imageArray.length() > 0) {
                                    additional_images.clear();
                                    for (int i = 0; i < imageArray.length(); i++) {
                                        JSONObject imageObject = imageArray.getJSONObject(i);
                                        Additional_Image additional_image = new Additional_Image();
                                        if (!imageObject.isNull("image")) {
                                            // A row keeps the full server path for submit apart
                                            // from the thumbnail URL it displays.
                                            additional_image.setImagePath(imageObject.getString("image"));
                                        } else {
                                            additional_image.setImagePath(null);
                                        }

                                        if (!imageObject.isNull("image_thumb")) {
                                            additional_image.setImage(imageObject.getString("image_thumb"));
                                        } else {
                                            additional_image.setImage(null);
                                        }
                                        if (!imageObject.isNull("sort_order")) {
                                            additional_image.setSort_order(imageObject.getString("sort_order"));
                                        } else {
                                            additional_image.setSort_order(null);
                                        }

                                        additional_images.add(additional_image);
                                    }

                                    additionalImageAdapter.notifyDataSetChanged();
                                }
                            }

                            // Related products are rebuilt from scratch. Two items named A and B
                            // with ids 12 and 40 give the label "A\nB\n" and productIds "12,40".
                            if (!productJsonObj.isNull("product_relateds")) {
                                categoryName = "";
                                productIds = "0";
                                productDetailList = new ArrayList<>();
                                JSONArray productRelatedArray = productJsonObj.getJSONArray("product_relateds");

                                if (productRelatedArray != null && productRelatedArray.length() > 0) {
                                    for (int i = 0; i < productRelatedArray.length(); i++) {
                                        JSONObject productObject = productRelatedArray.getJSONObject(i);


                                        if (categoryName.length() < 0) {
                                            categoryName = productObject.getString("name") + "\n";
                                        } else {
                                            categoryName = categoryName + productObject.getString("name") + "\n";
                                        }
                                        if (!productObject.isNull("product_id")) {
                                            if (productIds.equals("0")) {
                                                productIds = productObject.getString("product_id");
                                            } else {
                                                productIds = productIds + "," + productObject.getString("product_id");
                                            }
                                            // Kept so that the picker's items on pages it has not
                                            // loaded keep their names.
                                            Model_ProductDetail related = new Model_ProductDetail();
                                            related.setProductId(productObject.getInt("product_id"));
                                            related.setProductName(productObject.getString("name"));
                                            productDetailList.add(related);
                                        }

                                    }
                                    // The label changes only when the array has items, so an empty
                                    // array keeps the previous text while productIds is reset to
                                    // "0".
                                    tv_Product.setText(categoryName);
                                }
                            }

                            // Categories follow the same rebuild as related products: the id
                            // string, the label text and categoryList for later name merging.
                            if (!productJsonObj.isNull("product_categories")) {
                                categoryName = "";
                                categoryIds = "0";
                                categoryList = new ArrayList<>();
                                JSONArray categoryArray = productJsonObj.getJSONArray("product_categories");

                                if (categoryArray != null && categoryArray.length() > 0) {
                                    for (int i = 0; i < categoryArray.length(); i++) {
                                        JSONObject categoryObject = categoryArray.getJSONObject(i);

                                        if (categoryName.length() < 0) {
                                            categoryName = categoryObject.getString("name") + "\n";
                                        } else {
                                            categoryName = categoryName + categoryObject.getString("name") + "\n";
                                        }

                                        if (!categoryObject.isNull("category_id")) {
                                            if (categoryIds.equals("0")) {
                                                categoryIds = categoryObject.getString("category_id");
                                            } else {
                                                categoryIds = categoryIds + "," + categoryObject.getString("category_id");
                                            }
                                            Model_Category category = new Model_Category();
                                            category.setCategoryId(categoryObject.getInt("category_id"));
                                            category.setCategoryName(categoryObject.getString("name"));
                                            categoryList.add(category);
                                        }

                                    }
                                    tv_Category.setText(categoryName);
                                }
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                pb_LoaderProduct.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Must be called before the dialog is shown if a save or refresh() is to reach a caller.
     */
    public void setRefresher(Refresher refresher) {
        this.refresher = refresher;
    }

    /**
     * Builds the three status entries: the placeholder "-1", enable "1" and disable "0".
     * LoadProductInfo depends on their positions 1 and 2.
     */
    private void LoadStatus() {
        ArrayList<Model_Status> modelStatusList = new ArrayList<>();

        Model_Status model_status = new Model_Status();
        model_status.setValue("-1");
        model_status.setName(getString(R.string.text_select));
        modelStatusList.add(model_status);

        Model_Status model_status1 = new Model_Status();
        model_status1.setValue("1");
        model_status1.setName(getString(R.string.enable));
        modelStatusList.add(model_status1);

        Model_Status model_status2 = new Model_Status();
        model_status2.setValue("0");
        model_status2.setName(getString(R.string.disable));
        modelStatusList.add(model_status2);

        s_Status.setAdapter(new SpinnerStatusAdapter(modelStatusList));
        s_Status.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Choosing the placeholder leaves status at its previous value, so it never turns
                // into -1.
                if (!modelStatusList.get(position).getValue().equals("-1")) {
                    status = Integer.valueOf(modelStatusList.get(position).getValue());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Turns Model_Status items into plain TextViews. A new view is built on each call; convertView
     * is not reused.
     */
    private class SpinnerStatusAdapter extends BaseAdapter implements SpinnerAdapter {
        private ArrayList<Model_Status> Status;

        SpinnerStatusAdapter(ArrayList<Model_Status> Status) {
            this.Status = Status;
        }

        @Override
        public int getCount() {
            return Status.size();
        }

        @Override
        public Object getItem(int position) {
            return this.Status.get(position).getName();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView txt = new TextView(activity);
            txt.setPadding(10, 5, 5, 5);
            txt.setTextSize(14);

            // When the current language id is 1 the drop-down arrow is drawn on the right of the
            // text; otherwise it is drawn on the left.
            if (Constant.current_language_id() == 1) {
                txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_drop_down_grey_500_24dp, 0);
            } else {
                txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_drop_down_grey_500_24dp, 0, 0, 0);
            }

            txt.setText(Status.get(position).getName());
            txt.setTextColor(getResources().getColor(R.color.grey_500));
            return txt;
        }

        /**
         * Drop-down rows show only the name, with larger padding and no arrow.
         */
        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            TextView txt = new TextView(activity);
            txt.setPadding(16, 16, 16, 16);
            txt.setTextSize(14);
            txt.setGravity(Gravity.START);
            txt.setText(Status.get(position).getName());
            return txt;
        }
    }

    /**
     * Reads the languageList field on each call, so it follows whatever list that field holds at
     * the time.
     */
    private class SpinnerLanguageAdapter extends BaseAdapter implements SpinnerAdapter {

        SpinnerLanguageAdapter() {

        }

        @Override
        public int getCount() {
            return languageList.size();
        }

        @Override
        public Object getItem(int position) {
            return languageList.get(position).getName();
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewgroup) {
            TextView txt = new TextView(activity);
            txt.setPadding(10, 5, 5, 5);
            txt.setTextSize(14);
            // The arrow side follows the same rule as in the status adapter.
            if (Constant.current_language_id() == 1) {
                txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_drop_down_grey_500_24dp, 0);
            } else {
                txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_drop_down_grey_500_24dp, 0, 0, 0);
            }
            txt.setText(languageList.get(i).getName());
            txt.setTextColor(getResources().getColor(R.color.grey_500));
            return txt;
        }

        @Override
        public View getDropDownView(int i, View view, ViewGroup viewgroup) {
            TextView txt = new TextView(activity);
            txt.setPadding(16, 16, 16, 16);
            txt.setTextSize(14);
            txt.setGravity(Gravity.START);
            txt.setText(languageList.get(i).getName());
            return txt;
        }
    }

    /**
     * Called back by Dialog_CategoryList with the chosen categories. This rebuilds the ids sent
     * on submit and relabels tv_Category.
     */
    @Override
    public void categoryList(ArrayList<Model_Category> categoryLists) {
        // An item from a page the picker never loaded comes with its id alone; its name is the
        // one known before.
        for (Model_Category chosen : categoryLists) {
            for (Model_Category known : categoryList) {
                // A chosen item with id 7 and name "" takes "Shoes" from a known item with id 7
                // and name "Shoes". A name that is null rather than "" is not filled in.
                if ("".equals(chosen.getCategoryName()) && Objects.equals(known.getCategoryId(), chosen.getCategoryId())) {
                    chosen.setCategoryName(known.getCategoryName());
                }
            }
        }
        // From here on categoryList and categoryLists are the same list object, so both names
        // below read the same items.
        this.categoryList = categoryLists;
        categoryIds = "0";
        tv_Category.setText("");
        if (categoryList != null && categoryList.size() > 0) {
            String categoryName = "";
            for (int i = 0; i < categoryList.size(); i++) {
                // The first name is trimmed and later ones are not. Names are joined by "\n" with
                // no trailing break, unlike the label built in LoadProductInfo.
                if (categoryName.length() == 0) {
                    categoryName = categoryList.get(i).getCategoryName().trim();
                } else {
                    categoryName = categoryName + "\n" + categoryList.get(i).getCategoryName();
                }


                // Items with a null id are labelled but left out of categoryIds. Ids 3 and 9 give
                // "3,9".
                if (categoryLists.get(i).getCategoryId() != null) {
                    if (categoryIds.equals("0")) {
                        categoryIds = String.valueOf(categoryList.get(i).getCategoryId());
                    } else {
                        categoryIds = categoryIds + "," + categoryList.get(i).getCategoryId();
                    }
                }

            }
            // When the picker returns an empty list, the label stays cleared and categoryIds stays
            // "0".
            tv_Category.setText(categoryName);
        }
    }

    /**
     * Called back by Dialog_ProductList with the chosen related products. This rebuilds the ids
     * sent on submit and relabels tv_Product.
     */
    @Override
    public void productList(ArrayList<Model_ProductDetail> productDetailLists) {
        // As in categoryList, an item the picker never loaded takes the name known before.
        for (Model_ProductDetail chosen : productDetailLists) {
            for (Model_ProductDetail known : productDetailList) {
                if ("".equals(chosen.getProductName()) && Objects.equals(known.getProductId(), chosen.getProductId())) {
                    chosen.setProductName(known.getProductName());
                }
            }
        }
        // After this assignment productDetailList and productDetailLists are the same list, so the
        // loop below reads each item once by index.
        this.productDetailList = productDetailLists;
        productIds = "0";
        tv_Product.setText("");
        if (productDetailList != null && productDetailList.size() > 0) {
            String productName = "";
            for (int i = 0; i < productDetailList.size(); i++) {

                // Items without an id still add their name to the label but add nothing to
                // productIds.
                if (productDetailLists.get(i).getProductId() != null) {
                    if (productIds.equals("0")) {
                        productIds = String.valueOf(productDetailList.get(i).getProductId());
                    } else {
                        productIds = productIds + "," + productDetailList.get(i).getProductId();
                    }
                }

                if (productName.length() == 0) {
                    productName = productDetailList.get(i).getProductName().trim();
                } else {
                    productName = productName + "\n" + productDetailList.get(i).getProductName();
                }
            }

            // When the picker returns nothing, the label stays empty and productIds stays "0".
            tv_Product.setText(productName);
        }
    }

    /**
     * Handles the choice made in the image-source dialog. For the gallery, missing storage access
     * leads to showFileChooser, which requests it, and granted access opens the chooser directly.
     * For the camera, if either storage or camera access is missing takePhoto requests both;
     * otherwise the camera intent starts.
     */
    @Override
    public void type(boolean isCamera) {
        if (!isCamera) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    showFileChooser();
                } else {
                    showFileChooser_lower_version();
                }
            } else {
                showFileChooser_lower_version();
            }
        } else {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

                if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                } else {
                    takePhoto_lower_version();
                }
            } else {
                takePhoto_lower_version();
            }
        }
    }

    /**
     * Requests both permissions through the fragment with request code 22, so the answer comes to
     * this fragment's onRequestPermissionsResult. The rationale toast is extra; the same request
     * is made in both branches.
     */
    private void takePhoto() {
        String storagePermission = Manifest.permission.READ_EXTERNAL_STORAGE;
        String cameraPermission = Manifest.permission.CAMERA;

        if (ContextCompat.checkSelfPermission(activity, storagePermission) != PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(activity, cameraPermission) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, storagePermission)) {
                Constant.loadToastMessage(activity, getString(R.string.permission_to_read_external_memory));
                requestPermissions(new String[]{storagePermission, cameraPermission}, 22);
            } else {
                requestPermissions(new String[]{storagePermission, cameraPermission}, 22);
            }
        }
    }

    /**
     * The camera intent starts only when some app can handle it; when none can, nothing happens
     * and no message is shown.
     */
    private void takePhoto_lower_version() {

        try {
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (cameraIntent.resolveActivity(activity.getPackageManager()) != null) {
                startActivityForResult(cameraIntent, CAMERA_REQUEST);
            }
        } catch (Exception e) {
            Constant.loadToastMessage(activity, getString(R.string.error));
        }
    }

    /**
     * Opens a system chooser for any image type with request code 1. onActivityResult identifies
     * this result by its data URI, not by the code.
     */
    private void showFileChooser_lower_version() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)), 1);
    }

    private void showFileChooser() {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Constant.loadToastMessage(activity, getString(R.string.permission_to_read_external_memory));
                // Request code 120 is matched in onRequestPermissionsResult and opens the chooser
                // once storage access is granted. It is asked once: a second request while one is
                // open is answered at once with no grant.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 120);
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 120);
            }
        }
    }

    /**
     * Wraps the base64 image in the upload JSON. The filename carries productId and currentImage,
     * so the second additional image of product 15 is named product_15_2.png.
     */
    private void uploader(String base64Image) {
        try {
            JSONObject obj_image = new JSONObject();
            obj_image.put("type", "2");
            obj_image.put("filename", "product_" + productId + "_" + currentImage + ".png");
            obj_image.put("file", base64Image);
            loadUploadImage(obj_image.toString());
        } catch (Exception e) {
            Constant.loadToastMessage(activity, e.toString());
        }
    }

    /**
     * Posts the upload and stores the returned "filepath". The target is read from currentImage
     * when the response arrives, not when the upload started.
     */
    private void loadUploadImage(String json) {

        pb_LoaderProduct.setVisibility(View.VISIBLE);
        apiInterface = ApiClient.getClient().create(ApiInterface.class);

        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), json);

        apiInterface.ImageUpload(requestBody).enqueue(new Callback<String>() {
            @Override
            public void onResponse(Call<String> call, Response<String> response) {
                if (response.isSuccessful()) {
                    pb_LoaderProduct.setVisibility(View.GONE);
                    try {
                        JSONObject jsonObject = new JSONObject(response.body());

                        // currentImage 0 fills the main image's path for submit.
                        if (currentImage == 0) {
                            imagePath = jsonObject.getString("filepath");
                        } else {

                            if (additional_images != null && additional_images.size() > 0) {
                                for (int i = 0; i < additional_images.size(); i++) {
                                    // currentImage 3 writes the path into list index 2. The notify
                                    // then redraws the rows, which also shows any locally picked
                                    // bitmap.
                                    if (i == (currentImage - 1)) {
                                        additional_images.get(i).setImagePath(jsonObject.getString("filepath"));
                                    }
                                }
                                additionalImageAdapter.notifyDataSetChanged();
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // A rejected upload keeps the earlier path, so submit sends the previous image
                    // or none.
                    pb_LoaderProduct.setVisibility(View.GONE);
                    Constant.loadToastMessage(activity, activity.getString(R.string.txt_process_failed_please_try_again));
                }
            }

            @Override
            public void onFailure(Call<String> call, Throwable t) {
                pb_LoaderProduct.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Gallery results are recognised by a data URI, whatever the request code. A camera result
     * without a URI falls to the second branch, and anything else, including a cancel, shows an
     * error toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            Uri filePath = data.getData();
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), filePath);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so Bitmap.compress ignores the quality value 20 here.
                bitmap.compress(Bitmap.CompressFormat.PNG, 20, stream);
                byte[] byteArray = stream.toByteArray();
                // Base64.DEFAULT breaks the output into lines with newline characters. The server
                // receives the string with those breaks inside the JSON "file" field.
                String base64Image = Base64.encodeToString(byteArray, Base64.DEFAULT);
                // The upload starts before the preview is updated; the preview does not wait for
                // the server.
                uploader(base64Image);

                if (currentImage == 0) {
                    // The main preview shows a resized bitmap. A row keeps the full bitmap and is
                    // redrawn when the upload response notifies the adapter.
                    iv_Image.setImageBitmap(Constant.getResizedBitmap(bitmap));
                } else {

                    if (additional_images != null && additional_images.size() > 0) {
                        for (int i = 0; i < additional_images.size(); i++) {
                            if (i == (currentImage - 1)) {
                                additional_images.get(i).setImageBitmap(bitmap);
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                Constant.loadToastMessage(activity, ex.toString());
            }
        } else if (requestCode == CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
            try {

                // With no output URI on the capture intent, the camera returns only a small
                // thumbnail under the "data" extra.
                Bitmap thumbnail = (Bitmap) data.getExtras().get("data");

                if (currentImage == 0) {
                    iv_Image.setImageBitmap(Constant.getResizedBitmap(thumbnail));
                }

                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                thumbnail.compress(Bitmap.CompressFormat.PNG, 20, bytes);
                String base64Image = Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT);
                uploader(base64Image);

                // When currentImage is 0, no index equals -1, so only the main preview changes.
                if (additional_images != null && additional_images.size() > 0) {
                    for (int i = 0; i < additional_images.size(); i++) {
                        if (i == (currentImage - 1)) {
                            additional_images.get(i).setImageBitmap(thumbnail);
                        }
                    }
                }
            } catch (Exception er) {
                er.printStackTrace();
                Constant.loadToastMessage(activity, getString(R.string.error));
            }
        } else {
            Constant.loadToastMessage(activity, getString(R.string.error));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 120: {
                // Code 120 comes from showFileChooser; a grant opens the same chooser as
                // showFileChooser_lower_version.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent intent = new Intent();
                    intent.setType("image/*");
                    intent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(intent, getString(R.string.select_picture)), 1);
                } else {
                    Constant.loadToastMessage(activity, getString(R.string.access_denied));
                }
                break;
            }

            case 22: {
                // Code 22 comes from takePhoto, whose array puts storage at index 0 and camera at
                // index 1. Both must be granted before the camera opens.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    takePhoto_lower_version();
                } else {
                    Constant.loadToastMessage(activity, getString(R.string.access_denied));
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Binds additional_images to the horizontal rows. Each row offers a thumbnail, a sort-order
     * field, an edit button that picks a new image, and a close button that removes the row.
     */
    private class AdditionalImageAdapter extends RecyclerView.Adapter<AdditionalImageAdapter.ViewHolderImage> {

        @NonNull
        @Override
        public ViewHolderImage onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(activity).inflate(R.layout.additional_image_adapter, parent, false);
            return new ViewHolderImage(v);
        }

        @Override
        public void onBindViewHolder(ViewHolderImage holder, int position) {

            // The old watcher is removed before setText. Otherwise filling a recycled holder would
            // write this text into the row it showed before, and watchers would pile up on it.
            holder.et_SortOrder.removeTextChangedListener(holder.sortOrderWatcher);
            if (additional_images.get(position).getSort_order() != null) {
                holder.et_SortOrder.setText(additional_images.get(position).getSort_order());
            }

            // A non-empty thumbnail URL is loaded from the server. The empty string of a new row,
            // or a null URL, falls back to the local bitmap, which is resized only in the
            // empty-string case.
            if (additional_images.get(position).getImage() != null) {
                if (additional_images.get(position).getImage().length() > 0) {
                    Constant.glide_image_loader(additional_images.get(position).getImage(), holder.iv_AdditionImage);
                } else if (additional_images.get(position).getImageBitmap() != null) {
                    holder.iv_AdditionImage.setImageBitmap(Constant.getResizedBitmap(additional_images.get(position).getImageBitmap()));
                }
            } else if (additional_images.get(position).getImageBitmap() != null) {
                holder.iv_AdditionImage.setImageBitmap(additional_images.get(position).getImageBitmap());
            }

            // The row is found by its adapter position at click time, so earlier removals do not
            // shift the target.
            holder.ib_Close.setOnClickListener(v -> {
                additional_images.remove(holder.getAdapterPosition());
                additionalImageAdapter.notifyItemRemoved(holder.getAdapterPosition());
            });

            holder.ib_Edit.setOnClickListener(v -> {
                // This uses the position at click time. Tapping edit on the third row
                // (position 2) sets currentImage to 3, and the upload result then maps back to
                // list index 2.
                currentImage = holder.getAdapterPosition() + 1;
                Dialog_ImageSelection fragment = new Dialog_ImageSelection();
                fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                fragment.setImageSelectionHandler(imageSelectionType);
                fragment.show(getChildFragmentManager(), "ImageSelection");
            });

            // The watcher is stored on the holder so that the next bind can remove it. Only
            // non-empty text is written, so clearing the field keeps the last sort order.
            holder.et_SortOrder.addTextChangedListener(holder.sortOrderWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if (s != null) {
                        if (s.length() > 0) {
                            additional_images.get(holder.getAdapterPosition()).setSort_order(s.toString());
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {
                }
            });

        }

        @Override
        public int getItemCount() {
            return additional_images.size();
        }

        /**
         * Holds a row's views and the watcher currently attached to its sort-order field.
         */
        class ViewHolderImage extends RecyclerView.ViewHolder {

            ImageView ib_Edit;
            ImageView iv_AdditionImage;
            ImageView ib_Close;
            EditText et_SortOrder;
            TextWatcher sortOrderWatcher;

            ViewHolderImage(View itemView) {
                super(itemView);
                ib_Edit = itemView.findViewById(R.id.ib_additional_image);
                iv_AdditionImage = itemView.findViewById(R.id.iv_additional_image);
                ib_Close = itemView.findViewById(R.id.ib_close);
                et_SortOrder = itemView.findViewById(R.id.et_sort_order);
            }

        }
    }

    /**
     * Callback of the implemented option-update interface: tells the refresher to reload and
     * closes this dialog.
     */
    @Override
    public void refresh() {
        refresher.refresher();
        dismiss();
    }


    // scrolls to the bottom after the new additional image row has been laid out
    private void sendScroll(){
        // The Handler is bound to the thread that calls sendScroll, the UI thread in the add-row
        // click. After the 100 ms sleep on a background thread, the scroll itself runs on the UI
        // thread.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException ie) {
                }
                handler.post(new Runnable() {
                    public void run() {
                        sv_ModifyProduct.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                });
            }
        }).start();
    }
}
