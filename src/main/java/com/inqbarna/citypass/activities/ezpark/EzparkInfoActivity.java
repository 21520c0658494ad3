package com.inqbarna.citypass.activities.ezpark;

import com.inqbarna.citypass.EntelInfoActivity;

/**
 * EzPark information screen: the same info.html page as EntelInfoActivity.
 */
public class EzparkInfoActivity extends EntelInfoActivity {
}
