/*
 * Presents a full-screen dialog fragment: getTheme supplies its style, and onCreateView widens the
 * dialog window to fill the screen with a transparent background before inflating its content
 * layout.
 */
package com.jalteren.app.ui.login;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.jalteren.app.R;

public class CodeConfirmationScreen extends DialogFragment {

    private View rootView;
    private Activity activity;
    private LoginActivity parrentActivity;

    /**
     * Keeps the given login activity; the no-argument form leaves this reference null, so a dialog
     * rebuilt by the system has none.
     */
    public CodeConfirmationScreen(LoginActivity parent) {
        this.parrentActivity = parent;
    }

    /**
     * Used when the system rebuilds the dialog after a restart.
     */
    public CodeConfirmationScreen() {
    }

    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Window setup sits in a try, so a failure there, such as a missing dialog or window, only
        // logs and the layout is still inflated.
        try {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            activity = getActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
        rootView = inflater.inflate(R.layout.share_file_dialog_fragment_layout, container);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public int getTheme() {
        return R.style.DialogTheme;
    }

}
