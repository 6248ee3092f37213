/*
 * Concrete binding for the v_choose_direction merge layout. The public constructor receives the
 * root views that the merge added to the parent, and mapBindings finds the two directions by their
 * slot tags. The private constructor casts the slots into the parent's fields, clears those tags,
 * tags every root view with this binding and marks itself dirty. Nothing is bound, so
 * executeBindings only clears mDirtyFlags.
 */
package air.ru.samis.pribyvalka63.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/**
 * Binding of a merge layout: it has several root views rather than one. No variables or observed
 * fields; this class only exposes the two directions.
 */
public class VChooseDirectionBindingImpl extends VChooseDirectionBinding  {

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Both directions are root views of the merge and carry their slots in their tags,
        // "layout/v_choose_direction_0" and "layout/v_choose_direction_1", so no id is looked up.
        sViewsWithIds = null;
    }

    /**
     * root holds the views that the merge added to the parent; mapBindings fills an array of 2
     * slots from them.
     */
    public VChooseDirectionBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View[] root) {
        // 2 slots: firstDirection at 0, secondDirection at 1.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 2, null, sViewsWithIds));
    }
    /**
     * Here slots and parameters share one order, so slot 0 is firstDirection and slot 1 is
     * secondDirection.
     */
    private VChooseDirectionBindingImpl(DataBindingComponent bindingComponent, View[] root, Object[] bindings) {
        // The first root view stands for the binding's root.
        super(bindingComponent, root[0], 0
            , (android.widget.TextView) bindings[0]
            , (android.widget.TextView) bindings[1]
            );
        // The tags only marked the slots; they are cleared and each root view is tagged with this
        // binding.
        this.firstDirection.setTag(null);
        // Cleared like firstDirection, so that the views' plain tags are free once the slots are
        // read.
        this.secondDirection.setTag(null);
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
