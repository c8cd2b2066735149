/*
 * Declares one method, applyAdapt, receiving any target object together with an Activity.
 */
package com.ixnoria.autosize;

import android.app.Activity;

public interface AutoAdaptStrategy {

    void applyAdapt(Object target, Activity activity);
}
