/*
 * Builds the a_sliding_map binding from an already inflated root. It gathers the root and every
 * view with a listed id into one array, then casts each slot into the matching field of
 * ASlidingMapBinding. The binding holds no variables and watches no fields, so the rebind cycle
 * only moves a dirty flag. The constructor sets the flag through invalidateAll, and
 * executeBindings clears it without touching any view.
 */
package air.ru.samis.pribyvalka63.databinding;

import air.ru.samis.Pribyvalka63.R;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;

public class ASlidingMapBindingImpl extends ASlidingMapBinding  {

    /**
     * Maps each view resource id to its slot in the bindings array. Slot 0 is kept for the root,
     * so the ids here start at 1.
     */
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.margin_view, 1);
        sViewsWithIds.put(R.id.slidingLayout, 2);
        sViewsWithIds.put(R.id.mapLayout, 3);
        sViewsWithIds.put(R.id.pbarMap, 4);
        sViewsWithIds.put(R.id.zoom_in_btn, 5);
        sViewsWithIds.put(R.id.zoom_out_btn, 6);
        sViewsWithIds.put(R.id.compass, 7);
        sViewsWithIds.put(R.id.hintContent, 8);
        sViewsWithIds.put(R.id.findRouteHint, 9);
        sViewsWithIds.put(R.id.closeHintBtn, 10);
        sViewsWithIds.put(R.id.positionHintContent, 11);
        sViewsWithIds.put(R.id.position_hint, 12);
        sViewsWithIds.put(R.id.position_close_hint, 13);
        sViewsWithIds.put(R.id.contentLayout, 14);
        sViewsWithIds.put(R.id.drag_view, 15);
        sViewsWithIds.put(R.id.backButton, 16);
        sViewsWithIds.put(R.id.mapButton, 17);
        sViewsWithIds.put(R.id.searchBox, 18);
        sViewsWithIds.put(R.id.results, 19);
        sViewsWithIds.put(R.id.activityTitle, 20);
        sViewsWithIds.put(R.id.dialog_container, 21);
        sViewsWithIds.put(R.id.shadowView, 22);
    }
    // views
    @NonNull
    private final RelativeLayout mboundView0;

    public ASlidingMapBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // mapBindings walks the tree under root and fills 23 slots: one for the root and 22 for
        // the ids listed above. The count must stay at least one more than the largest index in
        // sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 23, null, sViewsWithIds));
    }
    private ASlidingMapBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Each argument is taken from the slot its id was given above. For example,
        // R.id.activityTitle was put at 20, so bindings[20] becomes activityTitle. Changing one
        // list without the other can hand a view of the wrong type to a cast and throw
        // ClassCastException.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[20]
            , (android.widget.ImageView) bindings[16]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[7]
            , (android.widget.FrameLayout) bindings[14]
            , (android.widget.FrameLayout) bindings[21]
            , (android.view.View) bindings[15]
            , (android.widget.TextView) bindings[9]
            , (android.widget.RelativeLayout) bindings[8]
            , (android.widget.ImageView) bindings[17]
            , (android.widget.FrameLayout) bindings[3]
            , (android.view.View) bindings[1]
            , (android.widget.ProgressBar) bindings[4]
            , (android.widget.ImageView) bindings[13]
            , (android.widget.TextView) bindings[12]
            , (android.widget.RelativeLayout) bindings[11]
            , (android.widget.ListView) bindings[19]
            , (com.quinny898.library.persistentsearch.SearchBox) bindings[18]
            , (android.view.View) bindings[22]
            , (com.sothree.slidinguppanel.SlidingUpPanelLayout) bindings[2]
            , (android.widget.ImageButton) bindings[5]
            , (android.widget.ImageButton) bindings[6]
            );
        this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
        // Clears the root's tag once mapBindings has read it.
        this.mboundView0.setTag(null);
        // Stores this binding on the root view so that DataBindingUtil.getBinding can return it
        // later.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Only bit 0 is used; any nonzero value means a rebind is pending.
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
            // Reports every variable id as accepted and keeps no value.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing the flag is the whole rebind here. After it, hasPendingBindings returns
            // false until invalidateAll runs again.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
