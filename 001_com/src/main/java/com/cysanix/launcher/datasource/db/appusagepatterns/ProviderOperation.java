/*
 * Base type for one ContentResolver action that ProviderManager can run. It holds the context and
 * the resolver, and subclasses implement execute to return a count.
 */
package com.cysanix.launcher.datasource.db.appusagepatterns;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;

public abstract class ProviderOperation {
    
    private Context context;
    private final ContentResolver resolver;
    
    /**
     * The resolver is fetched once here, so the context must be non-null.
     */
    public ProviderOperation(Context context) {
        this.context = context;
        this.resolver = context.getContentResolver();
    }
    
    public ProviderOperation(Context context, ContentResolver resolver) {
        this.context = context;
        this.resolver = resolver;
    }
    
    public Context getContext() {
        return context;
    }
    
    public ContentResolver getContentResolver() {
        return resolver;
    }
    
    public abstract int execute() throws Exception;
    
    /**
     * The defaults report no size and ignore add; subclasses override them as needed.
     */
    public int size() {
        return 0;
    }
    
    public void add(ContentProviderOperation operation) {
    }
}
