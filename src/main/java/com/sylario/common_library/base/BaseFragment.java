package com.sylario.common_library.base;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * The fragment base: the context it is attached to, and the activity that hosts it.
 */
public abstract class BaseFragment extends Fragment {

    public Context mContext;

    public abstract Activity getHostActivity();

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        mContext = context;
    }
}
