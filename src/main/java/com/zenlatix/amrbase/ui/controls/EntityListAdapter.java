/*
 * An ArrayAdapter of entities backed by the caller's list rather than ArrayAdapter's own storage.
 * Adds, count and item lookups all use that list. Each row view keeps an EntityForm in its tag,
 * created on inflate and re-pointed at a new entity when the view is recycled.
 */
package com.zenlatix.amrbase.ui.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.zenlatix.amrbase.businessobjects.EntityForm;
import com.zenlatix.amrbase.businessobjects.IEntity;

import java.util.List;

public class EntityListAdapter extends ArrayAdapter<IEntity> {
    private final Context context;
    private final int resource;
    /**
     * Shared with the caller, so changes made either way show up here; no notifyDataSetChanged is
     * issued by add or addAll.
     */
    private final List<IEntity> objects;

    public EntityListAdapter(Context context, int resource, List<IEntity> objects) {
        super(context, resource);
        this.context = context;
        this.resource = resource;
        this.objects = objects;
    }

    public List<IEntity> getItems(){
        return objects;
    }

    public void add(IEntity object) {
        objects.add(object);
    }

    public void addAll(List<IEntity> collection) {
        for (IEntity o : collection)
            objects.add(o);
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public IEntity getItem(int position) {
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IEntity entity = getItem(position);
        View view;
        if(convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null root drops the layout root's XML layout params.
            view = inflater.inflate(resource, null);
            view.setTag(new EntityForm(view, entity));
        }
        else{
            view = convertView;
            // A recycled view must carry an EntityForm tag, which holds when it was inflated by
            // this adapter.
            EntityForm form = (EntityForm) view.getTag();
            form.setEntity(entity);
        }
        return view;
    }

}
