/*
 * Stand-in for the Tencent IM SDK's TIMImageType (com.tencent): the sizes an image is kept in (Thumb is the small one). Written from the app's callers and the
 * stand-in's own use.
 */
package com.tencent;

public enum TIMImageType {
    Original, Thumb, Large
}
