/*
 * Inflates the release_fragment layout into its container without attaching it, and adds no
 * behaviour of its own.
 */
package com.brinodex.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.brinodex.app.R;

public class ReleaseFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.release_fragment,container,false);
    }
}
