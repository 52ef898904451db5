/*
 * Declares an empty package-private class with no declared members.
 */
package com.selberix.pojo.runtime;

class DetachedObjectsManager$1 {
}
