/*
 * Hosts a weather effect by inflating the weather layout, asking EffectFactory for an
 * AnimationController built for the given city and this view, and passing start and stop on to it.
 */
package com.lanritro.smartpage.viewer.external.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.lanritro.smartpage.viewer.R;
import com.lanritro.smartpage.viewer.animation.AnimationController;
import com.lanritro.smartpage.viewer.animation.EffectFactory;

public class WeatherView extends RelativeLayout{
    
	private Context context;
    private String city;
    private AnimationController weather;
    
    public WeatherView(Context context, String city) {
    	super(context);
    	this.context = context;
    	this.city = city;
    	initWeather();
    }
    
    private void initWeather() {
    	LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.view_weather, this);
        
        if(weather != null){
        	weather.stop();
        }
    	weather = EffectFactory.create(city, this);
    	// EffectFactory may return null, and then init, start and stop all do nothing.
    	if(weather!=null){
    		weather.init();
    	}
    }
    
    /**
     * 날씨 시작
     */
    public void start(){
    	if(weather!=null){ weather.start(); }
    }
    

    /**
     * 날씨 종료. 
     */
    public void stop(){
    	if(weather!=null){ weather.stop(); }
    }
    
    
}
