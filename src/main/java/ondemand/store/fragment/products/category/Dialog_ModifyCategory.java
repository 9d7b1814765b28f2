/*
 * Runs a full-screen dialog that creates or edits a product category. It collects name,
 * description, meta fields, SEO keyword, sort order, status, parent and image, then posts them as
 * JSON to an add or an edit endpoint. In edit mode it first loads the language list, and each
 * language chosen reloads that category's stored fields in that language. The parent comes back
 * from a child category-list dialog through selectedParentCategory, and the image source comes
 * back from a child image-selection dialog through type; a picked image is PNG-encoded,
 * Base64-encoded and uploaded. The callbacks write shared state (parentId, status,
 * selectedLanguageId, CATEGORY_IMAGE_PATH) that the submit handler reads when it builds the
 * request.
 */
package ondemand.store.fragment.products.category;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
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
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import ondemand.store.Api.ApiClient;
import ondemand.store.Api.ApiInterface;
import ondemand.store.R;
import ondemand.store.common.AppLanguageSupport;
import ondemand.store.common.Constant;
import ondemand.store.common.ContentJsonParser;
import ondemand.store.common.instant_transfer.CategoryParent;
import ondemand.store.common.instant_transfer.ImageSelectionType;
import ondemand.store.common.instant_transfer.Refresher;
import ondemand.store.fragment.image_selection.Dialog_ImageSelection;
import ondemand.store.model.Language;
import ondemand.store.model.Model_CategoryInfo;
import ondemand.store.model.Model_EnableDisable;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Dialog_ModifyCategory extends DialogFragment implements CategoryParent, ImageSelectionType {

    /**
     * Request code for the camera intent; onActivityResult checks it to read the thumbnail bitmap.
     * Gallery picks use request code 1 instead.
     */
    protected static final int CAMERA_REQUEST = 2000;
    private View v_ModifyCategoryHolder;
    /**
     * "NEW" selects add mode; any other value taken from the arguments selects edit mode.
     */
    private String type = "NEW";
    /**
     * Server path of the category image, sent as "image" on submit. It is set from the loaded
     * category info in edit mode and replaced by the "filepath" of a successful upload; it stays
     * empty until one of these sets it.
     */
    private String CATEGORY_IMAGE_PATH = "";
    /**
     * Both submit response handlers call this without a null check, so the host must call
     * setRefresher before a submit can get a response.
     */
    Refresher refresher;
    /**
     * Id of the category being edited; stays 0 when the argument is absent or 0. It is also used
     * in the upload filename.
     */
    private int categoryId = 0;
    /**
     * 1 for enabled, 0 for disabled, written by the status spinner listener and sent as "status".
     */
    private int status = 0;
    /**
     * Sent as parent_id; written by the loaded category info or by selectedParentCategory,
     * whichever ran last, and 0 until either runs.
     */
    private int parentId = 0;
    private TextView tv_ParentCategory;
    /**
     * Backs the status spinner; a list index equals the spinner position.
     */
    private ArrayList<Model_EnableDisable> model_enableDisables = new ArrayList<>();
    private Model_CategoryInfo model_categoryInfo;
    private Activity activity;
    ProgressBar pb_LoaderCategory;
    private EditText et_CategoryName;
    private EditText et_Description;
    private EditText et_MetaTagTitle;
    private EditText et_MetaTagDescription;
    private EditText et_MetaTagKeyWord;
    private EditText et_SEOKeyWord;
    private EditText et_SortOrderValue;
    private Spinner s_StatusLoader;
    private Spinner s_LanguageLoader;
    /**
     * Language the form was last loaded in, sent as language_id on edit; set to 0 when the
     * language list is empty or can't be parsed.
     */
    private int selectedLanguageId;
    private ArrayList<Language> languageList = new ArrayList<>();
    private ImageButton ib_CategoryImage;
    private ImageView iv_CategoryImage;
    private ApiInterface apiInterface;
    /**
     * Self-reference handed to the category-list dialog so its choice calls back into this
     * fragment.
     */
    private CategoryParent categoryParent;
    /**
     * Self-reference handed to the image-selection dialog so the chosen source calls back into
     * type.
     */
    private ImageSelectionType imageSelectionType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional: a missing TYPE keeps "NEW", and a missing CATEGORY_ID reads as 0
        // from getInt, so categoryId stays 0.
        Bundle bundle = getArguments();
        if (bundle != null) {
            if (bundle.getString(Constant.TYPE) != null) {
                type = bundle.getString(Constant.TYPE);
            }
            if (bundle.getInt(Constant.CATEGORY_ID) != 0) {
                categoryId = bundle.getInt(Constant.CATEGORY_ID);
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v_ModifyCategoryHolder = inflater.inflate(R.layout.fragment_products_category_modify, container, false);
        // The self-references are set before load, which wires the listeners that pass them to the
        // child dialogs.
        categoryParent = this;
        imageSelectionType = this;
        // load looks up every view inside v_ModifyCategoryHolder, so it has to run after the
        // inflate above.
        load();
        return v_ModifyCategoryHolder;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // Only the context given to super is wrapped with the stored language ("en" when none is
        // stored); activity keeps the original context, so the host must be an Activity or the
        // cast throws.
        super.onAttach(AppLanguageSupport.onAttach(context, "en"));
        activity = (Activity) context;
    }

    /**
     * The callback set here runs after every add or edit HTTP response, whether or not it
     * succeeded.
     */
    public void setRefresher(Refresher refresher) {
        this.refresher = refresher;
    }

    /**
     * Binds the views, creates the API client, sets the title by mode, fills the status spinner
     * and wires the image, submit and parent listeners. In edit mode the existing values arrive
     * later and asynchronously: getLanguageList runs first, and the language selection then calls
     * getCategoryInfo.
     */
    private void load() {

        pb_LoaderCategory = v_ModifyCategoryHolder.findViewById(R.id.pb_loader_category);
        apiInterface = ApiClient.getClient().create(ApiInterface.class);
        s_StatusLoader = v_ModifyCategoryHolder.findViewById(R.id.s_status);
        Button btn_Submit = v_ModifyCategoryHolder.findViewById(R.id.btn_submit_category);
        et_CategoryName = v_ModifyCategoryHolder.findViewById(R.id.et_category_name_value);
        et_Description = v_ModifyCategoryHolder.findViewById(R.id.et_description_value);
        et_MetaTagTitle = v_ModifyCategoryHolder.findViewById(R.id.et_meta_tag_value);
        et_MetaTagDescription = v_ModifyCategoryHolder.findViewById(R.id.et_meta_tag_description_value);
        et_MetaTagKeyWord = v_ModifyCategoryHolder.findViewById(R.id.et_meta_tag_key_word_value);
        et_SEOKeyWord = v_ModifyCategoryHolder.findViewById(R.id.et_seo_key_word_value);
        et_SortOrderValue = v_ModifyCategoryHolder.findViewById(R.id.et_sort_order_value);
        TextView tv_CategoryNameError = v_ModifyCategoryHolder.findViewById(R.id.tv_category_name_error);
        TextView tv_MetaTagError = v_ModifyCategoryHolder.findViewById(R.id.tv_meta_tag_error);
        tv_ParentCategory = v_ModifyCategoryHolder.findViewById(R.id.tv_parent_value);
        s_LanguageLoader = v_ModifyCategoryHolder.findViewById(R.id.s_language_loader);
        TextView tv_Title = v_ModifyCategoryHolder.findViewById(R.id.tv_category_title);
         ib_CategoryImage = v_ModifyCategoryHolder.findViewById(R.id.ib_image);
         iv_CategoryImage = v_ModifyCategoryHolder.findViewById(R.id.iv_category);


        // Add mode has no language choice and loads no stored values, so selectedLanguageId stays
        // 0 and is never sent.
        if (type.equals("NEW")) {
            tv_Title.setText(getString(R.string.category_add));
            s_LanguageLoader.setVisibility(View.GONE);
        } else {
            tv_Title.setText(getString(R.string.category_edit));
            s_LanguageLoader.setVisibility(View.VISIBLE);
            getLanguageList();
        }

        assignModelEnableDisable();

        // Opens the image-source chooser; the user's choice comes back through type(boolean).
        ib_CategoryImage.setOnClickListener(view -> {
            Dialog_ImageSelection dialog_imageSelection = new Dialog_ImageSelection();
            dialog_imageSelection.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            dialog_imageSelection.setImageSelectionHandler(imageSelectionType);
            dialog_imageSelection.show(getChildFragmentManager(), "ImageSelection");
        });

        btn_Submit.setOnClickListener(view -> {

            String strCategory = null;

            // A request is built only when both name and meta title are non-empty. Otherwise
            // nothing is sent, and only the error labels further down change.
            if (et_CategoryName.getText().toString().length() > 0 && et_MetaTagTitle.getText().toString().length() > 0) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("name", et_CategoryName.getText().toString());
                    jsonObject.put("description", et_Description.getText().toString());
                    // parentId, status and CATEGORY_IMAGE_PATH hold whatever the callbacks last
                    // wrote. For example, a successful upload before submit makes "image" the
                    // returned filepath; without one it is the loaded path, or an empty string in
                    // add mode.
                    jsonObject.put("parent_id", parentId);
                    jsonObject.put("meta_title", et_MetaTagTitle.getText().toString());
                    jsonObject.put("meta_description", et_MetaTagDescription.getText().toString());
                    jsonObject.put("meta_keyword", et_MetaTagKeyWord.getText().toString());
                    // The sort order goes out as raw text, so an empty field sends an empty
                    // string, not a number.
                    jsonObject.put("sort_order", et_SortOrderValue.getText().toString());
                    jsonObject.put("status", status);
                    jsonObject.put("image", CATEGORY_IMAGE_PATH);
                    jsonObject.put("keyword", et_SEOKeyWord.getText().toString());

                    // Add mode posts the fields with the stored token only; no category or
                    // language id is attached.
                    if (type.equals("NEW")) {
                        pb_LoaderCategory.setVisibility(View.VISIBLE);

                        strCategory = jsonObject.toString();
                        RequestBody requestBodyCategory = RequestBody.create(MediaType.parse("application/json"), strCategory);

                        Call<String> stringCall = apiInterface.addCategory(Constant.DataGetValue(activity, Constant.Token), requestBodyCategory);
                        stringCall.enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(@NotNull Call<String> call, @NotNull Response<String> response) {
                                pb_LoaderCategory.setVisibility(View.GONE);
                                // The refresher runs on any HTTP response, so the host reloads
                                // even when an error status keeps the dialog open. A network
                                // failure only hides the loader.
                                refresher.refresher();
                                if (response.isSuccessful()) {
                                    dismiss();
                                }
                            }

                            @Override
                            public void onFailure(@NotNull Call<String> call, @NotNull Throwable t) {
                                pb_LoaderCategory.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        pb_LoaderCategory.setVisibility(View.VISIBLE);
                        // Edit mode adds the category id and the language selected last, so the
                        // server receives the language whose values the form last loaded.
                        jsonObject.put("category_id",categoryId);
                        jsonObject.put("language_id", selectedLanguageId);

                        strCategory = jsonObject.toString();
                        RequestBody requestBodyCategory = RequestBody.create(MediaType.parse("application/json"), strCategory);

                        Call<String> stringCall = apiInterface.editCategory(Constant.DataGetValue(activity, Constant.Token), requestBodyCategory);
                        stringCall.enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(@NotNull Call<String> call, @NotNull Response<String> response) {
                                pb_LoaderCategory.setVisibility(View.GONE);
                                refresher.refresher();
                                if (response.isSuccessful()) {
                                    dismiss();
                                }
                            }

                            @Override
                            public void onFailure(@NotNull Call<String> call, @NotNull Throwable t) {
                                pb_LoaderCategory.setVisibility(View.GONE);
                            }
                        });
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    pb_LoaderCategory.setVisibility(View.GONE);
                }
            }

            // The error labels are updated on every click after the request decision, so a valid
            // submit also clears labels shown by an earlier attempt.
            if (et_CategoryName.getText().toString().length() > 0) {
                tv_CategoryNameError.setVisibility(View.GONE);
            } else {
                tv_CategoryNameError.setVisibility(View.VISIBLE);
            }

            if (et_MetaTagTitle.getText().toString().length() > 0) {
                tv_MetaTagError.setVisibility(View.GONE);
            } else {
                tv_MetaTagError.setVisibility(View.VISIBLE);
            }

        });

        // The chosen parent returns through selectedParentCategory, which sets both parentId and
        // this label.
        tv_ParentCategory.setOnClickListener(view -> {
            Dialog_CategoryList dialog_categoryList = new Dialog_CategoryList();
            dialog_categoryList.setParentCategoryTransfer(categoryParent);
            dialog_categoryList.show(getChildFragmentManager(), "DialogCategory");
        });
    }

    /**
     * Fixed two-entry list: the first entry (Enable) has value 1, the second (Disable) has value 0.
     * The spinner position equals the list index.
     */
    private void assignModelEnableDisable() {

        Model_EnableDisable model_enableDisable = new Model_EnableDisable();
        model_enableDisable.setName(getString(R.string.enable));
        model_enableDisable.setValue(1);
        model_enableDisables.add(model_enableDisable);

        model_enableDisable = new Model_EnableDisable();
        model_enableDisable.setName(getString(R.string.disable));
        model_enableDisable.setValue(0);
        model_enableDisables.add(model_enableDisable);

        // The adapter keeps this same list, so an index means the same entry in the list, the
        // adapter and the spinner.
        s_StatusLoader.setAdapter(new SpinnerStatusAdapter(model_enableDisables));
        s_StatusLoader.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps the selected position back to its value; for example, position 1 (Disable)
                // sets status to 0.
                if (model_enableDisables != null && model_enableDisables.get(position).getName() != null) {
                    status = model_enableDisables.get(position).getValue();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Fetches the stored values of categoryId in the given language and copies them into the form
     * and the shared state. The language spinner listener calls it once for each selection.
     */
    private void getCategoryInfo(int language_id) {

        pb_LoaderCategory.setVisibility(View.VISIBLE);
        Call<String> stringCall = apiInterface.getCategoryInfo(Constant.DataGetValue(activity, Constant.Token),categoryId,language_id);
        stringCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NotNull Call<String> call, @NotNull Response<String> response) {
                pb_LoaderCategory.setVisibility(View.GONE);
                if (response.isSuccessful()) {
                    model_categoryInfo = ContentJsonParser.getCategoryInfo(response.body());
                    if (model_categoryInfo != null) {

                        // parentId and the image path are overwritten whenever a load succeeds, so
                        // a parent picked or an image uploaded before the response arrives is
                        // replaced.
                        parentId = model_categoryInfo.getParentId();
                        CATEGORY_IMAGE_PATH = model_categoryInfo.getImage();

                        // Only the preview uses the thumbnail; the submit sends the full image
                        // path stored above.
                        if (model_categoryInfo.getThumpImage() != null) {
                            Constant.glide_image_loader(model_categoryInfo.getThumpImage(),iv_CategoryImage);
                        }

                        // A text field is set only when the server value is non-null and
                        // non-empty. When the user switches language and the new language has a
                        // blank description, the field keeps the previous language's text.
                        if (model_categoryInfo.getName() != null && model_categoryInfo.getName().length() > 0) {
                            et_CategoryName.setText(model_categoryInfo.getName());
                        }

                        if (model_categoryInfo.getDescription() != null && model_categoryInfo.getDescription().length() > 0) {
                            et_Description.setText(model_categoryInfo.getDescription());
                        }

                        if (model_categoryInfo.getMetaTitle() != null && model_categoryInfo.getMetaTitle().length() > 0) {
                            et_MetaTagTitle.setText(model_categoryInfo.getMetaTitle());
                        }

                        if (model_categoryInfo.getMetaDescription() != null && model_categoryInfo.getMetaDescription().length() > 0) {
                            et_MetaTagDescription.setText(model_categoryInfo.getMetaDescription());
                        }

                        if (model_categoryInfo.getMetaKeyword() != null && model_categoryInfo.getMetaKeyword().length() > 0) {
                            et_MetaTagKeyWord.setText(model_categoryInfo.getMetaKeyword());
                        }

                        if (model_categoryInfo.getKeyword() != null && model_categoryInfo.getKeyword().length() > 0) {
                            et_SEOKeyWord.setText(model_categoryInfo.getKeyword());
                        }

                        // A null or zero sort order leaves the field as it was, so 0 is never
                        // written into it.
                        if (model_categoryInfo.getSortOrder() != null && model_categoryInfo.getSortOrder() != 0) {
                            et_SortOrderValue.setText(String.valueOf(model_categoryInfo.getSortOrder()));
                        }

                        if (model_categoryInfo.getPath() != null) {
                            tv_ParentCategory.setText(model_categoryInfo.getPath());
                        }

                        // A status of 1 selects position 0 (Enable); any other value selects
                        // position 1 (Disable), matching the order built in
                        // assignModelEnableDisable.
                        if (model_categoryInfo.getStatus() != null) {
                            if (model_categoryInfo.getStatus() == 1) {
                                s_StatusLoader.setSelection(0);
                            } else {
                                s_StatusLoader.setSelection(1);
                            }
                        }
                    }
                }
            }

            @Override
            public void onFailure(@NotNull Call<String> call, @NotNull Throwable t) {
                pb_LoaderCategory.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Loads the selectable languages for edit mode; the request carries the app's current language
     * id and code.
     */
    private void getLanguageList() {

        pb_LoaderCategory.setVisibility(View.VISIBLE);
        Call<String> stringCall = apiInterface.getLanguage(Constant.current_language_id(), Constant.current_language_code());
        stringCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NotNull Call<String> call, @NotNull Response<String> response) {
                pb_LoaderCategory.setVisibility(View.GONE);

                if (response.isSuccessful()) {
                    languageList = ContentJsonParser.getLanguage(response.body());
                    if (languageList != null) {

                        if (languageList.size() > 0) {

                            int currentLanguagePosition = 0;

                            // The loop doesn't stop at the first match, so when several entries
                            // are flagged default the last one wins. When none is flagged,
                            // position 0 is selected.
                            for (int i = 0; i < languageList.size(); i++) {
                                if (languageList.get(i).isDefault()) {
                                    currentLanguagePosition = i;
                                    // Language ids arrive as strings; a non-numeric id makes
                                    // Integer.valueOf throw NumberFormatException.
                                    selectedLanguageId = Integer.valueOf(languageList.get(i).getLanguage_id());
                                }
                            }
                            // The adapter and listener are installed before setSelection so that
                            // the default position is applied to the new list.
                            s_LanguageLoader.setAdapter(new SpinnerLanguageAdapter());
                            s_LanguageLoader.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    if (languageList != null && languageList.get(position).getName() != null) {
                                        selectedLanguageId = Integer.valueOf(languageList.get(position).getLanguage_id());
                                        // Every selection reloads the category, so choosing a
                                        // language refills the form with that language's values
                                        // and updates the id used on submit.
                                        getCategoryInfo(selectedLanguageId);
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                            s_LanguageLoader.setSelection(currentLanguagePosition);
                        } else {
                            // With an empty list the spinner is hidden and edits are sent with
                            // language_id 0.
                            selectedLanguageId = 0;
                            s_LanguageLoader.setVisibility(View.GONE);
                        }
                    } else {
                        // The same fallback applies when the parser returns null.
                        selectedLanguageId = 0;
                        s_LanguageLoader.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(@NotNull Call<String> call, @NotNull Throwable t) {
                pb_LoaderCategory.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when no dialog window exists, for example when the fragment is
        // embedded rather than shown as a dialog. In that case no layout change is made.
        if (getDialog() == null) {
            return;
        }
        if (getDialog().getWindow() != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            // Both dimensions are MATCH_PARENT, so the dialog window fills the screen.
            getDialog().getWindow().setLayout(width, height);
        }
    }

    @Override
    public void selectedParentCategory(int id, String name) {
        // No check is made against categoryId; the id is stored as given and sent as parent_id on
        // the next submit.
        parentId = id;
        tv_ParentCategory.setText(name);
    }

    /**
     * Called by the image-selection dialog: false means gallery, true means camera. On API 16 and
     * up, when a needed permission is not granted it goes through showFileChooser or takePhoto;
     * when it is granted it launches the gallery picker or the camera directly. Below API 16 it
     * always launches directly.
     */
    @Override
    public void type(boolean isCamera) {
        if (!isCamera) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    showFileChooser();
                } else {
                    showFileChooser_lower_version();
                }
            } else {
                showFileChooser_lower_version();
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        || ContextCompat.checkSelfPermission(activity, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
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
     * Asks for storage and camera permissions together under code 22, which
     * onRequestPermissionsResult handles by opening the camera. The rationale toast is only shown
     * first; the request is made in both branches.
     */
    private void takePhoto() {
        if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(activity, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Constant.loadToastMessage(activity, getString(R.string.permission_to_read_storage));
                requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA}, 22);
            } else {
                requestPermissions(new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA}, 22);
            }
        } else {
            // With both permissions already held, it goes straight to the camera intent.
            takePhoto_lower_version();
        }
    }

    /**
     * Starts the camera only if some app resolves the capture intent. No output URI is given, so
     * the result carries a small bitmap in the "data" extra.
     */
    private void takePhoto_lower_version() {
        try {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                startActivityForResult(intent, CAMERA_REQUEST);
            }
        } catch (Exception e) {
            Constant.loadToastMessage(activity, getString(R.string.error));
        }
    }


    /**
     * Opens a chooser for any image type under request code 1; the result arrives as a URI in
     * onActivityResult.
     */
    private void showFileChooser_lower_version() {
        Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(galleryIntent, getString(R.string.select_picture)), 1);
    }

    /**
     * Acts only when storage permission is missing, requesting it through the activity with code
     * 120. Code 120 is the case that onRequestPermissionsResult handles by opening the gallery
     * picker.
     */
    private void showFileChooser() {
        if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, android.Manifest.permission.READ_EXTERNAL_STORAGE)) {
                Constant.loadToastMessage(activity, getString(R.string.permission_to_read_external_memory));
                ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 120);
            } else {
                ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, 120);
            }
        }
    }

    /**
     * Wraps the Base64 image in the upload JSON. The filename comes from categoryId: 15 gives
     * "category_15.png", and add mode always gives "category_0.png".
     */
    private void uploader(String data) {
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("type", "2");
            jsonObject.put("filename", "category_" + categoryId + ".png");
            jsonObject.put("file", data);

            loadUploadImage(jsonObject.toString());

        } catch (Exception e) {
            // A JSON failure shows the exception text as a toast, and nothing is uploaded.
            Constant.loadToastMessage(activity, e.toString());
        }
    }

    /**
     * Posts the image without a token on a freshly created client. On success, "filepath" from the
     * response becomes CATEGORY_IMAGE_PATH; if parsing fails the error is only logged, and the
     * previous path stays in place.
     */
    private void loadUploadImage(String json) {

        pb_LoaderCategory.setVisibility(View.VISIBLE);
        apiInterface = ApiClient.getClient().create(ApiInterface.class);
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), json);

        Call<String> stringCall = apiInterface.ImageUpload(requestBody);
        stringCall.enqueue(new Callback<String>() {
            @Override
            public void onResponse(@NotNull Call<String> call, @NotNull Response<String> response) {
                if (response.isSuccessful()) {
                    pb_LoaderCategory.setVisibility(View.GONE);
                    try {
                        JSONObject jsonObject = new JSONObject(response.body());
                        CATEGORY_IMAGE_PATH = jsonObject.getString("filepath");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    pb_LoaderCategory.setVisibility(View.GONE);
                    // An HTTP error status shows a retry toast and leaves CATEGORY_IMAGE_PATH
                    // unchanged.
                    Constant.loadToastMessage(activity, activity.getString(R.string.txt_process_failed_please_try_again));
                }
            }

            @Override
            public void onFailure(@NotNull Call<String> call, @NotNull Throwable t) {
                pb_LoaderCategory.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The URI branch below is tested first, for any request code; the camera branch is reached
        // only when the result has no URI. Any other outcome, including a cancelled pick, shows
        // the error toast.
        super.onActivityResult(requestCode, resultCode, data);

        // A picked gallery image comes back as a URI; a camera capture comes back as a thumbnail bitmap in the extras
        if (resultCode == Activity.RESULT_OK && null != data && null != data.getData()) {
            Uri uri = data.getData();
            try {
                Bitmap bmp = MediaStore.Images.Media.getBitmap(activity.getContentResolver(), uri);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument of 20 has no effect on the output.
                bmp.compress(Bitmap.CompressFormat.PNG, 20, stream);
                // The upload starts before the preview is set, and the preview is shown whatever
                // the upload's outcome.
                uploader(Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT));
                iv_CategoryImage.setImageBitmap(bmp);
            } catch (Exception e) {
                Constant.loadToastMessage(activity, e.toString());
            }
        } else if (requestCode == CAMERA_REQUEST) {
            try {
                // A null intent or missing extras makes this throw; the catch turns that into the
                // error toast.
                Bitmap imageBitmap = (Bitmap) data.getExtras().get("data");
                iv_CategoryImage.setImageBitmap(imageBitmap);
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                imageBitmap.compress(Bitmap.CompressFormat.PNG, 20, stream);
                uploader(Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT));
            } catch (Exception e) {
                Constant.loadToastMessage(activity, getString(R.string.error));
            }
        } else {
            Constant.loadToastMessage(activity, getString(R.string.error));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 22:
                // Code 22 asked for storage then camera, so both grant entries must be granted
                // before the camera opens.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                        grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                    takePhoto_lower_version();
                } else {
                    Constant.loadToastMessage(activity, getString(R.string.access_denied));
                }
                break;
            case 120:
                // Code 120 asked only for storage; granting it opens the same gallery chooser as
                // showFileChooser_lower_version.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Intent galleryIntent = new Intent();
                    galleryIntent.setType("image/*");
                    galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
                    startActivityForResult(Intent.createChooser(galleryIntent, getString(R.string.select_picture)), 1);
                } else {
                    Constant.loadToastMessage(activity, getString(R.string.access_denied));
                }
                break;
            default:
                // Other request codes are passed to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Reads the outer languageList field on every call, so it reflects the list that
     * getLanguageList assigned before installing this adapter.
     */
    private class SpinnerLanguageAdapter extends BaseAdapter implements SpinnerAdapter {

        @Override
        public int getCount() {
            return languageList.size();
        }

        @Override
        public Object getItem(int position) {
            return languageList.get(position).getName();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            TextView txt = new TextView(activity);
            txt.setPadding(10, 5, 5, 5);
            txt.setTextSize(14);
            // A current language id of 1 puts the arrow drawable on the right of the text; any
            // other id puts it on the left.
            if (Constant.current_language_id() == 1) {
                txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_drop_down_grey_500_24dp, 0);
            } else {
                txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_drop_down_grey_500_24dp, 0, 0, 0);
            }

            txt.setText(languageList.get(position).getName());
            txt.setTextColor(getResources().getColor(R.color.grey_500));
            return txt;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            final TextView txt = new TextView(activity);
            txt.setPadding(16, 16, 16, 16);
            txt.setTextSize(14);
            txt.setGravity(Gravity.START);
            txt.setText(languageList.get(position).getName());
            return txt;
        }
    }

    /**
     * Shows the two status entries; the spinner position maps to the same index in the list it
     * holds.
     */
    private class SpinnerStatusAdapter extends BaseAdapter implements SpinnerAdapter {
        private ArrayList<Model_EnableDisable> Status = new ArrayList<>();

        SpinnerStatusAdapter(ArrayList<Model_EnableDisable> status) {
            // The list passed in replaces the empty initial one, so the adapter shares the
            // fragment's model_enableDisables instance.
            this.Status = status;
        }

        @Override
        public int getCount() {
            return Status.size();
        }

        @Override
        public Object getItem(int i) {
            return Status.get(i).getName();
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            TextView txt = new TextView(activity);
            txt.setPadding(10, 5, 5, 5);
            txt.setTextSize(14);
            if (Constant.current_language_id() == 1) {
                txt.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_arrow_drop_down_grey_500_24dp, 0);
            } else {
                txt.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_arrow_drop_down_grey_500_24dp, 0, 0, 0);
            }
            txt.setText(Status.get(i).getName());
            txt.setTextColor(getResources().getColor(R.color.grey_500));
            return txt;
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            final TextView txt = new TextView(activity);
            txt.setPadding(16, 16, 16, 16);
            txt.setTextSize(14);
            txt.setGravity(Gravity.START);
            txt.setText(Status.get(position).getName());
            return txt;

        }
    }
}
