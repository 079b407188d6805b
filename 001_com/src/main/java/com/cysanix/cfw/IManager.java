package com.cysanix.cfw;

/**
 * Manager 객체의 상위 인터페이스.<br/>
 * 전역적으로 사용되는 객체들을 관리하기 위해 사용한다. 
 * 
 */
public interface IManager {

}
