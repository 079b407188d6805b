// Stand-in for Fresco's drawee controller interface (Fresco is a native-code renderer).
package com.facebook.drawee.interfaces;

public interface DraweeController {
}
