/*
 * Fills the v_message binding from an inflated view tree whose root is a MessageView. The public
 * constructor has mapBindings collect the root and the id-tagged views into a 15-slot array. The
 * private constructor hands those slots to the superclass and registers itself on the root. The
 * layout binds no variables or observables, so the cycle of invalidateAll, requestRebind and
 * executeBindings only sets and clears mDirtyFlags.
 */
package air.ru.samis.pribyvalka63.databinding;

import air.ru.samis.Pribyvalka63.R;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class VMessageBindingImpl extends VMessageBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its slot in the array from mapBindings. Slot 0 is kept for the
        // root, so the ids start at 1, and 14 entries plus the root give the size 15 passed below.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.cmdMessageViewHide, 1);
        sViewsWithIds.put(R.id.grpMessageViewRatingPlus, 2);
        sViewsWithIds.put(R.id.lblMessageViewRatingPlus, 3);
        sViewsWithIds.put(R.id.cmdMessageViewUp, 4);
        sViewsWithIds.put(R.id.grpMessageViewRatingMinus, 5);
        sViewsWithIds.put(R.id.lblMessageViewRatingMinus, 6);
        sViewsWithIds.put(R.id.cmdMessageViewDown, 7);
        sViewsWithIds.put(R.id.lblMessageViewMeters, 8);
        sViewsWithIds.put(R.id.lblMessageViewDist, 9);
        sViewsWithIds.put(R.id.lblMessageViewSubj, 10);
        sViewsWithIds.put(R.id.lblMessageViewAuthor, 11);
        sViewsWithIds.put(R.id.lblMessageViewCreationTime, 12);
        sViewsWithIds.put(R.id.lblMessageViewActual, 13);
        sViewsWithIds.put(R.id.lblMessageViewTimeLeft, 14);
    }
    // views
    @NonNull
    private final air.ru.samis.pribyvalka63.messages.ui.MessageView mboundView0;

    public VMessageBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    /**
     * Slots are read out of order because the superclass takes its views in its own parameter
     * order. For example, cmdMessageViewDown was mapped to slot 7 above and is the first view
     * argument here, so a change in either map must be mirrored in this call.
     */
    private VMessageBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.ImageButton) bindings[7]
            , (android.widget.RelativeLayout) bindings[1]
            , (android.widget.ImageButton) bindings[4]
            , (android.widget.LinearLayout) bindings[5]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[12]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[8]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[3]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[14]
            );
        this.mboundView0 = (air.ru.samis.pribyvalka63.messages.ui.MessageView) bindings[0];
        // The root's plain tag is cleared before setRootTag records this binding on the root.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Setting bit 0 marks the binding dirty, so the requestRebind that follows
                // schedules one pass of executeBindings.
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
            // Nothing is written to the views here. Clearing the flags is what makes
            // hasPendingBindings report false afterwards.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
