/*
 * Builds outgoing requests and wraps incoming replies for the framework base class uCombine. HTTP
 * requests become either a GET query string built here or a POST body produced by
 * uJsonMakeConversion, chosen by the request's method type. TCP requests become a binary frame
 * holding a 20-byte command field, a content type, a length and the access token.
 * SetHttpProperties copies header entries onto the HttpURLConnection. Responses are routed by
 * request type: JSON HTTP replies go to uJsonMakeConversion, downloaded files can be moved to the
 * requested path, and TCP replies must already be a JSONObject, which is wrapped in an
 * AICloudResponseParamData.
 */
package com.skt.aicloud.sdk.network;

import com.dream.DrLibrary.uDataProcessor.uCombine;
import com.dream.DrLibrary.uDataSet.uQuery;
import com.dream.DrLibrary.uDataSet.uRequestParam;
import com.dream.DrLibrary.uDataSet.uRequestParamHttp;
import com.dream.DrLibrary.uDataSet.uRequestParamHttpFile;
import com.dream.DrLibrary.uDataSet.uRequestParamTCP;
import com.dream.DrLibrary.uDataSet.uResponseParamFile;
import com.dream.DrLibrary.uDataSet.uValue;
import com.dream.DrLibrary.uDataSet.uValueElement;
import com.dream.DrLibrary.uDataSet.uValueObject;
import com.dream.DrLibrary.uUtils.uLog;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AICloudCombine extends uCombine {
	private static final String TAG = "AICLOUD_SDK";
    @Override
    public String MakePostData(uQuery squery) {
        return null;
    }

    @Override
    public String MakeGetData(uQuery squery) {
        return null;
    }

    @Override
    public void MakeQueryData(uQuery squery, Object oinput) {

    }

    /**
     * Returns null for a null request, and an empty string for request types other than
     * uRequestParamHttp, because sParam starts as "" and only the HTTP branch assigns it.
     */
    @Override
    public String MakeUpRequestQuery(uRequestParam  oRequestParam) {
        String sParam = "";

        if (null == oRequestParam) {
            sParam = null;
        } else {
            if (oRequestParam instanceof uRequestParamHttp) {
                uRequestParamHttp pparam = (uRequestParamHttp)oRequestParam;
                // Method type 0 means GET, and every other value is sent as POST.
                if (pparam.GetHttpMethodType() == 0)
                    sParam = MakeGetParam(pparam.GetElement());
                else
                    sParam = MakePostParam(pparam);

                uLog.i(TAG, "요청 URL ==== "+ pparam.GetURL());
            } else if (oRequestParam instanceof uRequestParamHttpFile) {

            }

            uLog.i(TAG, "요청 Param ="+ sParam);
        }
        return sParam;
    }
    /**
     * Frame for an Access-Token of length 5: a 33-byte buffer (20 + 4 + 4 + 5) holding the 18
     * ASCII bytes of the command at 0..17, zeros at 18..19, the content type at 20..23, 5 at
     * 24..27 and the token at 28..32. Ints use ByteBuffer's default big-endian order.
     */
    private ByteBuffer makeTcpParam(uValueElement element) {
    	ByteBuffer dataBuff = null;
    	ByteBuffer contentType = ByteBuffer.allocate(4);
    	ByteBuffer contentLength = ByteBuffer.allocate(4);
	    uValueObject oValue = (uValueObject)element;
	    boolean isHealthCheck = oValue.has("healthCheck");	// Health Check 요청이면 contentType: 80
	    uLog.d(4, TAG, "###### isHealthCheck == "+ isHealthCheck);
	    for (Map.Entry<String, uValueElement> entry : oValue.entrySet()) {
			uLog.d(4, TAG, "###### entry.getKey() == "+ entry.getKey());
			// Only the "Access-Token" entry is written into the frame, and the buffer is sized
			// from its length, so other keys such as "healthCheck" only affect the content type.
			if (entry.getKey().compareTo("Access-Token") == 0) {
				int length = (((uValue) entry.getValue()).getAsString().length());
				String sTpcContentSize = "" + length;
				// Command(20) + contentType(4) + Content-Size(4) + Content
				dataBuff = ByteBuffer.allocate(20 + 4 + 4 + length);
	    		uLog.d(4, TAG, "0 dataBuff position == "+ dataBuff.position());
				dataBuff.put("AICLOUD RDV SERVER".getBytes());
	    		// The command text is shorter than 20 bytes, so this jump leaves the unused bytes
	    		// zero and puts the content type at a fixed offset.
	    		dataBuff.position(20);
	    		uLog.d(4, TAG, "1 dataBuff position == "+ dataBuff.position());
				if (isHealthCheck) {
					dataBuff.putInt(80);
				} else {
					dataBuff.putInt(10);			// 텍스트 데이터이므로 contentType: 10
				}
	    		uLog.d(4, TAG, "2 dataBuff position == "+ dataBuff.position());
				dataBuff.position(20 + 4);
	    		uLog.d(4, TAG, "3 dataBuff position == "+ dataBuff.position());
				dataBuff.putInt(length);

	    		uLog.d(4, TAG, "4 dataBuff position == "+ dataBuff.position());
	    		uLog.d(4, TAG, "5 dataBuff position == "+ dataBuff.position());
				// The token bytes fill the remaining space that was sized from the length written
				// just before.
				dataBuff.put(((uValue) entry.getValue()).getAsString().getBytes());
	    		uLog.d(4, TAG, "6 dataBuff position == "+ dataBuff.position());
				uLog.d(4, TAG, "tcp param == "+ dataBuff.toString());
			}
		}
		
	    // Null when the element has no "Access-Token" key. The buffer is returned without a flip,
	    // so its position equals its capacity.
	    return dataBuff;
    }
    
    /**
     * Only uRequestParamTCP produces a frame, and every other request type yields null.
     */
    @Override
    public ByteBuffer MakeUpTcpRequestQuery(uRequestParam  oRequestParam) {
    	ByteBuffer dataBuff = null;
        
        if (oRequestParam != null) {
            if (oRequestParam instanceof uRequestParamTCP) {
            	dataBuff = makeTcpParam(oRequestParam.GetElement());
            }
            uLog.i(TAG, "요청 Param ="+ dataBuff);
        }
        return dataBuff;
    }
    
    /**
     * Joins entries as key=value pairs with "&", so {a: 1, b: 2} gives "a=1&b=2" in entrySet
     * order. Values are not URL-encoded, and a null or empty element gives "".
     */
    private String MakeGetParam(uValueElement oElement) {
        String sParam = "";
        if (oElement != null) {
            uValueObject pobject = (uValueObject)oElement;

            for (Map.Entry<String, uValueElement> entry : pobject.entrySet()) {
                sParam += ((("".equals(sParam)) ? "" : "&" )+ entry.getKey() +"="+ ((uValue) entry.getValue()).getAsString());
            }
        }

        return sParam;
    }

    /**
     * Only text type 0 is converted, and any other text type returns null.
     */
    private String MakePostParam(uRequestParamHttp oRequestParam) {
        String sParam = null;
        if (oRequestParam.GetTextType() == 0) {
            uJsonMakeConversion oJsonMakeCon = new uJsonMakeConversion();
            sParam = oJsonMakeCon.MakePostParam(oRequestParam);
        }

        return sParam;
    }
    
    /**
     * The checks run in order. An HTTP request is handled as JSON only when the response is not a
     * file, and TCP replies are handled last.
     */
    @Override
    public void MakeUpResponseData(uQuery apiQuery, Object oResponse) {
        if ((apiQuery.GetRequestParam() instanceof uRequestParamHttp) &&
            !(oResponse instanceof uResponseParamFile)) {
            MakeResponseDataHttp(apiQuery, oResponse);
        } else if (apiQuery.GetRequestParam() instanceof uRequestParamHttpFile) {
            uResponseParamFile oResponseData = (uResponseParamFile)oResponse;

            // Only this query name triggers the move of the downloaded file to the path the
            // request asked for.
            if (apiQuery.GetRequestParam().GetQueryName().compareTo("VIDEO_CLIP_DOWNLOAD_QUERY_NAME") == 0) {
                uRequestParamHttpFile oRequestParam = (uRequestParamHttpFile)apiQuery.GetRequestParam();

                // The response keeps its original path unless the move reports success.
                if (RenameFile(oResponseData.GetFilePath(), oRequestParam.GetFilePath()))
                    oResponseData.SetFilePath(oRequestParam.GetFilePath());
            }

            // Tags the file response with the query name so the caller can tell which request it
            // answers.
            oResponseData.SetQueryName(apiQuery.GetRequestParam().GetQueryName());
            apiQuery.SetResponseParam(oResponseData);
        } else if (apiQuery.GetRequestParam() instanceof uRequestParamTCP) {
        	MakeResponseDataTcpJSON(apiQuery, oResponse);
        }
    }
    
    private void MakeResponseDataHttp(uQuery apiQuery, Object oResponse) {
		if (((uRequestParamHttp)apiQuery.GetRequestParam()).GetTextType() == 0) {
		    uJsonMakeConversion oJsonMakeCon = new uJsonMakeConversion();
		    oJsonMakeCon.MakeJSonResponseData(apiQuery, oResponse);
		}		
	}
    
    ByteArrayOutputStream mBos = new ByteArrayOutputStream();

	private void MakeResponseDataTcp(uQuery apiQuery, Object oResponse) {
		DataInputStream dis = (DataInputStream)oResponse;
		String sJson = null;
		int cmdSize = getContentSize(dis);
		int contentSize = getContentSize(dis);
		sJson = getContent(contentSize, dis);
		
		JSONObject oJson = new JSONObject();
		try {
			oJson.put("Command", cmdSize);
			oJson.put("Content-Size", contentSize);
			// 짧은 내용은 JSON 으로 변환하지 않고 문자열 그대로 저장
			if (sJson.length() > 4) {
				JSONObject jcontent = new JSONObject(sJson);
				oJson.put("Content", jcontent);
			}else
				oJson.put("Content", sJson);

			AICloudResponseParamData oResponseData= new AICloudResponseParamData();
			oResponseData.setJsonObjectElement(oJson);
			apiQuery.SetResponseParam(oResponseData);
		} catch (JSONException e) {
			uLog.e(3, TAG, e.getMessage());
		}
	}
	
	/**
	 * The TCP reply object must already be a parsed JSONObject, because it is cast directly.
	 */
	private void MakeResponseDataTcpJSON(uQuery apiQuery, Object oResponse) {
		AICloudResponseParamData oResponseData= new AICloudResponseParamData();
		oResponseData.setJsonObjectElement((JSONObject)oResponse);
        apiQuery.SetResponseParam(oResponseData);
	}
	
	private String getHeader(DataInputStream dis) {
		byte[] bData = new byte[20];
		String cmd = null;
		try {
			if (dis.read(bData, 0, 20) != -1) {
				cmd = new String(bData);
				uLog.d(4, TAG, "Command = "+ cmd.trim());
				cmd = cmd.trim();
				uLog.d(4, TAG, "trim Command = "+ cmd);
			}
		} catch (IOException e) {
			uLog.e(3, TAG, e.getMessage());
		}
		return  cmd;
	}
	
	private int getContentSize(DataInputStream dis) {
		int contentSize = 0;
		byte[] rawRes = new byte[4];
		try {
			if (dis.read(rawRes, 0, 4) != -1) {
				ByteBuffer contentLength = ByteBuffer.allocate(4);
				
				int dataStart = 0;
				byte [] alignedBuffer = new byte[4];
				for(int i=0;i<4;i++){
					if(dataStart+rawRes.length < 4)
						alignedBuffer[i] = 0;
					else
						alignedBuffer[i] = rawRes[dataStart + rawRes.length - 4];
					dataStart++;
				}
				contentLength = ByteBuffer.wrap(alignedBuffer);
				contentLength.order(ByteOrder.BIG_ENDIAN);
				contentSize = contentLength.getInt();
				uLog.d(4, TAG, "ContentSize = "+ contentSize);
			}
		} catch (IOException e) {
			uLog.e(4, TAG, "IOException e" + e.getMessage());
		}
		return contentSize;
	}
	
	private String getContent(int contentSize, DataInputStream dis) {
		String sJson = "";
		int readLen = 0;
		int readTotalLen = 0;
		byte[] b = new byte[1024];
		try {
			do {
				readLen = dis.read(b);
				if (readLen  == -1)
					break;

				uLog.d(4, TAG, "readLen = "+ readLen);
				String sData = new String(b);
				uLog.d(4, TAG, "sData = "+ sData);
				
				mBos.write(b, 0, readLen );
				readTotalLen +=readLen;
				uLog.d(4, TAG, "readTotalLen = "+ readTotalLen);
			} while (readTotalLen < contentSize);
			
			b = mBos.toByteArray();
			sJson =  new String(b);
			mBos.reset();
			uLog.d(4, TAG, "finally content = "+ sJson);
		} catch (IOException e) {
			uLog.e(3, TAG, e.getMessage());
		}
		return sJson;
	}

	/**
	 * Moves a file by copying it in 1024-byte chunks and then deleting the source. Returns false
	 * when either path is null or an IOException occurs.
	 */
	private boolean RenameFile(String sOldFilePath, String sNewFilePath)
	{
		boolean bRet = false;
	    if( sOldFilePath != null && sNewFilePath != null)
	    {
	        File oldFile = new File(sOldFilePath);
	        File newFile = new File(sNewFilePath);

	        try
	        {
	            InputStream in = new FileInputStream(oldFile);
	            try {
	            OutputStream out = new FileOutputStream(newFile);
	            try {

	            // Transfer bytes from in to out
	            byte[] buf = new byte[1024];
	            int len;
	            // Copying stops when read returns -1 at end of stream.
	            while ((len = in.read(buf)) > 0) {
	                out.write(buf, 0, len);
	            }
	            } finally {
	                out.close();
	            }
	            } finally {
	                in.close();
	            }

	            // Delete the original file
				oldFile.delete();

				// True once the copy has finished. The delete call's result is not checked.
				bRet = true;
	        }
	        catch (IOException e)
	        {
	            e.printStackTrace();
	        }
	    }

		return bRet;
	}
	
	/**
	 * Sets each header entry as a request property on the connection. Returns false only when
	 * there is no header object.
	 */
	@Override
	public boolean SetHttpProperties(HttpURLConnection connection, uValueElement oHeader) {
		if (oHeader != null) {
            uValueObject pobject = (uValueObject)oHeader;

            for (Map.Entry<String, uValueElement> entry : pobject.entrySet()) {
            	uLog.i(TAG, "hearder key:"+entry.getKey());
            	uLog.i(TAG, "hearder value:"+((uValue) entry.getValue()).getAsString());
            	// Setting the same key again replaces the earlier value. HttpURLConnection rejects
            	// this call once the connection is open, so this has to run before connecting.
            	connection.setRequestProperty(entry.getKey(), ((uValue) entry.getValue()).getAsString());
            }
		} else {
			return false;
		}
		return true;
	}
}
