/*
 * Maps service names to plugin class names read from config.xml, then creates and runs plugins on
 * demand. The constructor loads the bundled asset file first and the external-storage file second,
 * so an entry in the second replaces one with the same service name. exec resolves a service to
 * its class, creates one instance and caches it, hands it the context and dispatches the action.
 * Each lookup or creation failure yields null instead of a result.
 */
package com.skt.aicloud.sdk.plugin;

import android.content.Context;
import android.os.Environment;

import com.dream.DrLibrary.uDataSet.uValue;
import com.dream.DrLibrary.uUtils.uLog;
import com.skt.aicloud.sdk.plugin.config.ConfigXmlManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Set;

public class AICloudPluginManager {
    private static final String TAG = "TWindowPlugin";

    private static final String AI_CLOUD_PATH = "AICloud";
    private static final String CONFIG_FILE = "config.xml";
    
    /**
     * Keyed by class name, because exec passes the class name rather than the service, so two
     * services naming the same class share one instance.
     */
    protected HashMap<String, AICloudPlugin> _Plugins = new HashMap<String, AICloudPlugin>();
    /**
     * Service name to fully qualified plugin class name.
     */
    protected HashMap<String, String> _Services = new HashMap<String, String>();

    protected Context _Context;
    
    private ConfigXmlManager _ConfigXmlManager;
    
    public AICloudPluginManager(Context context)
    {
        _Context = context;
        _ConfigXmlManager = new ConfigXmlManager();
        addServiceFromConfigFileInAsset();
        addServiceFromConfigFileInSDCard();
    }
    
    //1. assets/config.xml에서 service를 등록한다.
    private void addServiceFromConfigFileInAsset()
    {
        try {
			InputStream is = getAssetFile(_Context, CONFIG_FILE);
			addServiceFromConfigFile(is);
		} catch (IOException e) {

			// A missing asset is only logged, and loading continues with the external-storage
			// file.
			uLog.e(4,TAG, e.getMessage());
		}
    }
    
    //2. sdcard/AICloud/config.xml의 service를 등록한다. 
    private void addServiceFromConfigFileInSDCard()
    {
    	String path = getSDCardPath();
        try {
	    	if(path == null){
	    		uLog.e(4,TAG, "SDCard UNMounted!!");
	    	}else {
	    		String configPath = path + "/" + AI_CLOUD_PATH + "/" + CONFIG_FILE;
	    		uLog.d(4,TAG, "configPath == "+configPath);
	    		File file = new File(configPath);
	    		// A missing file throws FileNotFoundException, which is an IOException, so it is
	    		// only logged and the asset entries stay in effect.
	    		InputStream is = new FileInputStream(file);
	    		addServiceFromConfigFile(is);
	    	}
		} catch (IOException e) {
			uLog.e(4,TAG, e.getMessage());
		}
    }
    
    
    private void addServiceFromConfigFile(InputStream is)
    {
        HashMap<String, uValue> configs = _ConfigXmlManager.getConfigXmlData(is);
        
        Set<String> keys = configs.keySet();
        for(String key : keys)
        {
        	uLog.d(4,TAG, "Key : " + key + "   Value : " + configs.get(key).toString());
        	// put replaces any earlier class name stored under the same key.
        	addService(key, configs.get(key).getAsString());
        }
    }
    
    public void addService(String serviceName, String className)
    {
        _Services.put(serviceName, className);
    }
    
    public HashMap<String, String> getService()
    {
    	return _Services;
    }
    
    protected AICloudPlugin getPlugin(String service)
    {
        return _Plugins.get(service);
    }

    protected AICloudPlugin addPlugin(String service, Class pluginClass)
    {
        AICloudPlugin ret = null;
        if(_Plugins.containsKey(service))
        {
            ret = getPlugin(service);
        }
        else
        {
            try {
                // Needs an accessible no-argument constructor; otherwise the error is logged,
                // nothing is cached and null is returned.
                ret = (AICloudPlugin)pluginClass.newInstance();
                _Plugins.put(service, ret);
            }catch(Exception e) {
                e.printStackTrace();
                uLog.d(4,TAG, "Error adding plugin " + service + ".");
            }
        }
        return ret;
    }

    public AICloudPluginResult exec(String service, String action, Object args){
        
    	Class cls=null;
        AICloudPlugin plugin = null;
        AICloudPluginResult pluginResult = null;
        // An unregistered service leaves cls null, which isTWindowPlugin rejects, so exec returns
        // null.
        String className = this._Services.get(service);
        
        if (className != null) {
				try {
					cls = getClassByName(className);
				} catch (ClassNotFoundException e) {
					e.printStackTrace();
				}
			if (cls != null)
				uLog.d(4,TAG, "Class Name  : "+cls.getName()); 			 
			}
        
        
        if(isTWindowPlugin(cls))
        {
            // setContext runs on every call, including for a cached instance, so the plugin holds
            // this manager's context before execute.
            plugin = addPlugin(className, cls);
            if (plugin != null)
                plugin.setContext(_Context);
        }
        else
        {
        	uLog.d(4,TAG,"isTWindowPlugin false!!!");
        }
        
        
        if(plugin != null) {
            try{
                pluginResult = plugin.execute(action, args);
            }
            catch(IllegalArgumentException e) {
                pluginResult = new AICloudPluginResult(AICloudPluginResult.Status.ILLEGAL_ARGUMENT_EXCEPTION);                
            }
            catch(Exception e) {
                pluginResult = new AICloudPluginResult(AICloudPluginResult.Status.INVALID_ACTION);
            }

        }
        
        return pluginResult;
    }

    public Class getClassByName(String clsname) throws ClassNotFoundException{
    	
    	return Class.forName(clsname);
    }
    
    protected boolean isTWindowPlugin(Class cls)
    {
        // True only for AICloudPlugin itself or a subclass; a null class counts as not a plugin.
        return (cls != null ) ? AICloudPlugin.class.isAssignableFrom(cls) : false;
    }
    
	private InputStream getAssetFile(Context context, String assetFileName) throws IOException {
		return context.getAssets().open(assetFileName);
	}
	
    private String getSDCardPath(){
    	
        String sdcard = Environment.getExternalStorageState();
        // Returns the external storage root only when the state is MEDIA_MOUNTED; read-only or
        // removed media give null.
        if( sdcard.equals(Environment.MEDIA_MOUNTED ) ) {
            sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
            return sdcard;
        }
        return null;
    }
}
