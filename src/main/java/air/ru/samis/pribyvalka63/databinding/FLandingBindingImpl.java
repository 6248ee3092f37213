/*
 * Resolves the f_landing views into FLandingBinding. mapBindings fills three slots: the
 * RelativeLayout root at 0, tabs_layout at 1 and pager at 2. The private constructor casts slot 2
 * into pager and slot 1 into tabsLayout, in that order. The binding has no variables, so a rebind
 * only clears the dirty flag that invalidateAll set.
 */
package air.ru.samis.pribyvalka63.databinding;

import air.ru.samis.Pribyvalka63.R;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

public class FLandingBindingImpl extends FLandingBinding  {

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tabs_layout, 1);
        sViewsWithIds.put(R.id.pager, 2);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public FLandingBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, null, sViewsWithIds));
    }
    private FLandingBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The casts name the app's own view classes, so the inflated views with these ids must be
        // of those classes or subclasses. Otherwise the cast throws ClassCastException while the
        // binding is built.
        super(bindingComponent, root, 0
            , (air.ru.samis.pribyvalka63.ui.landing.RemoveBeforeAddViewPager) bindings[2]
            , (air.ru.samis.pribyvalka63.ui.landing.tabs.SlidingTabLayout) bindings[1]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Nothing in the layout is bound, so clearing the flag completes the pass.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
