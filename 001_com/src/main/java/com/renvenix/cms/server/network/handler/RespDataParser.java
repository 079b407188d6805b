package com.renvenix.cms.server.network.handler;

import com.renvenix.cms.server.network.model.HttpResponseData;

import java.io.IOException;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONObject;

/**
 * Turns a response JSONObject into the model class given at construction by writing it to a string
 * and reading it back with Jackson.
 */
public class RespDataParser {
    private Class<?> respModel = null;

    public RespDataParser(Class<?> clazz) {
        respModel = clazz;
    }

    protected HttpResponseData parsingAsModel(JSONObject jsonObject) throws IOException {        
         String resultStr = jsonObject.toString();
         ObjectMapper objectMapper = new ObjectMapper();
         // JSON fields the model lacks are skipped instead of failing the parse.
         objectMapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
         // The model class must extend HttpResponseData, or this cast throws ClassCastException.
         return (HttpResponseData)objectMapper.readValue(resultStr, respModel);
    }
}
