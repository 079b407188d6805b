/*
 * Runs batches of content-provider operations off the UI thread and reports back through a
 * listener. Each execute call starts a new AsyncTask. The task asks the listener for its operation
 * list on the UI thread, runs the operations in the background and sums their results. It then
 * passes the total to the listener on the UI thread. Failures at every stage go to
 * onProviderManagerException and do not stop the task.
 */
package com.cysanix.launcher.datasource.db.appusagepatterns;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;

import java.util.List;

public class ProviderManager {
    public OnProviderManagerListener onProviderManagerListener = null;
    
    private Context context;
    /**
     * Unused: each ExecuteTask keeps its own list, set on the UI thread in onPreExecute and read
     * in doInBackground; AsyncTask finishes the former before starting the latter. If the
     * listener is null or its create call throws, that task runs no operations.
     */
    private List<ProviderOperation> operations;
    
    public interface OnProviderManagerListener {
        List<ProviderOperation> onProviderManagerCreate(int id, Bundle... bundle) throws Exception;
        void onProviderManagerFinished(int id, int count, Bundle... bundle) throws Exception;
        
        void onProviderManagerException(int id, Exception e, Bundle... bundle);
    }

    
    public ProviderManager(Context context) {
        this.context = context;
    }
    
    /**
     * Calling execute(id) with no bundles gives an empty array, not null. The listener is read
     * when the task runs, so it should be set before this call.
     */
    public void execute(int id, Bundle... bundle) {
        ExecuteTask task = new ExecuteTask(id, bundle);
        task.execute();
    }

    public void setOnProviderManagerListener(OnProviderManagerListener listener) {
        onProviderManagerListener = listener;
    }
    
    public Context getContext() {
        return context;
    }
    
    /* Builds the operations on the UI thread and runs them in the background */
    class ExecuteTask extends AsyncTask<Void, String, Integer> {
        private int id;
        private Bundle[] bundle;
        private List<ProviderOperation> operations;
        
        public ExecuteTask(int id, Bundle... bundle) {
            super();
            
            this.id = id;
            this.bundle = bundle;
        }
        
        public void onCancelled() {
            this.cancel(true);
            
            super.onCancelled();
        }
        
        protected void onPreExecute() {
            super.onPreExecute();
            
            if (onProviderManagerListener != null) {
                try {
                    // Only an explicit null bundle array leads to the single-argument create call;
                    // an empty varargs array takes the first branch.
                    if (bundle != null) {
                        operations = onProviderManagerListener.onProviderManagerCreate(id, bundle);
                    } else {
                        operations = onProviderManagerListener.onProviderManagerCreate(id);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onProviderManagerListener.onProviderManagerException(id, e, bundle);
                }
            }
        }
        
        protected Integer runOperations(Void... params) {
            int count = 0;
            
            if (operations != null) {
                // A failing operation is reported and skipped, and the loop goes on, so the count
                // sums only the operations that returned a value.
                for (int i = 0; i < operations.size(); i++) {
                    try {
                        ProviderOperation operation = operations.get(i);
                        int result = operation.execute();
                        
                        count += result;
                    } catch (Exception e) {
                        e.printStackTrace();
                        
                        if (onProviderManagerListener != null) {
                            onProviderManagerListener.onProviderManagerException(id, e, bundle);
                        }
                    }
                }
            }
            
            return count;
        }
                
        protected void deliverResult(Integer result) {
            if (onProviderManagerListener != null) {
                try {
                    // Runs on the UI thread via onPostExecute. An exception thrown by the finished
                    // callback goes to the exception callback instead of propagating.
                    onProviderManagerListener.onProviderManagerFinished(id, result, bundle);
                } catch (Exception e) {
                    e.printStackTrace();
                    onProviderManagerListener.onProviderManagerException(id, e, bundle);
                }
            }
            
            super.onPostExecute(result);
        }
        
        @Override
        protected Integer doInBackground(Void... params) {
            return runOperations(params);
        }
        
        @Override
        protected void onPostExecute(Integer result) {
            deliverResult(result);
        }
    }
}
