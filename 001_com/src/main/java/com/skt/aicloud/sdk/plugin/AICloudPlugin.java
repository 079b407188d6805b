/*
 * Base for plugins whose AICloudAnnotation-marked methods are run by action name through
 * reflection. execute hands the name to invokeMethod, which searches only the concrete class's own
 * declared methods and calls the match with no argument or with args as its one argument. execute
 * turns each reflection failure into a status result.
 */
package com.skt.aicloud.sdk.plugin;

import android.content.Context;

import com.dream.DrLibrary.uUtils.uLog;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public abstract class AICloudPlugin {
    private static final String TAG = "TWindowPlugin";
	private BaseAICloudActivity _Context;

    /**
     * Holds the result of the latest successful execute call.
     */
    protected AICloudPluginResult _PluginResult = null;

    public void setContext(Context context) {
        // Throws ClassCastException unless the context is a BaseAICloudActivity; the manager calls
        // this before every execute.
        _Context = (BaseAICloudActivity) context;
    }
    
    public BaseAICloudActivity getContext() {
    	return _Context;
    }    
    
    public AICloudPluginResult execute(String action, Object args) {
    
        try {
            // A method returning another type fails this cast and ends in INVALID_ACTION; a void
            // method or a null return makes execute return null.
            _PluginResult = (AICloudPluginResult)invokeMethod(this, action, args);
        }
        catch(IllegalArgumentException e) {
        	return new AICloudPluginResult(AICloudPluginResult.Status.ILLEGAL_ARGUMENT_EXCEPTION);
        }
        catch(IllegalAccessException e) {
        	return new AICloudPluginResult(AICloudPluginResult.Status.ILLEGAL_ACCESS_EXCEPTION);
        }
        catch(InvocationTargetException e) {
        	return new AICloudPluginResult(AICloudPluginResult.Status.CLASS_DUPLECATE_EXCEPTION);
        }
        catch (Exception e) {
            // Reached for an unknown or unannotated action name, because invokeMethod then throws
            // a plain Exception.
            return new AICloudPluginResult(AICloudPluginResult.Status.INVALID_ACTION);
        }

        return _PluginResult;
    }

    // Invokes the annotated method with the given name on the target object
  	private Object invokeMethod(Object cls, String methodName, Object args) throws Exception, IllegalArgumentException, IllegalAccessException, InvocationTargetException{

  		uLog.d(4,TAG, "invokeMethod cls : "+cls.getClass());
  		uLog.d(4,TAG, "invokeMethod methodName : "+methodName);
  		
        // Only methods declared by the runtime class itself are searched, so annotated methods
        // inherited from a superclass are not found.
        Method methods[] = cls.getClass().getDeclaredMethods();
        
        for(int i=0;i<methods.length;i++)
        {
            Method m = methods[i];
            boolean isTrue = true;

            if (m.getAnnotation(AICloudAnnotation.class) != null) {
            	
                if (methodName.compareTo(m.getName()) == 0) 
                	isTrue = true;
                else {
                	if (i == methods.length - 1) 
                		throw new Exception("Can't found Method : " + methodName);
                	else
                		isTrue = false;
                }
                if (isTrue) {
                    Object obj = null;
        		  
	        		try {
	        			if(args != null)
	        			{
	        				uLog.d(4,TAG, "####### args not null #######");
	        				// Because args has static type Object, it is passed as a single
	        				// argument, so the target must take exactly one parameter; a count or
	        				// type mismatch raises IllegalArgumentException.
	        				obj = m.invoke(cls, args);
	        			}
	        			else
	        			{
	        				uLog.d(4,TAG, "####### args null #######");
	        				obj = m.invoke(cls);
	        			}
	        				
	        		} catch (IllegalArgumentException e) {
	        			throw e;
	        		} catch (IllegalAccessException e) {
	        			throw e;
	        		} catch (InvocationTargetException e) {
	        			throw e;
	        		}
	        		if (obj != null)
	        		  return obj;
	        		else
	        		  return null;
                }
            }
		 }

        throw new Exception("Can't found Method : " + methodName);
     }	
}
