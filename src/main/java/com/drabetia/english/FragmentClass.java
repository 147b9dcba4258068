package com.drabetia.english;

import android.net.Uri;
import android.view.View;

import androidx.fragment.app.Fragment;

/**
 * Base of the app's fragments: parent_view holds the fragment's inflated root view, and the
 * activity hears from the fragment through OnFragmentInteractionListener.
 */
public class FragmentClass extends Fragment {
    /**
     * Set in onCreateView and null before it; LearnerFragment's helpers check it before use.
     */
    protected View parent_view;

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
