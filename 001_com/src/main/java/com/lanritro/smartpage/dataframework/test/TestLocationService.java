package com.lanritro.smartpage.dataframework.test;

/**
 * This is Test Location Service class.
 */

public class TestLocationService {
}
