/*
 * Shows a small image-source picker dialog. The photo button calls type(true) and the gallery
 * button calls type(false) on the ImageSelectionType callback, and each then closes the dialog. A
 * tap on the ll_FileChooser layout closes it without calling anything. The callback has to be set
 * through setImageSelectionHandler before a button is tapped, because the click handlers read the
 * field at click time, not when they are attached.
 */
package ondemand.store.fragment.image_selection;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;

import ondemand.store.R;
import ondemand.store.common.AppLanguageSupport;
import ondemand.store.common.instant_transfer.ImageSelectionType;

public class Dialog_ImageSelection extends DialogFragment {

    private View v_ImageSelectionHolder;
    /**
     * Stays null until setImageSelectionHandler is called; both image buttons dereference it on
     * click.
     */
    private ImageSelectionType imageSelectionType;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, final ViewGroup container, Bundle bundle) {
        v_ImageSelectionHolder = layoutInflater.inflate(R.layout.dialog_image_picker, container, false);
        load();
        return v_ImageSelectionHolder;
    }

    @Override
    public void onAttach(Context context) {
        // The language-wrapped context is what reaches super.onAttach: the stored language, or "en"
        // when none is stored.
        super.onAttach(AppLanguageSupport.onAttach(context, "en"));
    }

    public void setImageSelectionHandler(ImageSelectionType imageSelectionType){
        this.imageSelectionType = imageSelectionType;
    }

    /**
     * Runs from onCreateView right after inflation, so the three views it looks up already exist
     * in v_ImageSelectionHolder.
     */
    private void load(){
        LinearLayout ll_FileChooser = v_ImageSelectionHolder.findViewById(R.id.ll_file_chooser);
        ImageButton ib_ByGallery = v_ImageSelectionHolder.findViewById(R.id.ib_by_gallery);
        ImageButton ib_ByPhoto = v_ImageSelectionHolder.findViewById(R.id.ib_by_photo);

        ll_FileChooser.setOnClickListener(view -> {
            dismiss();
        });

        ib_ByGallery.setOnClickListener(view -> {
            imageSelectionType.type(false);
            dismiss();
        });

        ib_ByPhoto.setOnClickListener(view -> {
            imageSelectionType.type(true);
            dismiss();
        });
    }

}
