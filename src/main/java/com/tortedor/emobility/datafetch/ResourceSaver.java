/*
 * Saves or deletes one Resource through a ContentResolver, shaped as an RxJava Action1 so it can
 * be passed into a stream or called directly.
 */
package com.tortedor.emobility.datafetch;

import android.content.ContentResolver;
import android.content.Context;

import com.tortedor.emobility.model.Resource;

import rx.functions.Action1;

/**
 * to be used as an action item
 */
public class ResourceSaver<T extends Resource> implements Action1<T> {
    private Context context;
    private ContentResolver mContentResolver;

    public ResourceSaver(ContentResolver mContentResolver,
                         Context context) {
        this.mContentResolver = mContentResolver;
        this.context = context;
    }

    /**
     * Action "delete" removes rows matching the resource's id selection, with the id as its only
     * argument. Any other action, including null, inserts the content values.
     */
    @Override
    public void call(T t) {
        //special purpose delete logic
        if ("delete".equals(t.getAction())) {
            mContentResolver.delete(t.getContentUri(),
                    t.getIDSelection(),
                    new String[]{Integer.toString(t.getId())});
        } else
            mContentResolver.insert(t.getContentUri(), t.getContentValues(context));
    }
}
