package com.lanritro.smartpage.dataframework.test;

/**
 * This is Test Location class.
 */
public class TestLocation {
}
