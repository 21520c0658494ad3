/*
 * Empty FragmentActivity with no behavior beyond the inherited defaults.
 */
package com.inqbarna.citypass.activities;

import android.support.v4.app.FragmentActivity;

public class TutorialActivity extends FragmentActivity {
}
