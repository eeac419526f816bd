/*
 * Declares an empty DialogFragment subclass that adds no members.
 */
package com.evveria.fragments;

import android.app.DialogFragment;

public class My_HomeFragment  extends DialogFragment{
}
