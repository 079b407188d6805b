package com.cysanix.store.common.util;

/**
 * URL 생성을 도와주는 도우미 클래스<br>
 */
public class UrlBuilder {
  private StringBuilder buffer = new StringBuilder();

  /**
   * With this constructor the buffer starts empty and has no '?' until init or set is called.
   */
  public UrlBuilder() {
    super();
  }

  public UrlBuilder(String url) {
    this();
    init(url);
  }

  @Override
  public String toString() {
    return buffer.toString();
  }

  public void init(String url) {
    clear();
    buffer.append(url);
    buffer.append('?');
  }

  public void set(String url) {
    init(url);
  }

  public void add(String name, String value) {
    buffer.append('&');
    buffer.append(name);
    buffer.append('=');
    buffer.append(value);
  }

  /**
   * The primitive overloads convert with String.valueOf, so true becomes "true".
   */
  public void add(String name, int value) {
    add(name, String.valueOf(value));
  }

  public void add(String name, long value) {
    add(name, String.valueOf(value));
  }

  public void add(String name, boolean value) {
    add(name, String.valueOf(value));
  }

  public void add(String name, float value) {
    add(name, String.valueOf(value));
  }

  public void add(String name, double value) {
    add(name, String.valueOf(value));
  }

  public void add(String name, char value) {
    add(name, String.valueOf(value));
  }

  public void clear() {
    final int length = 0;
    buffer.setLength(length);
  }

}
