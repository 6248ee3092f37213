/*
 * Concrete binding for v_how_info_header that finds the header's views once and stores them in the
 * parent's fields. The public constructor has mapBindings walk the inflated tree and fill a
 * nine-slot array, using sViewsWithIds to map each view id to its slot. The private constructor
 * then casts those slots into the parent's fields. A single dirty-flag word, read and written
 * under the instance lock, tracks pending rebinds: invalidateAll sets it, hasPendingBindings reads
 * it and executeBindings clears it. With no variables, a rebind does no view work.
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
public class VHowInfoHeaderBindingImpl extends VHowInfoHeaderBinding  {

    /**
     * Maps a view id to its slot in the bindings array that mapBindings fills.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Slot 0 is the root; the ids take slots 1 to 8 in document order, so the array
        // holds 9 entries.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.title, 1);
        sViewsWithIds.put(R.id.fromTitle, 2);
        sViewsWithIds.put(R.id.fromDescription, 3);
        sViewsWithIds.put(R.id.toTitle, 4);
        sViewsWithIds.put(R.id.toDescription, 5);
        sViewsWithIds.put(R.id.swap_direction, 6);
        sViewsWithIds.put(R.id.not_found, 7);
        sViewsWithIds.put(R.id.progressBar, 8);
    }
    // views
    @NonNull
    private final air.ru.samis.pribyvalka63.pathfind.ui.PathFindHeaderView mboundView0;

    public VHowInfoHeaderBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 9 must be the highest slot plus one.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 9, null, sViewsWithIds));
    }
    private VHowInfoHeaderBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each cast must match the layout's view type. The argument order follows the parent's
        // parameters, not the slot numbers.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[7]
            , (android.widget.ProgressBar) bindings[8]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[4]
            );
        // Slot 0 is the root view itself, cast to the layout's root class.
        this.mboundView0 = (air.ru.samis.pribyvalka63.pathfind.ui.PathFindHeaderView) bindings[0];
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0 alone marks a pending rebind.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any set bit counts as pending. The all-ones starting value also reads as pending
            // until the constructor's invalidateAll replaces it with 1.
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
        // No field is observed (local field count 0), so a change never calls for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        // Only clears the flag, since there is nothing to bind.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
