/*
 * Wraps one ContentResolver delete as a ProviderOperation, so ProviderManager can run it alongside
 * inserts and add the number of deleted rows to its total.
 */
package com.cysanix.launcher.datasource.db.appusagepatterns;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.util.Log;

public class DeleteOperation extends ProviderOperation {
    private final String logTag = DeleteOperation.class.getSimpleName();

    private Uri uri;
    private String selection;
    private String[] selectionArgs;

    /**
     * Uses the given resolver; the overload below takes the resolver from the context.
     */
    public DeleteOperation(Context context, ContentResolver resolver, 
            Uri uri, String selection, String[] selectionArgs) {
        super(context, resolver);
        
        this.uri = uri;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
    }

    public DeleteOperation(Context context, Uri uri, 
            String selection, String[] selectionArgs) {
        super(context);
        this.uri = uri;
        this.selection = selection;
        this.selectionArgs = selectionArgs;
    }

    @Override
    public int size() {
        // Counts 1 when a non-empty selection is set and 0 otherwise; this reflects whether a
        // filter exists, not how many rows it matches.
        return (selection != null && selection.length() > 0) ? 1 : 0;
    }
    
    /**
     * Returns the number of rows deleted. Any exception is printed and rethrown.
     */
    @Override
    public int execute() throws Exception {
        int count = 0;
        
        try { 
            Log.d(logTag, logTag + "delete");
            
            // The provider's returned row count becomes the result that ProviderManager adds to
            // its total.
            count += getContentResolver().delete(
                    uri, selection, selectionArgs);
            
            Log.d(logTag, logTag + "true");
        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
        
        return count;
    }
}
