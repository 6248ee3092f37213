/*
 * Concrete binding for f_route_info. The public constructor has mapBindings walk the inflated tree
 * once and put the root and the three listed views into slots 0 to 3. The private constructor
 * casts those slots into the parent's fields, tags the root and marks itself dirty. Nothing is
 * bound, so executeBindings only clears mDirtyFlags, and hasPendingBindings is true until it has
 * run.
 */
package air.ru.samis.pribyvalka63.databinding;

import air.ru.samis.Pribyvalka63.R;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/**
 * No variables or observed fields. This class only exposes the views.
 */
public class FRouteInfoBindingImpl extends FRouteInfoBinding  {

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Slot 0 is the root; the ids take slots 1 to 3 in document order, so the array
        // holds 4 entries.
        sViewsWithIds = new SparseIntArray();
        // These slot numbers are the indexes read from bindings below; changing one means changing
        // the matching cast.
        sViewsWithIds.put(R.id.routeTitle, 1);
        sViewsWithIds.put(R.id.directionView, 2);
        sViewsWithIds.put(R.id.routeListView, 3);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    /**
     * mapBindings returns an array of 4 slots filled from the view tree.
     */
    public FRouteInfoBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 4 must be the highest slot plus one.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, null, sViewsWithIds));
    }
    /**
     * For example, routeTitle sits in slot 1 but is the last argument, because the parent lists
     * its fields by name.
     */
    private FRouteInfoBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast must match the layout's view type. The argument order follows the parent's
        // parameters, not the slot numbers.
        super(bindingComponent, root, 0
            , (air.ru.samis.pribyvalka63.routeinfo.ui.ChooseDirectionView) bindings[2]
            , (air.ru.samis.pribyvalka63.routeinfo.ui.RouteInfoView) bindings[3]
            , (android.widget.TextView) bindings[1]
            );
        // The root LinearLayout always takes slot 0.
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Clears the tag that marked the root for mapBindings. setRootTag then stores this binding
        // on the root, which lets DataBindingUtil.getBinding find it later.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Leaves a bind pending, so hasPendingBindings is true until the first executeBindings
        // runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0 alone marks a pending rebind.
                mDirtyFlags = 0x1L;
        }
        // Schedules executeBindings for a later frame unless a rebind is already scheduled.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // The field starts with all bits set and invalidateAll lowers it to 1; both are
            // non-zero, so this is true until executeBindings stores 0.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Every id is reported as set, and the value is ignored.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // There are no observed fields, so no change ever asks for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Only clears the flag, since there is nothing to bind.
        synchronized(this) {
            // Written under the same lock as invalidateAll and hasPendingBindings, so none of them
            // sees a half-written long.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
