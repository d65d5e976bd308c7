/*
 * Binds upload slots for a business-filing form. Each row gets a title and a sample background
 * chosen by slot id. Once the user's picture exists as a bitmap, that picture is shown rotated a
 * quarter turn in place of the empty frame.
 */
package com.talnevel.dzgplus.adapter;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talnevel.dzgplus.data.response.BusinessFillingUploadImageEntity;
import com.talnevel.klehb.R;

import java.util.ArrayList;

public final class BusinessFillerGridAdapter extends BaseQuickAdapter<BusinessFillingUploadImageEntity, BaseViewHolder> {

    private final ArrayList<BusinessFillingUploadImageEntity> dataItems;

    public BusinessFillerGridAdapter(ArrayList<BusinessFillingUploadImageEntity> data) {
        super(R.layout.item_business_filling_image_bg, data);
        dataItems = data;
    }

    @Override
    protected void convert(BaseViewHolder baseViewHolder, BusinessFillingUploadImageEntity businessFillingUploadImageEntity) {
        if (baseViewHolder != null) {
            baseViewHolder.setText(R.id.tvTitle, businessFillingUploadImageEntity != null ? businessFillingUploadImageEntity.getTitle() : null);
        }
        // Only ids 3 and 4 get a sample background (certificate front and back); rows with any
        // other id have no background set here.
        if (businessFillingUploadImageEntity != null && businessFillingUploadImageEntity.getId() == 3) {
            if (baseViewHolder != null) {
                baseViewHolder.setBackgroundRes(R.id.ivCertificateFront, R.drawable.business_certificate_front);
            }
        } else if (businessFillingUploadImageEntity != null && businessFillingUploadImageEntity.getId() == 4) {
            if (baseViewHolder != null) {
                baseViewHolder.setBackgroundRes(R.id.ivCertificateFront, R.drawable.business_certificate_behind);
            }
        }

        // With no bitmap, the frame is shown and the picture view is hidden.
        Bitmap upload = businessFillingUploadImageEntity != null ? businessFillingUploadImageEntity.getUploadUrl() : null;
        if (upload != null) {
            if (baseViewHolder != null) {
                baseViewHolder.setGone(R.id.flFlame, false);
            }
            if (baseViewHolder != null) {
                baseViewHolder.setVisible(R.id.ivPic, true);
            }

            // Each bind makes a new bitmap turned 90 degrees, so width and height swap: a 400×300
            // upload is shown as 300×400. The filter flag smooths the result.
            Matrix matrix = new Matrix();
            matrix.setRotate(90);
            // The rotated copy replaces only the local reference; the entity keeps its unrotated
            // bitmap, so a later bind rotates from the original again rather than stacking turns.
            upload = Bitmap.createBitmap(upload, 0, 0, upload.getWidth(), upload.getHeight(), matrix, true);
            if (baseViewHolder != null) {
                baseViewHolder.setImageBitmap(R.id.ivPic, upload);
            }

        } else if (baseViewHolder != null) {
            baseViewHolder.setGone(R.id.flFlame, true);
            baseViewHolder.setVisible(R.id.ivPic, false);
        }
    }

}
