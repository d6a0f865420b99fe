package com.zenlatix.ghlskippers.adapters;

import com.zenlatix.amrbase.adapters.IEntityAdapter;
import com.zenlatix.amrbase.businessobjects.IEntity;
import com.zenlatix.ghlskippers.R;
import com.zenlatix.ghlskippers.businessobjects.SetHaul;

import java.util.List;

/**
 * The trip's sets and hauls, one row each; a click hands the row's position and set/haul to the
 * listener.
 */
public class SetHaulAdapter extends IEntityAdapter<SetHaul> {

    public interface OnSetHaulClickListener {
        void onClick(int position, SetHaul setHaul);
    }

    public SetHaulAdapter(final List<SetHaul> setHauls, final OnSetHaulClickListener listener) {
        // Rows only show the set/hauls, so nothing is saved from them.
        super(setHauls, null, R.layout.listitem_set_haul, new IEntityAdapter.ViewHolder.IIEntityViewHolderListener() {
            @Override
            public void onBound(IEntityAdapter.ViewHolder holder, int position) { }

            @Override
            public void onClick(IEntity item) {
                listener.onClick(setHauls.indexOf(item), (SetHaul) item);
            }

            @Override
            public boolean onLongClick(IEntity item) {
                return false;
            }
        });
    }
}
