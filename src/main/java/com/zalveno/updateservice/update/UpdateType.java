/*
 * Lists the kinds of update request; only the TV update check exists.
 */
package com.zalveno.updateservice.update;

/**更新类型*/
public enum UpdateType {
    TVCheckUpdate,
}
