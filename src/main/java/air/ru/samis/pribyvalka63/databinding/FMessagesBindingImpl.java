/*
 * Resolves eight views of the messages layout into FMessagesBinding. mapBindings puts the
 * RelativeLayout root in slot 0 and the views with listed ids in slots 1 to 7. The private
 * constructor casts each slot into its field. The binding declares no variables, so invalidateAll
 * and executeBindings only set and clear the dirty flag.
 */
package air.ru.samis.pribyvalka63.databinding;

import air.ru.samis.Pribyvalka63.R;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

public class FMessagesBindingImpl extends FMessagesBinding  {

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Ids take slots in listing order, from cmdMessagesAdd at 1 to lstMessages at 7. That is
        // why the array size passed to mapBindings is 8.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.cmdMessagesAdd, 1);
        sViewsWithIds.put(R.id.scrMessagesEmpty, 2);
        sViewsWithIds.put(R.id.lblMessagesEmpty, 3);
        sViewsWithIds.put(R.id.txtMessagesHappeningAround, 4);
        sViewsWithIds.put(R.id.txtMessagesAbout, 5);
        sViewsWithIds.put(R.id.layoutMessagesRefresh, 6);
        sViewsWithIds.put(R.id.lstMessages, 7);
    }
    // views
    @NonNull
    private final android.widget.RelativeLayout mboundView0;

    public FMessagesBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, null, sViewsWithIds));
    }
    private FMessagesBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // layoutMessagesRefresh is the second field, but its id holds slot 6, so bindings[6] is
        // its argument. Likewise, lblMessagesEmpty comes from slot 3.
        super(bindingComponent, root, 0
            , (android.widget.ImageButton) bindings[1]
            , (androidx.swiperefreshlayout.widget.SwipeRefreshLayout) bindings[6]
            , (android.widget.TextView) bindings[3]
            , (android.widget.ListView) bindings[7]
            , (android.widget.ScrollView) bindings[2]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[4]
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
        // Any nonzero flag, including the all-ones start value, counts as pending.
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
        // Resets the flag so that hasPendingBindings reports false until the next invalidateAll.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
