/*
 * Converts an entity to and from text through the application-wide serializer: serialize writes
 * this object into a string, and deserialize fills this same object in place from one.
 */
package com.zenlatix.ghlskippers.db.entity;

import androidx.databinding.BaseObservable;

import com.zenlatix.amrbase.BaseApplication;

import java.io.StringReader;
import java.io.StringWriter;

public class BaseEntity extends BaseObservable
{
    @SuppressWarnings("WeakerAccess")
    public BaseEntity()
    {
    }

    public String serialize()
    {
        StringWriter writer = new StringWriter();
        try
        {
            BaseApplication.getInstance().getSerializer().write(this, writer);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        // Errors are only printed, so a failed write returns whatever text was produced before the
        // failure, possibly empty.
        return writer.toString();
    }

    public boolean deserialize(String xml)
    {
        try
        {
            BaseApplication.getInstance().getSerializer().read(this, new StringReader(xml));
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return false;
        }
        return true;
    }
}
