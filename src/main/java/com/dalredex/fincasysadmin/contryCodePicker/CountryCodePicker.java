package com.dalredex.fincasysadmin.contryCodePicker;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The country code field of the login screens; the picker itself is com.hbb20's.
 */
public class CountryCodePicker extends com.hbb20.CountryCodePicker {

    /**
     * Only the XML inflation constructor exists, so the picker is created from layouts.
     */
    public CountryCodePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
