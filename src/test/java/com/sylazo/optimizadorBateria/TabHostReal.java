package com.sylazo.optimizadorBateria;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost shadow keeps the tabs to itself, outside the TabWidget that the app
 * reads. These empty shadows take its place, so the framework's TabHost and TabSpec run as on a
 * device. robolectric.properties registers them.
 */
@Implements(TabHost.class)
public class TabHostReal extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class TabSpecReal {
    }
}
