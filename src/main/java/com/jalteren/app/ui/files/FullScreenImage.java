/*
 * Shows one bitmap in a full-screen dialog with a transparent window and the DialogTheme style.
 * The bitmap is passed to the constructor and placed on the layout's image view in onViewCreated.
 * An instance without a bitmap dismisses itself in onCreate.
 */
package com.jalteren.app.ui.files;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.jalteren.app.R;

public class FullScreenImage extends DialogFragment {

    private Activity activity;
    private Bitmap mBitmap;
    private View rootView;

    public FullScreenImage(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    /**
     * Used when the system rebuilds the dialog after a restart; it has no bitmap then, so it closes.
     */
    public FullScreenImage() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mBitmap == null) dismiss();
    }

    @SuppressLint("InflateParams")
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Stretches the dialog window to the screen and clears its background; a failure here is
        // printed and the view is still inflated.
        try {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            activity = getActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
        rootView = inflater.inflate(R.layout.full_screen_layout, container);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((ImageView) view.findViewById(R.id.fullScreenImage)).setImageBitmap(mBitmap);
    }

    /**
     * DialogFragment uses this style when it creates its dialog.
     */
    @Override
    public int getTheme() {
        return R.style.DialogTheme;
    }
}
