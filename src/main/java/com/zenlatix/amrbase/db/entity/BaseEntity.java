/*
 * Lets observable data-binding entities turn themselves into XML text and back through the
 * application-wide serializer, so subclasses only declare their mapped fields.
 */
package com.zenlatix.amrbase.db.entity;

import androidx.databinding.BaseObservable;

import com.zenlatix.amrbase.BaseApplication;

import java.io.StringReader;
import java.io.StringWriter;

public class BaseEntity extends BaseObservable {

    /**
     * Errors are only printed, so a failed write returns whatever text was produced before the
     * exception.
     */
    public String serialize() {
        StringWriter writer = new StringWriter();
        try {
            BaseApplication.getInstance().getSerializer().write(this, writer);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return writer.toString();
    }

    /**
     * Reads into this existing instance rather than building a new one, and returns false when the
     * read throws.
     */
    public boolean deserialize(String xml) {
        try {
            BaseApplication.getInstance().getSerializer().read(this, new StringReader(xml));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
