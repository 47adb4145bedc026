package ru.pelvaFen.ui.fragments;

import androidx.fragment.app.Fragment;

/**
 * The root of the app's own fragments.
 */
public class BaseFragment extends Fragment {
}
