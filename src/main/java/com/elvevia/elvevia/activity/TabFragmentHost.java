/*
 * Declares a platform Fragment subclass that adds no members of its own.
 */
package com.elvevia.elvevia.activity;

import android.app.Fragment;

public class TabFragmentHost extends Fragment {
}
