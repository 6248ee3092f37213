/*
 * Fills the monument binding from an inflated tree whose root is an ItemAroundView. mapBindings
 * collects the root and four id-tagged labels into a 5-slot array. The private constructor
 * reorders those slots into the superclass fields and then registers itself on the root. With no
 * variables or observables to track, the dirty-flag cycle only sets and clears mDirtyFlags.
 */
package air.ru.samis.pribyvalka63.databinding;

import air.ru.samis.Pribyvalka63.R;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class VMonumentBindingImpl extends VMonumentBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot 0 is reserved for the root, so the four labels take slots 1 to 4 and the array size
        // passed to mapBindings is 5.
        sViewsWithIds.put(R.id.lblMonumentViewDist, 1);
        sViewsWithIds.put(R.id.lblMonumentViewSubj, 2);
        sViewsWithIds.put(R.id.lblMonumentViewDesc, 3);
        sViewsWithIds.put(R.id.lblMonumentViewLink, 4);
    }
    // views
    @NonNull
    private final air.ru.samis.pribyvalka63.messages.ui.ItemAroundView mboundView0;

    public VMonumentBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private VMonumentBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments follow the superclass parameter order of desc, dist, link and subj, so the
        // slots are read as 3, 1, 4 and 2.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[2]
            );
        this.mboundView0 = (air.ru.samis.pribyvalka63.messages.ui.ItemAroundView) bindings[0];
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
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false, because the local field count of 0 means no observable is ever registered
        // for a change callback.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
