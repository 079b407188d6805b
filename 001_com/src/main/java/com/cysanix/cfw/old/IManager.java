package com.cysanix.cfw.old;

/**
 * Interface class for Managers
 *
 */
public interface IManager {
}
