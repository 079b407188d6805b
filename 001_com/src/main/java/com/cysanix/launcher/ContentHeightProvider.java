package com.cysanix.launcher;

/**
 * Single-method contract that lets callers ask for a content height without knowing the concrete
 * type.
 */
public interface ContentHeightProvider {
    /**
     * Gets the height in which content should take on screen.
     *
     * @return The height in which content should take on screen.
     */
    public int getContentHeight();
}
