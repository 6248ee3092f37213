/*
 * Resolves the f_add_message views from an inflated root into the fields of FAddMessageBinding.
 * mapBindings fills a 14-slot array, with the ScrollView root in slot 0 and the views listed by id
 * in slots 1 to 13. The private constructor then casts each slot to its field. There are no
 * variables or observable fields, so the dirty flag is the only state: invalidateAll sets it and
 * executeBindings clears it without writing to any view.
 */
package air.ru.samis.pribyvalka63.databinding;

import air.ru.samis.Pribyvalka63.R;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

public class FAddMessageBindingImpl extends FAddMessageBinding  {

    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Slots follow the order the ids are listed here. For example, grpAddMessageRoot takes
        // slot 1 and pbarAddMessage takes slot 13.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.grpAddMessageRoot, 1);
        sViewsWithIds.put(R.id.lblAddMessageWhatHappened, 2);
        sViewsWithIds.put(R.id.txtAddMessageText, 3);
        sViewsWithIds.put(R.id.optAddMessageLinkingAddr, 4);
        sViewsWithIds.put(R.id.lblAddMessageAddress, 5);
        sViewsWithIds.put(R.id.optAddMessageLinkingStop, 6);
        sViewsWithIds.put(R.id.lblAddMessageStop, 7);
        sViewsWithIds.put(R.id.optAddMessageLinkingTrans, 8);
        sViewsWithIds.put(R.id.lblAddMessageTransport, 9);
        sViewsWithIds.put(R.id.lblAddMessageHowManyTime, 10);
        sViewsWithIds.put(R.id.lblAddMessageTime, 11);
        sViewsWithIds.put(R.id.cmdAddMessageSend, 12);
        sViewsWithIds.put(R.id.pbarAddMessage, 13);
    }
    // views
    @NonNull
    private final android.widget.ScrollView mboundView0;

    public FAddMessageBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 14, null, sViewsWithIds));
    }
    private FAddMessageBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 tells the base class there are no observable fields, which is why onFieldChange
        // returns false. cmdAddMessageSend is the first argument but comes from slot 12, the index
        // given to R.id.cmdAddMessageSend. So the argument order follows the fields, while the
        // indexes follow the id table.
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[12]
            , (android.widget.RadioGroup) bindings[1]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[9]
            , (android.widget.TextView) bindings[2]
            , (android.widget.RadioButton) bindings[4]
            , (android.widget.RadioButton) bindings[6]
            , (android.widget.RadioButton) bindings[8]
            , (android.widget.ProgressBar) bindings[13]
            , (android.widget.EditText) bindings[3]
            );
        // The cast requires the layout's top element to be a ScrollView.
        this.mboundView0 = (android.widget.ScrollView) bindings[0];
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
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
