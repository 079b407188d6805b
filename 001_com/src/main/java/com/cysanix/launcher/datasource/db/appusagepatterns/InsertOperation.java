/*
 * Wraps one ContentResolver insert of a ContentValues set into a target Uri as a
 * ProviderOperation, so ProviderManager can run it and count it.
 */
package com.cysanix.launcher.datasource.db.appusagepatterns;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

public class InsertOperation extends ProviderOperation {
    private final String logTag = InsertOperation.class.getSimpleName();

    private Uri uri;
    private ContentValues values;

    public InsertOperation(Context context, 
            ContentResolver resolver, 
            Uri uri, ContentValues values) {
        super(context, resolver);
        
        this.uri = uri;
        this.values = values;
    }

    public InsertOperation(Context context, Uri uri, 
            ContentValues values) {
        super(context);
        
        this.uri = uri;
        this.values = values;
    }

    @Override
    public int size() {
        // Reports 1 when there are values to insert and 0 when values is null.
        return (values != null) ? 1 : 0;
    }
    
    /**
     * Returns 1 on success. Any exception is printed and rethrown.
     */
    @Override
    public int execute() throws Exception {
        boolean result = true;
        
        try {
            Log.d(logTag, logTag + "insert");
            
            // The Uri returned for the new row replaces the target field, so a second execute on
            // the same object would insert against that returned Uri rather than the original one.
            uri = getContentResolver().insert(uri, values);
            
            Log.d(logTag, logTag + "true");
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }

        return result == true ? 1 : 0;
    }
}
