/*
 * Static string helpers: null-or-blank tests, a readable byte-size label, HTML-to-text cleanup for
 * captions, and percent-encoding of a few characters. Each method is independent and keeps no
 * state.
 */
package com.cysanix.store.common.util;

import android.text.Html;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.CharacterIterator;
import java.text.NumberFormat;
import java.text.StringCharacterIterator;

/**
 * 문자열 관련 유틸 클래스<br>
 */
public class StringUtil {
  /**
   * 주어진 객체가 "공백" 객체인지 알아낸다.
   */
  public static boolean isNullSpace(Object obj) {
    // True for null, or when toString() is empty after trimming, so "  " counts as blank.
    return obj == null ? true : obj.toString().trim().equals("") ? true
        : false;
  }

  /**
   * 주어진 객체가 null인경우, 스트링으로 변환해 공백값을 반환한다.
   */
  public static String getNullToSpace(Object obj) {
    return obj == null ? "" : obj.toString();
  }

  /**
   * Integer division truncates at each step: 1023 gives "1023B", and 1536 gives "1K" because
   * 1536/1024 is 1. 3,670,016 bytes is 3584 KB, which is at least 1024, so 3584/1024f = 3.5
   * formats as "3.5M". Megabytes use the default locale's NumberFormat with at most two fraction
   * digits, so separators depend on the device locale.
   */
  public static String getSizeStr(long byteLength) {
    long unit = 1024;
    String result;

    result = byteLength + "B";

    if (byteLength >= 1024) {
      long byteLengthOfKB = byteLength / unit;

      if ((byteLengthOfKB) >= 1024) {
        java.text.NumberFormat nf = java.text.NumberFormat.getInstance();
        nf.setMaximumFractionDigits(2);
        result = nf.format(byteLengthOfKB / 1024f) + "M";
      } else {
        result = byteLengthOfKB + "K";
      }
    }

    return result;
  }

  public static String encodeString(String str) {
    if (TextUtils.isEmpty(str)) {
      return "";
    }
    // fromHtml turns markup and entities into plain text, so "a&amp;b" becomes "a&b". The regex
    // "\\\\" matches one backslash, and every backslash is then removed. Null or empty input
    // returns "".
    return Html.fromHtml(str).toString().replaceAll("\\\\", "");
  }

  /**
   * Null returns "". Walks the string one char at a time and percent-encodes only < > ( ) # & '
   * and " as UTF-8, copying every other char unchanged, so "a&b(1)" becomes "a%26b%281%29". An
   * empty string yields DONE at once and returns "".
   */
  public static String convertToURLEncode(String sourceString) {
    String result = "";
    if (sourceString == null) {
      return "";
    }

    final StringBuilder tmpBuffer = new StringBuilder();
    final StringCharacterIterator iterator = new StringCharacterIterator(
        sourceString);
    char character = iterator.current();
    while (character != CharacterIterator.DONE) {
      switch (character) {
      case '<': {
        try {
          tmpBuffer.append(URLEncoder.encode(String.valueOf(character),
              "UTF-8"));
        } catch (UnsupportedEncodingException e) {
          // If the charset is rejected, the raw character is kept and the error logged, so the
          // output never drops a character.
          tmpBuffer.append(character);
          Log.e("StringUtil", e.toString());
        }
        break;
      }
      case '>': {
        try {
          tmpBuffer.append(URLEncoder.encode(String.valueOf(character),
              "UTF-8"));
        } catch (UnsupportedEncodingException e) {
          tmpBuffer.append(character);
          Log.e("StringUtil", e.toString());
        }
        break;
      }
      case '(': {
        try {
          tmpBuffer.append(URLEncoder.encode(String.valueOf(character),
              "UTF-8"));
        } catch (UnsupportedEncodingException e) {
          tmpBuffer.append(character);
          Log.e("StringUtil", e.toString());
        }
        break;
      }
      case ')': {
        try {
          tmpBuffer.append(URLEncoder.encode(String.valueOf(character),
              "UTF-8"));
        } catch (UnsupportedEncodingException e) {
          tmpBuffer.append(character);
          Log.e("StringUtil", e.toString());
        }
        break;
      }
      case '#': {
        try {
          tmpBuffer.append(URLEncoder.encode(String.valueOf(character),
              "UTF-8"));
        } catch (UnsupportedEncodingException e) {
          tmpBuffer.append(character);
          Log.e("StringUtil", e.toString());
        }
        break;
      }
      case '&': {
        try {
          tmpBuffer.append(URLEncoder.encode(String.valueOf(character),
              "UTF-8"));
        } catch (UnsupportedEncodingException e) {
          tmpBuffer.append(character);
          Log.e("StringUtil", e.toString());
        }
        break;
      }
      case '\'': {
        try {
          tmpBuffer.append(URLEncoder.encode(String.valueOf(character),
              "UTF-8"));
        } catch (UnsupportedEncodingException e) {
          tmpBuffer.append(character);
          Log.e("StringUtil", e.toString());
        }
        break;
      }
      case '"': {
        try {
          tmpBuffer.append(URLEncoder.encode(String.valueOf(character),
              "UTF-8"));
        } catch (UnsupportedEncodingException e) {
          tmpBuffer.append(character);
          Log.e("StringUtil", e.toString());
        }
        break;
      }
      default:
        tmpBuffer.append(character);
        break;
      }
      character = iterator.next();
    }
    result = tmpBuffer.toString();

    return result;
  }

}
