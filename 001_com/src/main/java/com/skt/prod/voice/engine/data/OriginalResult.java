package com.skt.prod.voice.engine.data;

import com.google.gson.annotations.SerializedName;

/**
 * 전체적인 결과 데이터를 받아오기 위해 사용하는 Class
 * ResultNLU 이 해당 클래스를 상속 받아 실제 데이터에 사용하고 있음
 */
@SuppressWarnings("ALL")
public class OriginalResult {
    /** 콘텐츠 전체 사이즈 */
    @SerializedName("Content-Size") public int ContentSize;
    /** 커맨드 타입 */
    public int Command;

    /**
     * parserResultNLU returns false when this or its request or command info is missing.
     */
    public ResultNLU.Contents Content;
}
