/*
 * Binds each registration image entry to a grid cell. When the entry holds a bitmap, the cell
 * hides the flFlame frame and shows a bitmap created from the entry's bitmap in ivPic; otherwise
 * it shows the frame and clears ivPic. The title gets the entry's name plus one of two fixed
 * suffixes, chosen by requireFlag. convert sends every row to bindImage, and getImages returns the
 * list reference given to the constructor.
 */
package com.talnevel.dzgplus.adapter;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talnevel.dzgplus.data.response.RegisterImageResponse;
import com.talnevel.klehb.R;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class RegisterImageGridAdapter extends BaseQuickAdapter<RegisterImageResponse.ImageListInfo, BaseViewHolder> {
    private final ArrayList<RegisterImageResponse.ImageListInfo> images;

    public RegisterImageGridAdapter(ArrayList<RegisterImageResponse.ImageListInfo> arrayList) {
        super(R.layout.item_register_image_bg, arrayList);
        Intrinsics.checkParameterIsNotNull(arrayList, "data");
        this.images = arrayList;
    }

    protected void bindImage(BaseViewHolder baseViewHolder, RegisterImageResponse.ImageListInfo imageListInfo) {
        String requiredName;
        // A null entry skips the image views entirely, so a recycled cell keeps the previous
        // entry's picture and frame state.
        if (imageListInfo != null) {
            // Despite its name, getUploadUrl returns a Bitmap. When it is null, flFlame is shown
            // and ivPic is hidden and cleared.
            Bitmap uploadUrl = imageListInfo.getUploadUrl();
            if (uploadUrl != null) {
                if (baseViewHolder != null) {
                    baseViewHolder.setGone(R.id.flFlame, false);
                }
                if (baseViewHolder != null) {
                    baseViewHolder.setVisible(R.id.ivPic, true);
                }
                // An identity matrix over the full source bounds applies no scaling or rotation,
                // so ivPic receives a bitmap with the source's width and height.
                Matrix matrix = new Matrix();
                if (baseViewHolder != null) {
                    baseViewHolder.setImageBitmap(R.id.ivPic, Bitmap.createBitmap(uploadUrl, 0, 0, uploadUrl.getWidth(), uploadUrl.getHeight(), matrix, true));
                }
            } else if (baseViewHolder != null) {
                baseViewHolder.setGone(R.id.flFlame, true);
                baseViewHolder.setVisible(R.id.ivPic, false);
                baseViewHolder.setImageBitmap(R.id.ivPic, null);
            }
        }
        // Only a requireFlag equal to the string 1 picks the first suffix. A null entry, a null
        // flag or any other value picks the second. StringBuilder appends a null name as the text
        // null, so a null name with flag 1 gives null followed by the first suffix.
        if (Intrinsics.areEqual(imageListInfo != null ? imageListInfo.getRequireFlag() : null, "1")) {
            if (baseViewHolder != null) {
                StringBuilder sb = new StringBuilder();
                if (imageListInfo != null) {
                    requiredName = imageListInfo.getName();
                } else {
                    requiredName = null;
                }
                baseViewHolder.setText(R.id.tvTitle, sb.append(requiredName).append("(必填)").toString());
            }
        } else if (baseViewHolder != null) {
            StringBuilder sb2 = new StringBuilder();
            String optionalName = null;
            if (imageListInfo != null) {
                optionalName = imageListInfo.getName();
            }
            baseViewHolder.setText(R.id.tvTitle, sb2.append(optionalName).append("(选填)").toString());
        }
    }

    /**
     * Returns the list reference kept by the constructor, the same one passed to the base adapter.
     */
    public final ArrayList<RegisterImageResponse.ImageListInfo> getImages() {
        return this.images;
    }

    @Override // com.chad.library.adapter.base.BaseQuickAdapter
    public void convert(BaseViewHolder baseViewHolder, RegisterImageResponse.ImageListInfo imageListInfo) {
        bindImage(baseViewHolder, imageListInfo);
    }
}
