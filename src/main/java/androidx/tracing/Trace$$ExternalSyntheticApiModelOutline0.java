/*
 * Static wrappers that forward each call unchanged to one platform or widget method, constructor
 * or field, so callers reach those members through a single static entry point. No method keeps
 * state, so calls may come in any order. Overloads share the name m and differ by parameter types;
 * an m$1 variant reaches a second member on the same receiver type.
 */
package androidx.tracing;

import android.content.Context;
import android.content.res.TypedArray;
import android.content.res.loader.ResourcesLoader;
import android.util.AttributeSet;
import android.view.ViewStructure;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.autofill.AutofillId;
import android.view.inputmethod.EditorInfo;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.bottomappbar.BottomAppBar;
import com.google.android.material.navigation.NavigationBarItemView;
import com.google.android.material.textfield.TextInputLayout;

import java.util.Map;

public final /* synthetic */ class Trace$$ExternalSyntheticApiModelOutline0 {
    public static /* synthetic */ AutofillId m(TextInputLayout textInputLayout) {
        return textInputLayout.getAutofillId();
    }

    /**
     * Builds a new loader on every call; no instance is shared or cached.
     */
    public static /* synthetic */ ResourcesLoader m() {
        return new ResourcesLoader();
    }

    /**
     * Passes the map straight to the constructor without touching it.
     */
    public static /* synthetic */ AccessibilityNodeInfo.TouchDelegateInfo m(Map value) {
        return new AccessibilityNodeInfo.TouchDelegateInfo(value);
    }

    public static /* synthetic */ void m_2() {
    }

    /**
     * Replaces the editor's accepted content MIME types with the given array reference; null is
     * stored as is.
     */
    public static /* synthetic */ void m(EditorInfo editorInfo, String[] value) {
        editorInfo.contentMimeTypes = value;
    }

    /**
     * Arguments keep their order; the two ints are the default style attribute and default style
     * resource.
     */
    public static /* synthetic */ void m(RecyclerView recyclerView, Context context, int[] iArr, AttributeSet attributeSet, TypedArray typedArray, int i, int i2) {
        recyclerView.saveAttributeDataForStyleable(context, iArr, attributeSet, typedArray, i, i2);
    }

    public static /* synthetic */ void m(ViewPager2 viewPager2, Context context, int[] iArr, AttributeSet attributeSet, TypedArray typedArray, int i, int i2) {
        viewPager2.saveAttributeDataForStyleable(context, iArr, attributeSet, typedArray, i, i2);
    }

    public static /* synthetic */ void m(AppBarLayout appBarLayout, boolean value) {
        appBarLayout.setKeyboardNavigationCluster(value);
    }

    /**
     * Sets the ambient shadow color; m$1 below sets the spot shadow color on the same bar.
     */
    public static /* synthetic */ void m(BottomAppBar bottomAppBar, int value) {
        bottomAppBar.setOutlineAmbientShadowColor(value);
    }

    public static /* synthetic */ void m(NavigationBarItemView navigationBarItemView, boolean value) {
        navigationBarItemView.setDefaultFocusHighlightEnabled(value);
    }

    /**
     * The int is the autofill flags; m$1 below fills the virtual structure instead.
     */
    public static /* synthetic */ void m(TextInputLayout textInputLayout, ViewStructure viewStructure, int i) {
        textInputLayout.onProvideAutofillStructure(viewStructure, i);
    }

    public static /* synthetic */ void m$1(BottomAppBar bottomAppBar, int value) {
        bottomAppBar.setOutlineSpotShadowColor(value);
    }

    public static /* synthetic */ void m$1(TextInputLayout textInputLayout, ViewStructure viewStructure, int i) {
        textInputLayout.onProvideAutofillVirtualStructure(viewStructure, i);
    }
}
