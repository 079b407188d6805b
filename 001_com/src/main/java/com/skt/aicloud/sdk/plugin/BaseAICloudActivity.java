/*
 * Base test screen that lists each annotated plugin method as a clickable row and runs it through
 * the plugin manager. onCreate builds a vertical layout split evenly between the list and a
 * scrolling log view. It then builds the menu from all configured services, or only from the one
 * named in the intent's "service" extra. Tapping a row calls exec with that row's service and
 * action and no arguments. Subclasses supply sendApiResult, and plugins reach this activity
 * through the context the manager hands them.
 */
package com.skt.aicloud.sdk.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

public abstract class BaseAICloudActivity extends Activity {

    private String TAG = "BaseTWindowActivity";
    
    protected Context _Context;
    
    /**
     * Filled by initPluginMenu and shared by reference with the list adapter.
     */
    protected ArrayList<AICloudTestMenu> _Menu;
    
    protected TextView _LogTextView;
    
    protected ListView _ListView;
    /**
     * Created in initPluginMenu; the click listener depends on it, so rows exist only after it is
     * set.
     */
    protected AICloudPluginManager _TWindowPluginManager = null;
    
    protected TestMenuAdapter _TestMenuAdapter = null;    
    
    
    @Override
    protected void onCreate(Bundle icicle){
        super.onCreate(icicle);

        _Context = this;
        
        LinearLayout mainLayout = new LinearLayout(_Context);
        LinearLayout.LayoutParams mainParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
        
        mainLayout.setOrientation(LinearLayout.VERTICAL);        
        	        
        LinearLayout topLayout = new LinearLayout(_Context);
        // Top and bottom both use weight 1, so the list and the log each take half the height.
        LinearLayout.LayoutParams topParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
            		                                                       LinearLayout.LayoutParams.FILL_PARENT,
            		                                                       1.0f);                
        LinearLayout bottomLayout = new LinearLayout(_Context);
		LinearLayout.LayoutParams bottomParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				                                                              LinearLayout.LayoutParams.FILL_PARENT,
                                                                              1.0f);

		mainLayout.addView(topLayout, topParam);        
        mainLayout.addView(bottomLayout, bottomParam);
        
        
        _ListView = new ListView(_Context);
        LinearLayout.LayoutParams listViewParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                																LinearLayout.LayoutParams.FILL_PARENT);
        
        topLayout.addView(_ListView,listViewParam);

        _LogTextView = new TextView(_Context);
        LinearLayout.LayoutParams logTextViewParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                																   LinearLayout.LayoutParams.FILL_PARENT);
        
        bottomLayout.addView(_LogTextView,logTextViewParam);     
        _LogTextView.setPadding(30, 10, 30, 10);        
        // Lets log text longer than the half-screen view be scrolled.
        _LogTextView.setMovementMethod(new ScrollingMovementMethod());

        setContentView(mainLayout, mainParam);        
        
        Intent intent = getIntent();
        
        // Null when no extra is given, which puts every service's tests in the menu.
        String filteredService = intent.getStringExtra("service");
        initTestMenu(filteredService);
    }

    protected void initPluginMenu(String filteredService) {
    	
    	// Building the manager reads both config files, so the service map is ready right after
    	// this line.
    	_TWindowPluginManager = new AICloudPluginManager(_Context);
    	_Menu = new ArrayList<AICloudTestMenu>();
    	
        Set<String> services = _TWindowPluginManager.getService().keySet();
        if(services.size() <= 0) {
        	// With no services the menu stays empty, and initTestMenu attaches no adapter.
        	Toast.makeText(_Context, "Empty plugin!!", Toast.LENGTH_SHORT).show();
        }else{

            String service;
            for (Iterator i = services.iterator(); i.hasNext(); ) {
            	
                service = (String)i.next();
                Class cls = getClass(service);
               
                if(cls!=null){
                	
                    // A filter that names an unknown service leaves the menu empty.
                    if (filteredService == null) {
                    	addTestMenu(service, cls);
                    }
                    else {
	                    if (filteredService.equals(service)) {
	                    	addTestMenu(service, cls);
	                    }
                    }
                }
            }
        }
    }
    
    protected void setTestMenuWithListView()
    {
		_TestMenuAdapter = new TestMenuAdapter(_Context, android.R.layout.simple_list_item_1, _Menu);
		_ListView.setAdapter(_TestMenuAdapter );
		
		_ListView.setOnItemClickListener(_ItemClickListener);
    }
    
    protected void initTestMenu(String filteredService) {
    	
    	initPluginMenu(filteredService);
    			
        // The adapter and click listener are attached only when there is at least one row, so an
        // empty menu leaves the list blank.
        if (_Menu.size() > 0) {
        	setTestMenuWithListView();
        }        
    }    
    
	private Class getClass(String service) {
    	Log.d(TAG, "service Name  : "+service);
		String className= _TWindowPluginManager.getService().get(service).toString();
		Class cls = null;
		
		if (className != null) {
			try {
				// A class that cannot be loaded is logged and yields null, and the caller skips
				// that service.
				cls = _TWindowPluginManager.getClassByName(className);
				Log.i(TAG, "Class Name  : "+cls.getName());
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
		return cls;
	}
 
	
	// Adds one menu entry for each annotated method of the plugin class
	private void addTestMenu(String service, Class cls) {
		
		// Rows follow getDeclaredMethods order, which reflection does not fix, and inherited
		// methods are not listed; execute searches the same declared methods, so each row names a
		// method it can find.
		Method[] Methods = cls.getDeclaredMethods();
		int testId = 0;
		
		for (Method m : Methods){
			
			Annotation an = m.getAnnotation(AICloudAnnotation.class);	
			if (an != null){
			  String testName = ((AICloudAnnotation) an).testName();
			  
			  Log.d(TAG, "["+testId+"]  testName == "+ testName);
			  Log.d(TAG, "["+testId+"]  service == "+ service);
			  Log.d(TAG, "["+testId+"]  methodName() == "+ m.getName());
			  
			  AICloudTestMenu testMenu = new AICloudTestMenu(testName,service,m.getName());
			  _Menu.add(testMenu);
			  
			  testId++;
			}
		}
	}
	
    
    
    /**
     * Not called in this class; subclasses decide how a plugin result is shown.
     */
    public abstract void sendApiResult(AICloudPluginResult pluginResult);
    
    protected void printLog(String logMsg)
    {
    	// Replaces rather than appends, so only the latest message is visible.
    	_LogTextView.setText(logMsg);
    }
    
    

    
    protected class TestMenuAdapter extends ArrayAdapter<AICloudTestMenu> {

		/**
		 * The same list object as _Menu, so adapter positions match menu rows.
		 */
		private ArrayList<AICloudTestMenu> items;

		public TestMenuAdapter(Context context, int textViewResourceId,
							   ArrayList<AICloudTestMenu> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				// getSystemService is the enclosing activity's method, reached from this inner
				// class.
				LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Only a new row is inflated; a recycled convertView is reused as it is.
				v = vi.inflate(android.R.layout.simple_list_item_1, null);
			}
			AICloudTestMenu menu = items.get(position);
			if (menu != null) {
						TextView tv = (TextView) v.findViewById(android.R.id.text1);
						tv.setText(menu.getTestName());
			}
			return v;
		}
	}   
    
    protected AdapterView.OnItemClickListener _ItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Clears the previous test's log before the new run.
			_LogTextView.setText("");
			// Each row is an AICloudTestMenu, read back from the adapter by position.
			String service = _TestMenuAdapter.getItem(position).getServiceName();
			String action = _TestMenuAdapter.getItem(position).getActionName();

			// The returned result is dropped here, and test methods are invoked with no arguments,
			// so they must take no parameters.
			_TWindowPluginManager.exec(service, action, null);
		}
    };
}
