/*
 * Concrete binding for message_about. The public constructor has mapBindings fill a single slot
 * with the ScrollView root. The private constructor keeps that root, tags it with this binding and
 * marks itself dirty. There are no variables or views to bind, so executeBindings only clears
 * mDirtyFlags, and hasPendingBindings is true until it has run.
 */
package air.ru.samis.pribyvalka63.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

/**
 * No variables or observed fields. This class only exposes the views.
 */
public class MessageAboutBindingImpl extends MessageAboutBinding  {

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // No view has an id, so only the root at slot 0 is bound.
        sViewsWithIds = null;
    }
    // views
    @NonNull
    private final android.widget.ScrollView mboundView0;

    /**
     * mapBindings returns an array with one slot, which holds the root.
     */
    public MessageAboutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 1 must be the highest slot plus one.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 1, null, sViewsWithIds));
    }
    private MessageAboutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            );
        // The root is a ScrollView, so the message can scroll when it is taller than the screen.
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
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
